/*
 * Base for the push handlers. A payload enters through handle, which stores the preview flag,
 * records the push SDK name and any message id under the push id, and then passes the bundle to
 * the subclass's onPushReceived. Subclasses build notifications with createBuilder and
 * setTitleAndText and post them with showNotification, which attaches a dismiss broadcast for
 * PushClearReceiver. Popups go through showDialogOnMain and direct launches through
 * startActivityOnMain; both are posted to the main thread. isPreview is instance state that each
 * handle call writes and that subclasses read to open content at once instead of notifying.
 */
package com.belvalin.push.common.handler;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.PushPopupDialog;
import com.belvalin.push.PushUtils;
import com.belvalin.push.common.BaseImageLoader;
import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.receiver.PushClearReceiver;
import com.belvalin.push.report.PushErrorReporter;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public abstract class AbstractPushHandler extends BaseImageLoader {

    /**
     * Computed once, when the class loads (64x54 dp converted to px). BelvaLinApp.getInstance()
     * must already be non-null by then.
     */
    protected static final ImageSize ICON_SIZE = new ImageSize(DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 64.0F),
            DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 54.0F));
    /**
     * Bound to the main looper, so runnables posted from any thread, such as image-load callbacks,
     * run on the UI thread.
     */
    protected static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected NotificationManager notificationManager;
    /**
     * Overwritten by each handle call. When it is true, subclasses skip the notification and open
     * the target screen directly.
     */
    protected boolean isPreview = false;

    /**
     * context is inherited from BaseImageLoader and set to the application instance, which must
     * exist before any handler is constructed.
     */
    public AbstractPushHandler() {
        context = BelvaLinApp.getInstance();
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    protected abstract void onPushReceived(Bundle data, boolean fromPreview);

    /**
     * Builds the broadcast sent when the user dismisses a notification. notify_id is always set,
     * but push_id is set only when it is non-empty, so the receiver must handle its absence.
     */
    private Intent createClearIntent(String pushId, int pos) {
        Intent intent = new Intent(context, PushClearReceiver.class);
        intent.putExtra("notify_id", pos);
        if (!TextUtils.isEmpty(pushId)) {
            intent.putExtra("push_id", pushId);
        }
        return intent;
    }

    /**
     * The request code is the current time truncated to int, so successive calls normally get
     * separate PendingIntents rather than one updated in place. FLAG_IMMUTABLE stops the holder
     * from altering the intent when it fires.
     */
    protected PendingIntent createActivityPendingIntent(Intent intent) {
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected PendingIntent createBroadcastPendingIntent(Intent intent) {
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected NotificationCompat.Builder createBuilder() {
        return createBuilder(false);
    }

    protected NotificationCompat.Builder createBuilder(boolean fromCache) {
        // The shown timestamp is pushed 48 hours ahead: 2*24*60*60*1000 = 172,800,000 ms is added
        // to the current time.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PushUtils.getNotificationChannel(context))
                .setAutoCancel(true)
                .setShowWhen(true)
                .setSmallIcon(PushUtils.getNotificationIcon())
                .setWhen(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000);

        // fromCache marks a replayed message. It keeps the builder's default priority and gets no
        // DEFAULT_ALL, while fresh messages get PRIORITY_MAX and DEFAULT_ALL.
        if (!fromCache) {
            builder.setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL);
        }
        // On N and later, each notification gets a group key taken from the current millisecond,
        // so it is normally not bundled with the app's other notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(String.valueOf(System.currentTimeMillis()));
        }
        return builder;
    }

    /**
     * Stores the bundle's push_sdk value keyed by pushId through putText, which putPushSdk later
     * reads back. mi_msg_id is stored through putTitle only when the bundle carries it.
     */
    static void recordPushStats(Bundle data, String pushId) {
        PushUtils.putText(pushId, data.getString("push_sdk"));
        if (data.containsKey("mi_msg_id")) {
            PushUtils.putTitle(pushId, data.getString("mi_msg_id"));
        }
    }

    protected void cancelNotification(int notifyId) {
        try {
            notificationManager.cancel(notifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showDialogOnMain(final int notifyId, final Bundle data, final Intent intent,
                                    final Activity activity, final String pushId,
                                    final PushPopupDialog.OnPopupActionListener listener) {
        try {
            if (MAIN_HANDLER != null) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        showInDialog(activity, notifyId, data, intent, pushId, listener);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startActivityOnMain(final Intent intent) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is required because context is the application, not
                    // an activity. Start failures are printed and dropped.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showInDialog(Activity activity, int notifyId, Bundle data, Intent intent,
                              final String pushId,
                              PushPopupDialog.OnPopupActionListener listener) {
        // Only one push popup is shown at a time. While NotificationDialogs reports one showing,
        // new popups are dropped, not queued.
        if (NotificationDialogs.isAnyShowing()) {
            return;
        }
        try {
            PushPopupDialog dialog = PushPopupDialog.newInstance(activity);
            dialog.setPosition(notifyId);
            dialog.setListener(listener);
            dialog.showPushNews(data, intent);
            // The dialog is registered under notifyId only after it shows without error. Creation
            // errors are reported through PushErrorReporter instead.
            NotificationDialogs.addDialog(notifyId, dialog);
        } catch (Exception e) {
            e.printStackTrace();
            PushErrorReporter.reportPopupException();
        }
    }

    protected void showNotification(String pushId, final int notifyId, Notification notification) {
        try {
            // The dismiss broadcast is attached as deleteIntent before posting. Any Throwable from
            // building or posting, including a null notification, is caught, reported and logged
            // as push_error_show_notification with its message.
            notification.deleteIntent =
                    createBroadcastPendingIntent(createClearIntent(pushId, notifyId));
            this.notificationManager.notify(notifyId, notification);
        } catch (Throwable e) {
            e.printStackTrace();
            PushErrorReporter.reportNotifyException();

            Bundle b = new Bundle();
            b.putString("ex", e.getMessage());
            AnalyticsEvents.logEvent("push_error_show_notification", b);
        }
    }

    protected void showNotification(String pushId, Notification notification) {
        // The id is the clock truncated to int, so each call usually posts a new notification
        // rather than replacing an earlier one.
        int pos = (int) System.currentTimeMillis();
        showNotification(pushId, pos, notification);
    }

    protected void setTitleAndText(NotificationCompat.Builder builder, String title,
                                   String message) {
        if (builder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setTicker(message);
            }
            // A null or empty title falls back to the app name. The ticker above carries the
            // message, not the title.
            title = TextUtils.isEmpty(title) ? context.getString(R.string.app_name)
                    : title;
            builder.setContentTitle(title).setContentText(message);
        }
    }

    protected void putPushSdk(Intent intent, String pushId) {
        intent.putExtra("push_sdk", PushUtils.getText(pushId));
    }

    public final void handle(Bundle data) {
        handle(data, false);
    }

    public final void handle(Bundle data, boolean fromPreview) {
        this.isPreview = fromPreview;
        // Null data is ignored. If SdkCore.enabled is set, failures are rethrown as
        // IllegalStateException naming the handler and payload; otherwise they are logged as
        // handle_push_exp with their message.
        if (data != null) {
            try {
                String pushId = PushUtils.getPushId(data);
                recordPushStats(data, pushId);
                onPushReceived(data, fromPreview);
            } catch (Exception e) {
                if (SdkCore.enabled) {
                    throw new IllegalStateException(getClass().getSimpleName() +
                            " => 推送处理异常 !!!! data : " + data);
                } else {
                    reportException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    private void reportException(Exception ex) {
        if (ex != null) {
            Bundle b = new Bundle();
            b.putString("exp", ex.getMessage());
            AnalyticsEvents.logEvent("handle_push_exp", b);
        }
    }

    protected void logPopupShown(String pushId, String type) {
        PushStats.reportPopupShown(pushId, type);
    }

    protected void logNotifyShown(String pushId, String type) {
        PushStats.reportNotifyShown(pushId, type);
    }

    /**
     * Returns the top of ActivityStack, or null when it is missing or finishing, or when
     * BelvaLinApp.appInBackground is true (no popup over an activity the user cannot see).
     */
    protected Activity getTopActivity() {
        Activity top = null;
        int size = ActivityStack.size();
        if (size > 0) {
            top = ActivityStack.get(size - 1);
        }
        return ((top == null) || top.isFinishing() || BelvaLinApp.appInBackground) ? null : top;
    }

}
