/*
 * Turns article pushes into notifications and in-app popups. onPushReceived parses the bundle into
 * a PushNewsItem. Breaking items go straight to showNewsItem with a big-picture layout, top items
 * first fetch their articles in loadNewsDetail, and the rest reach showNews after a seen check.
 * Each path builds a display bundle and a launch intent, loads the image and posts a RemoteViews
 * notification. showNews also opens a popup over the visible activity when the item asks for one.
 */
package com.belvalin.push.common.handler;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.dialog.PushPopupDialog;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.push.MultiPushNewsActivity;
import com.belvalin.mvp.ui.push.PushNewsCache;
import com.belvalin.net.ApiError;
import com.belvalin.api.PushApi;
import com.belvalin.parse.news.NewsListParser2;
import com.belvalin.parse.news.PushNewsParser;
import com.belvalin.push.PushUtils;
import com.belvalin.push.report.PushErrorReporter;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsPushHandler extends AbstractPushHandler {

    private static NewsPushHandler instance;
    /**
     * Shared parser for the article array returned by loadFatPush.
     */
    private static NewsListParser2 parser = new NewsListParser2();
    /**
     * Overwritten by each createNewsIntent call with that item's relatedNews.
     */
    private List<NewsItem> newsItems;

    /**
     * The protected constructor allows subclasses, which can override sourceName,
     * createNewsBundle, parseNewsItem and prepareNewsIntent(Bundle, Intent).
     */
    protected NewsPushHandler() {

    }

    public static NewsPushHandler getInstance() {
        if (instance == null) {
            instance = new NewsPushHandler();
        }
        return instance;
    }

    @Override
    protected void onPushReceived(Bundle data, boolean imMsg) {
        PushNewsItem item = parseNewsItem(data);
        // A bundle that does not parse is reported as null data and dropped.
        if (item == null) {
            PushErrorReporter.reportDataNull();
            return;
        }
        // Pushes flagged imMsg never pop up, but they still notify.
        if (imMsg) {
            item.popUp = false;
        }

        // Breaking items skip dispatchNews. They are never fetched from the server and always use
        // the big-picture expanded layout.
        if (item.isBreaking) {
            showNewsWithoutCheck(item);
        } else {
            dispatchNews(item);
        }
    }

    /**
     * Top items are shown only after their articles arrive from the server. Other items need a
     * newsItem and are shown when previewing, when the article id is unseen, or when the item is
     * silent. A seen, non-silent item outside preview is dropped.
     */
    private void dispatchNews(PushNewsItem item) {
        if (item.isTop) {
            loadNewsDetail(item);
        } else {
            // 消息内容为空， 不处理
            if (item.newsItem == null) {
                return;
            }
            // 如果该新闻已经被展示过的话，不再展示
            if (isPreview || !PushNewsCache.isPushIdSeen(item.newsItem.newsId) ||
                    item.silent) {
                showNews(item);
            }

        }
    }

    /**
     * An already seen article is skipped unless it is silent, so silent items are always shown
     * again.
     */
    private void showNewsWithoutCheck(PushNewsItem item) {
        if (PushNewsCache.isPushIdSeen(item.newsItem.newsId) && !item.silent) {
            return;
        }
        showNewsItem(item);
    }

    /**
     * Unlike showNews, no popup is offered and notify_id is left unset, so showNewsNotification
     * takes an id from the clock. news_source comes from sourceName, which is s_push here.
     */
    private void showNewsItem(PushNewsItem pushItem) {
        if (!pushItem.silent) {
            logNotifyShown(pushItem.pushId, "article");
        }
        Bundle data = createNewsBundle(pushItem);
        Intent intent = createNewsIntent(pushItem);
        intent.putExtra("news_source", sourceName());
        showNewsNotification(data, intent, true);
    }

    /**
     * Hook between the intent setup in showNews and the notification. The default posts a
     * notification with an icon-sized image.
     */
    protected void prepareNewsIntent(final Bundle data, final Intent intent) {
        showNewsNotification(data, intent, false);
    }

    public void showNews(PushNewsItem item) {
        showQrOrFeedback(item);
        Bundle data = createNewsBundle(item);
        Intent intent = createNewsIntent(item);
        intent.putExtra("pull_news", item.isPull());
        // notify_id is stored before prepareNewsIntent, so the notification and the popup share
        // one id and an accepted popup can cancel that notification.
        intent.putExtra("notify_id", (int) System.currentTimeMillis());
        prepareNewsIntent(item, data, intent);
        Activity top = getTopActivity();
        // The popup appears only when the item asks for it and getTopActivity returns a usable
        // foreground activity.
        if (item.popUp && top != null) {
            showPopupNews(item, data, intent, top);
        }
    }

    /**
     * Zero or several related articles open MultiPushNewsActivity with the whole list. Exactly one
     * opens VideoDetailActivity for live or YouTube content and NewsDetailActivity otherwise,
     * passing item.newsItem with list_pos 1. relatedNews must be non-null.
     */
    public Intent createNewsIntent(PushNewsItem item) {
        Intent intent = new Intent();
        intent.putExtra("push_id", item.pushId);
        intent.putExtra("push_news_type", item.pushType);
        intent.putExtra("ignore_status", true);

        newsItems = item.relatedNews;
        putPushSdk(intent, item.pushId);
        intent.setPackage(context.getPackageName());

        if (newsItems.size() != 1) {
            intent.setClass(context, MultiPushNewsActivity.class);
            intent.putParcelableArrayListExtra("news", (ArrayList<? extends Parcelable>) newsItems);
        } else {
            intent.setClass(context, newsItems.get(0).isLiveVideo() || newsItems.get(0).isYoutube() ?
                    VideoDetailActivity.class : NewsDetailActivity.class);
            intent.putExtra("news", item.newsItem);
            intent.putExtra("list_pos", 1);
        }

        // The timestamped data URI makes each intent distinct for PendingIntent matching, which
        // ignores extras. A later push therefore cannot overwrite an earlier notification's
        // target.
        intent.setData(Uri.parse("article://" + System.currentTimeMillis()));
        return intent;
    }

    private void showPopupNews(final PushNewsItem item, final Bundle data, final Intent intent,
                               Activity top) {
        logPopupShown(item.pushId, "article");
        // Reads back the notify_id set in showNews, so the popup carries the id of its
        // notification.
        showDialogOnMain(intent.getIntExtra("notify_id", (int) System.currentTimeMillis()),
                data, intent, top, "article", new PushPopupDialog.OnPopupActionListener() {
                    @Override
                    public void onResult(boolean result, int pos) {
                        final String PUSH_S = "s_push";
                        final String PUSH_M = "m_push";
                        // When a popup is accepted, its notification is cancelled and news_source
                        // is switched to the popup variant; for example, s_push becomes
                        // s_push_popup. showNews has already set news_source, so it is not null
                        // here.
                        if (result) {
                            cancelNotification(pos);
                            String source = intent.getStringExtra("news_source");
                            if (source.equals(PUSH_S)) {
                                intent.putExtra("news_source", "s_push_popup");
                            } else if (source.equals(PUSH_M)) {
                                intent.putExtra("news_source", "m_push_popup");
                            }
                        }
                    }
                });
    }

    private void prepareNewsIntent(PushNewsItem pushItem, Bundle data, Intent intent) {
        // A top item fetched through loadNewsDetail is tagged m_push, and every other item s_push.
        // Shown-logging follows the notification request and happens only for non-silent items.
        intent.putExtra("news_source", pushItem.isTop ? "m_push" : "s_push");
        prepareNewsIntent(data, intent);
        if (!pushItem.silent) {
            logNotifyShown(pushItem.pushId, "article");
        }
    }

    private void showQrOrFeedback(PushNewsItem item) {
        // QR items log a named event plus an immediate event with their category. Pull items log a
        // pull-show event instead, and the else-if keeps the two cases from both firing.
        if (item.isQr()) {
            AnalyticsEvents.logNamedEvent("push_qr_show");
            LogManager.getInstance().logNow(EventFactory.pushQrEvent(item.category, "show"));
        } else if (item.isPull()) {
            AnalyticsEvents.pullShow();
        }
    }

    protected Bundle createNewsBundle(PushNewsItem item) {
        Bundle data = new Bundle();
        data.putBoolean("preview", item.preview);
        data.putString("title", item.title);
        data.putString("img_url", item.imageUrl);
        data.putBoolean("pull_news", item.isPull());
        data.putBoolean("youtube_news", item.isYoutube());
        // cached_msg mirrors item.silent.
        data.putBoolean("cached_msg", item.silent);
        return data;
    }

    public PushNewsItem parseNewsItem(Bundle data) {
        return PushNewsParser.parseBundle(data);
    }

    protected String sourceName() {
        return "s_push";
    }

    private void showNewsNotification(final Bundle data, final Intent intent,
                                      final boolean isBigPicture) {
        // Preview opens the article immediately and posts nothing.
        if (isPreview) {
            startActivityOnMain(intent);
            return;
        }
        // The id comes from the intent when showNews set it, otherwise from the clock. It is
        // written back below so the opened activity can read it.
        final int notifyId = intent.getIntExtra("notify_id",
                (int) System.currentTimeMillis());
        final boolean isYoutubeNews = data.getBoolean("youtube_news");
        final String title = data.getString("title");
        String imgUrl = data.getString("img_url");
        intent.putExtra("notify_id", notifyId);
        final String pushId = intent.getStringExtra("push_id");
        final boolean silent = PushUtils.isCachedMsg(data);
        // isBigPicture true loads the image with no target size; false loads it at ICON_SIZE.
        loadImageWithDefault(imgUrl, isBigPicture ? null : ICON_SIZE, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // If building fails, the error is logged as push_error_create_remote_views and the
                // notification stays null; showNotification catches whatever that then throws.
                Notification notification = null;
                try {
                    RemoteViews remoteViews = createNewsRemoteViews(loadedImage, title,
                            isYoutubeNews);
                    NotificationCompat.Builder builder = createBuilder(silent)
                            .setContent(remoteViews)
                            .setContentIntent(createActivityPendingIntent(intent));
                    setTitleAndText(builder, "", title);
                    notification = builder.build();
                    // From Lollipop the heads-up view is the collapsed layout. From Jelly Bean the
                    // expanded view is the big picture for breaking items and the larger article
                    // layout otherwise.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notification.headsUpContentView = remoteViews;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        RemoteViews bigRemoteViews = isBigPicture ? createBigPictureRemoteViews(loadedImage, title, isYoutubeNews) :
                                createBigNewsRemoteViews(loadedImage, title, isYoutubeNews);
                        notification.bigContentView = bigRemoteViews;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle b = new Bundle();
                    b.putString("ex", e.getMessage());
                    AnalyticsEvents.logEvent("push_error_create_remote_views", b);
                }
                showNotification(pushId, notifyId, notification);
            }
        });
    }

    private RemoteViews createNewsRemoteViews(Bitmap bitmap, String title, boolean isYoutubeNews) {
        // Xiaomi devices get the _mi layout. Otherwise isNotRestrictedRom picks the _bg layout,
        // and the plain layout is the last fallback. The image and corner icon are set only for a
        // non-null bitmap, and the play icon only for YouTube news.
        int layoutId = DeviceInfo.isXiaomi() ? R.layout.notification_news_item_mi :
                (PushUtils.isNotRestrictedRom() ? R.layout.notification_news_item_bg :
                        R.layout.notification_news_item);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.news_imageview, bitmap);
            remoteViews.setImageViewResource(R.id.news_pic_icon,
                    R.drawable.push_news_bottom_icon);
        }
        remoteViews.setTextViewText(R.id.news_item_title_tv, title);
        if (isYoutubeNews) {
            remoteViews.setImageViewResource(R.id.news_play_icon,
                    R.drawable.news_video_play);
        }
        return remoteViews;
    }

    private RemoteViews createBigNewsRemoteViews(Bitmap bitmap, String title, boolean isYoutubeNews) {
        // Same device selection and binding as createNewsRemoteViews, using the big-item layouts.
        int layoutId = DeviceInfo.isXiaomi() ? R.layout.notification_news_big_item_mi :
                (PushUtils.isNotRestrictedRom() ? R.layout.notification_news_big_item_bg :
                        R.layout.notification_news_big_item);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.news_imageview, bitmap);
            remoteViews.setImageViewResource(R.id.news_pic_icon,
                    R.drawable.push_news_bottom_icon);
        }
        remoteViews.setTextViewText(R.id.news_item_title_tv, title);
        if (isYoutubeNews) {
            remoteViews.setImageViewResource(R.id.news_play_icon,
                    R.drawable.news_video_play);
        }
        return remoteViews;
    }

    private RemoteViews createBigPictureRemoteViews(Bitmap bitmap, String title, boolean isYoutubeNews) {
        // One layout for every device, with no corner icon.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_news_big_picture);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_big_picture, bitmap);
        }
        remoteViews.setTextViewText(R.id.tv_big_title, title);
        if (isYoutubeNews) {
            remoteViews.setImageViewResource(R.id.news_play_icon,
                    R.drawable.news_video_play);
        }
        return remoteViews;
    }

    /**
     * Fetches full content for a top push. It returns silently when the response is null, lacks
     * news, or holds an empty or unparsable array. On success, img_url and title replace the
     * item's own; optString yields "" for a missing key. Each article is then marked shown and
     * showNews runs with the list.
     */
    private void loadNewsDetail(final PushNewsItem pushItem) {
        PushApi api = new PushApi();
        api.loadFatPush(pushItem.pushId, new Callback<JSONObject>() {
            @Override
            public void onResult(ApiError error, JSONObject obj) {
                PushErrorReporter.reportFatPushError(error);
                if (obj != null) {
                    if (!obj.has("news")) {
                        return;
                    }
                    JSONArray news = obj.optJSONArray("news");
                    if (news != null) {
                        if (news.length() == 0) {
                            return;
                        }
                        pushItem.imageUrl = obj.optString("img_url");
                        pushItem.title = obj.optString("title");
                        List<NewsItem> items = NewsPushHandler.parser.parseArticles(news);
                        if (items != null && items.size() > 0) {
                            for (NewsItem item : items) {
                                item.markShown();
                            }
                            pushItem.relatedNews = items;
                            showNews(pushItem);
                        }
                    }
                }
            }
        }, null);
    }
}
