/*
 * Handles topic pushes as a variant of news pushes that opens SpecialNewsActivity. showNews builds
 * the news bundle and intent, tags the intent with the t_push source and a notification id, and
 * logs the shown event for items that are not silent. It then offers a popup over the top
 * activity; this method posts no notification itself.
 */
package com.belvalin.push.common.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.dialog.PushPopupDialog;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.parse.news.PushNewsParser;

public class TopicPushHandler extends NewsPushHandler {

    private TopicPushHandler() {
    }

    private static TopicPushHandler instance;

    public static TopicPushHandler getInstance() {
        if (instance == null)
            instance = new TopicPushHandler();
        return instance;
    }

	@Override
	public void showNews(final PushNewsItem pushItem) {

        // Keeps only the low 32 bits of the millisecond clock, so the id may be negative.
        final int notifyId = (int) System.currentTimeMillis();

        final Bundle bundle = createNewsBundle(pushItem);

        final Intent intent = createNewsIntent(pushItem);
        intent.putExtra("news_source", "t_push");
        intent.putExtra("notify_id", notifyId);

        prepareNewsIntent(bundle, intent);

        if (!pushItem.silent) {
            logNotifyShown(pushItem.pushId, "topic");
        }


		Activity activity = getTopActivity();
        // Without a foreground activity, nothing is shown to the user by this method.
        if (pushItem.popUp && activity != null) {

            logPopupShown(pushItem.pushId, "topic");
			
			showDialogOnMain(notifyId, bundle, intent, activity, "topic",
					              new PushPopupDialog.OnPopupActionListener() {
                        @Override
                        public void onResult(boolean isOk, int notifyId) {
                            // A confirmed popup cancels the matching notification and retags this
                            // same intent object, the one passed to showDialogOnMain, with the
                            // t_push_popup source.
                            if (isOk) {
                                cancelNotification(notifyId);
                                intent.putExtra("news_source", "t_push_popup");
                            }
                        }
                    });
        }
		
	}

	@Override
	public PushNewsItem parseNewsItem(Bundle extras) {
		return PushNewsParser.parseBundleWithNews(extras);
	}
	
	@Override
	public Intent createNewsIntent(PushNewsItem pushItem) {
        Intent intent = new Intent(context, SpecialNewsActivity.class);
        intent.putExtra("push_id", pushItem.pushId);
        intent.putExtra("news", pushItem.newsItem);
        intent.setPackage(context.getPackageName());
        intent.putExtra("ignore_status", true);
        intent.setData(Uri.parse("topic://" + System.currentTimeMillis()));
		return intent;
	}

	@Override
	protected String sourceName() {
		// Same tag as the news_source extra set in showNews.
		return "t_push";
	}

}
