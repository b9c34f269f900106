/*
 * Handles comment pushes. onPushReceived wraps the title in a CommentItem, logs the notification
 * as shown unless the message is cached, broadcasts get.comment.ACTION and then shows a
 * notification that opens the notification center. In preview mode it opens the center at once
 * instead.
 */
package com.belvalin.push.common.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belvalin.beans.comment.CommentItem;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.push.PushUtils;
import com.belvalin.res.R;

public class CommentPushHandler extends AbstractPushHandler {

    private static CommentPushHandler instance;
    /**
     * One intent instance is reused for the broadcast sent on every comment push, cached or not.
     */
    Intent commentIntent = new Intent("get.comment.ACTION");

    private CommentPushHandler() {

    }

    /**
     * Created lazily on the first call. The constructor is private, so this is the only way to
     * obtain the handler.
     */
    public static CommentPushHandler getInstance() {
        if (instance == null) {
            instance = new CommentPushHandler();
        }
        return instance;
    }

    @Override
    protected void onPushReceived(Bundle data, boolean fromOldMqtt) {
        String title = data.getString("title");
        CommentItem item = new CommentItem();
        item.title = title;
        String pushId = PushUtils.getPushId(data);
        if (!PushUtils.isCachedMsg(data)) {
            logNotifyShown(pushId, "comment");
        }
        context.sendBroadcast(commentIntent);
        showCommentNotification(PushUtils.isCachedMsg(data), pushId, item);
    }

    public void showCommentNotification(boolean isCache,
                                         String pushId, CommentItem item) {
        Intent intent = new Intent(context, NotificationCenterActivity.class);
        intent.putExtra("ignore_status", true);
        intent.setPackage(context.getPackageName());
        intent.setData(Uri.parse("comment://" + System.currentTimeMillis()));
        if (!TextUtils.isEmpty(pushId)) {
            //if pushId is not null or "" put it into intent
            intent.putExtra("push_id", pushId);
        }
        if (isPreview) {
            startActivityOnMain(intent);
        } else {
            // Cached messages use createBuilder(true), so they skip maximum priority and default
            // alerts. The content title is the notification string and the text is the push title.
            NotificationCompat.Builder builder = createBuilder(isCache)
                    .setContentIntent(createActivityPendingIntent(intent));
            setTitleAndText(builder, context.getString(R.string.notification),
                    item.title);
            showNotification(pushId, builder.build());
        }
    }
}
