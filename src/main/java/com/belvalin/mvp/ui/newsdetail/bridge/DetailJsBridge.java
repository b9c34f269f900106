/*
 * Handles calls from the news detail page's JavaScript, where each public handler takes a JSON
 * argument and a JsCallback. Each handler reads a field, forwards it to the DetailJsCallback set
 * by the screen, and answers the page, usually with an empty reply. Handlers that touch UI post to
 * the main-thread handler, so they run after the JavaScript call returns. attach stores a weak
 * reference to the activity, and detach dismisses the gallery, clears that reference and drops
 * queued runnables. searchKeyword reads the activity and news item directly, so attach and
 * setNewsItem must come before it.
 */
package com.belvalin.mvp.ui.newsdetail.bridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.jsbridge.core.JsCallback;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.mvp.ui.image.ImageMenuProvider;
import com.belvalin.mvp.ui.promotion.bridge.PromotionJsBridge;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.image.NewsImageSaver;
import com.belvalin.utils.toast.FastClickUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.adapters.images.PhotoBrowserAdapter;
import com.belvalin.res.R;
import com.simple.imagebrowser.ImageBrowserDialog;
import com.simple.imagebrowser.util.ImageUrlHasher;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailJsBridge extends PromotionJsBridge {

    /**
     * One per bridge, so removeCallbacksAndMessages(null) in detach drops only this page's work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Supplies the image lists for the gallery, the news id for keyword search and the tagJson
     * sent with analytics.
     */
    private NewsItem newsItem;
    /**
     * Screen-side receiver of page requests; while it is null, most handlers only answer the page.
     */
    private DetailJsCallback callback;

    /**
     * Held weakly so the bridge does not keep a closed screen alive; detach clears it, so
     * runnables still queued then see null.
     */
    private WeakReference<Activity> activityRef2;
    /**
     * At most one gallery is kept; showGallery dismisses the old one before replacing it, and
     * detach dismisses it.
     */
    private ImageBrowserDialog imageBrowser = null; // 图片浏览器


    public DetailJsBridge(String tag, WebView webView) {
        super(tag, webView);
    }

    @Override
    public void attach(Activity activity) {
        super.attach(activity);
        // Kept here so handlers can build dialogs and start activities from the screen rather than
        // the application context.
        activityRef2 = new WeakReference<Activity>(activity);
    }

    @Override
    public void detach() {
        super.detach();
        DialogUtils.dismissDialogSafely(imageBrowser);
        if (activityRef2 != null) {
            activityRef2.clear();
        }
        // Queued handler work is dropped last, so a gallery or callback runnable posted before
        // detach does not run on a gone screen.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setCallback(DetailJsCallback callback) {
        this.callback = callback;
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    /*
     * 播放视频，回调 status 为 1
     */
    public void playYoutube(JSONObject json, JsCallback jsCallback) {
        if (callback != null) {
            callback.playVideo(json.optString("id"));
        }
        // The page always receives {"status":1}, even when no callback is set to play the video.
        invokeCallback(jsCallback, createJson("status", 1));
    }

    /**
     * 来自于 JS 的加载图片请求
     */
    public void loadImage(JSONObject json, JsCallback jsCallback) {
        if (callback != null) {
            // The JsCallback is handed on, so the receiver must answer the page; this handler
            // sends no reply of its own.
            callback.loadImage(json.optString("url"), jsCallback);
        }
    }

    /**
     * 图片浏览器
     */
    public void showImageGallery(final JSONObject json, final JsCallback jsCallback) {
        // Posted because a dialog is created; the activity is checked again inside run because it
        // may have finished between the post and the run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Taps judged too close together are ignored, and the page gets no reply for them.
                if (!FastClickUtils.isFastClick()) {
                    Activity activity = activityRef2 == null ? null : activityRef2.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // A missing "pos" gives 0, opening at the first image.
                    showGallery(json.optInt("pos"), jsCallback);
                }
            }
        });
    }

    private void showGallery(final int pos, final JsCallback jsCallback) {
        // With no news item, or no images, nothing is shown and the page gets no reply.
        if (newsItem != null) {
            if (!hasImages(newsItem)) {
                return;
            }
            // The previous gallery is dismissed first so that only one is ever open.
            DialogUtils.dismissDialogSafely(imageBrowser);
            imageBrowser = new ImageBrowserDialog(activityRef2.get(), pos, new ImageMenuProvider(activityRef2.get()));
            final PhotoBrowserAdapter adapter = new PhotoBrowserAdapter(activityRef2.get(), newsItem);
            imageBrowser.setAdapter(adapter);
            imageBrowser.setFinishOnTap(true);
            // The page is answered only when the gallery closes, not when it opens, and the
            // adapter is cleared at that point.
            imageBrowser.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    respondEmpty(jsCallback);
                    adapter.clear();
                }
            });
            imageBrowser.setListener(new ImageBrowserDialog.ActionListener() {
                @Override
                public void onShare(String imageUrl) {
                    AnalyticsEvents.share("image_browser", "whatsapp", newsItem.tagJson);
                    // The page's own context is the application's: the share starts from the screen.
                    NewsImageSaver.shareToWhatsApp(activityRef2.get(), newsItem, imageUrl);
                }

                @Override
                public void onSave(String imageUrl) {
                    AnalyticsEvents.downloadImage("image_browser", newsItem.tagJson);
                    NewsImageSaver.saveNewsImage(getContext(), newsItem, imageUrl, ImageUrlHasher.hash(imageUrl), null);
                }
            });
            imageBrowser.show();
        }
    }

    /**
     * Thumbnails win whenever they are non-empty; otherwise the full image list decides. For
     * example, 0 thumbnails and 3 images gives true. thumbnails itself must be non-null.
     */
    private boolean hasImages(NewsItem newsItem) {
        List<ImageItem> images;
        if (newsItem.thumbnails.size() > 0) {
            images = newsItem.thumbnails;
        } else {
            images = newsItem.images;
        }
        return images != null && images.size() > 0;
    }

    public void shareImage(final JSONObject json, final JsCallback jsCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (callback != null) {
                        callback.shareImage(json.optString("imageUrl"));
                    }
                }
                // The reply is sent after forwarding, whether or not a callback was set.
                respondEmpty(jsCallback);
            }
        });
    }

    public void downloadImage(final JSONObject json, final JsCallback jsCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.downloadImage(json.optString("imageUrl"));
                }
                respondEmpty(jsCallback);
            }
        });
    }

    /*
     *  type 为 jpg 或 gif
        old 前一次的图片状态
     */
    public void clickThumbImage(final JSONObject json, final JsCallback jsCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    String type = json.optString("type");
                    String old = json.optString("old");
                    // The callback acts only when the previous state was "thumb" (any case). "jpg"
                    // must match exactly, while "gif" is matched in any case, so type "JPG" does
                    // nothing.
                    if ("thumb".equalsIgnoreCase(old)) {
                        if ("jpg".equals(type)) {
                            callback.expandJpg();
                        } else if ("gif".equalsIgnoreCase(type)) {
                            callback.expandGif();
                        }
                    }
                }
                respondEmpty(jsCallback);
            }
        });
    }

    @Override
    public boolean reload(JSONObject json, final JsCallback jsCallback) {
        // The network is checked on the calling thread, so the return value tells the JavaScript
        // caller at once whether a reload will happen. The toast and the reload themselves run
        // later on the main thread.
        final boolean online = DeviceInfo.isNetworkAvailable(BelvaLinApp.getInstance());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    if (callback != null) {
                        callback.reloadPage();
                    }
                } else {
                    ToastUtils.showShortToast(getContext(), R.string.no_network);
                }
                respondEmpty(jsCallback);
            }
        });
        return online;
    }

    /*
     * 点击关键词
     * keyword 为具体关键字
     */
    public void searchKeyword(JSONObject json, JsCallback jsCallback) {
        // Starts the search screen with the keyword, a fixed source label and this news item's id.
        Intent intent = new Intent(activityRef2.get(), NewsSearchActivity.class);
        intent.putExtra("key_word", json.optString("keyword"));
        intent.putExtra("news_source", "k_search");
        intent.putExtra("oid", newsItem.newsId);
        activityRef2.get().startActivity(intent);
        respondEmpty(jsCallback);
    }

    /**
     * webView 页面加载完成之后
     */
    public void webviewPageDone(JSONObject json, JsCallback jsCallback) {
        if (callback != null) {

            callback.onPageDone();
        }
        respondEmpty(jsCallback);
    }

    /**
     * 点击量事件统计
     */
    public void trackLog(JSONObject json, JsCallback jsCallback) {
        // "id" carries the event type and "gaid" its extra value; missing keys give empty strings.
        String eventType = json.optString("id");
        String eventExtra = json.optString("gaid");
        if (callback != null) {
            callback.trackEvent(eventType, eventExtra);
        }
        respondEmpty(jsCallback);
    }

    /**
     * Builds a one-key object. putOpt skips a null key or value, leaving the object empty.
     */
    private static JSONObject createJson(String key, Object obj) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(key, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
