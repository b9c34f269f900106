/*
 * Sends the app's analytics events to Firebase Analytics, and sends the two media events to Flurry
 * as well. Most public methods build a fresh Bundle of string parameters through putParam and pass
 * it to logEvent with one of the private event-name constants. Events without parameters go
 * through logNamedEvent with Bundle.EMPTY. Booleans and ints are turned into text with
 * String.valueOf, so reports see "true"/"false" and decimal digits rather than typed values.
 * User-level data (device id, channel, language) is set as the Firebase user id and user
 * properties, not as event parameters, and the class keeps no state between calls.
 */
package com.belvalin.analytics.events;

import android.os.Bundle;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.push.PushUtils;
import com.belvalin.utils.date.SimpleRelativeTimeFormatter;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsEvents {

    /**
     * These strings are the event names passed to Firebase exactly as written. Their spelling and
     * case differ between groups (Ad_Show, Gif_load, click_quickread_news), so each must be kept
     * as it stands rather than rebuilt from the constant name.
     */
    private final static String OFFLINE_START = "Offline_download_start";
    private final static String OFFLINE_DOWNLOADED = "Offline_downloaded";
    private final static String OFFLINE_SHOW = "Offline_show";
    private final static String OFFLINE_CLICK_BTN = "Offline_click_btn";

    private final static String LOCAL_GPS_START = "Local_GPS_start";
    private final static String LOCAL_GPS_DONE = "Local_GPS_done";
    private final static String LOCAL_IP_START = "Local_Ip_start";
    private final static String LOCAL_IP_DONE = "Local_Ip_done";
    private final static String LOCAL_CHOOSE = "Local_choose";

    private final static String MEDIA_VIEW = "Media_view";
    private final static String MEDIA_FOLLOW = "Media_follow";

    private final static String PULL_RECEIVED = "Pull_received";
    private final static String PULL_SHOW = "Pull_show";
    private final static String PUSH_RECEIVED = "Push_received";
    private final static String PUSH_SHOW = "Push_show";
    private final static String PUSH_CLICK = "Push_click";
    private final static String PULL_CLICK = "Pull_click";

    private final static String UPDATE_SHOW = "Update_show";
    private final static String UPDATE_CONFIRM = "Update_confirm";
    private final static String UPDATE_CANCEL = "Update_cancel";
    private final static String UPDATE_RECEIVED = "Update_received";

    private final static String AD_SHOW = "Ad_Show";
    private final static String AD_CLICK = "Ad_Click";

    private final static String LOCAL_CITY_NAME = "Local_city_name";

    private final static String GIF_LOAD = "Gif_load";
    private final static String GIF_PLAY = "Gif_play";

    private final static String YOUTUBE_PLAY = "Youtube_play";
    private final static String YOUTUBE_LOAD = "Youtube_load";

    private final static String WEATHER_SHOW = "Weather_show";
    private final static String WEATHER_CLICK = "Weather_click";

    private final static String COMMENT_EDIT = "Comment_edit";
    private final static String COMMENT_SEND = "Comment_send";
    private final static String COMMENT_LOGIN_SHOW = "Comment_login_show";
    private final static String COMMENT_LOGIN_CLICK = "Comment_login_click";

    private final static String QUICKREAD_NEWS_CLICK = "click_quickread_news";
    private final static String QUICKREAD_NEWS_REFRESH = "refresh_quickread_news";
    private final static String QUICKREAD_SETTING = "QuickRead_Setting";
    private final static String QUICKREAD_NEWS_SETTING = "screen_news_setting";
    private final static String QUICKREAD_NEWS_VIEW = "quickview_click";

    private final static String MARK = "mark";

    private final static String SHIELD = "shield";

    private final static String READ_ARTICLE = "readArticle";

    private final static String DOWNLOAD_IMG = "download_image";
    private final static String DOWNLOAD_VIDEO = "download_video";
    private final static String SHARE = "share";
    private final static String GET_ARTICLES = "getArticles";

    /**
     * Skips the put when the bundle is null; every caller in this class passes a new Bundle, so in
     * practice it always adds the key. A null value is still stored under its key.
     */
    private static void putParam(Bundle bundle, String key, String value) {
        if (bundle != null) {
            bundle.putString(key, value);
        }
    }

    /**
     * Every Firebase event in this class goes through here, and the FirebaseAnalytics instance is
     * looked up again on each call rather than cached.
     */
    public static final void logEvent(String eventName, Bundle params) {
        getFirebaseAnalytics().logEvent(eventName, params);
    }
    public static final void setUserProperty(String property, String value) {
        getFirebaseAnalytics().setUserProperty(property, value);
    }
    /**
     * The Firebase user id is the upload device id that DeviceUserStore returns, not an account
     * id.
     */
    public static final void setUserProfile() {
        getFirebaseAnalytics().setUserId(DeviceUserStore.getInstance().getDeviceIdForUpload());
    }

    /**
     * Bound to the application instance from BelvaLinApp, so callers need no Context of their own.
     */
    private static FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(BelvaLinApp.getInstance());
    }

    /**
     * For events with no parameters. Bundle.EMPTY is the shared immutable empty bundle, so nothing
     * may ever be put into it.
     */
    public static final void logNamedEvent(String event) {
        logEvent(event, Bundle.EMPTY);
    }

    /**
     * Logs the same "where" value under the same event name to both Firebase and Flurry; mediaView
     * does the same for MEDIA_VIEW.
     */
    public static final void mediaFollow(String where) {
        Bundle params = new Bundle();
        params.putString("where", where);
        logEvent(MEDIA_FOLLOW, params);

        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("where", where);
        FlurryAgent.logEvent(MEDIA_FOLLOW, eventParams);
    }

    public static final void mediaView(String where) {
        Bundle params = new Bundle();
        params.putString("where", where);
        logEvent(MEDIA_VIEW, params);

        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("where", where);
        FlurryAgent.logEvent(MEDIA_VIEW, eventParams);
    }

    public static final void pullReceived() {
        logNamedEvent(PULL_RECEIVED);
    }

    public static final void pullShow() {
        logNamedEvent(PULL_SHOW);
    }

    /**
     * The parameter names do not follow the argument names: type goes under "sdk", data under
     * "push_id" and action under "type". bar_enable records whether notifications were enabled for
     * the app when the call ran, for example "false" if they are switched off.
     */
    public static final void pushReceived(String type, String data, String action) {
        Bundle params = new Bundle();
        putParam(params, "sdk", type);
        putParam(params, "push_id", data);
        putParam(params, "type", action);
        putParam(params, "bar_enable", String.valueOf(PushUtils.areNotificationsEnabled(BelvaLinApp.getInstance())));
        logEvent(PUSH_RECEIVED, params);
    }

    public static final void pushShow(boolean showed, String pushid, String sdk, String type) {
        // 通知出没出
        Bundle params = new Bundle();
        // popup holds whether the notification was shown, as "true" or "false"; the other keys
        // match pushReceived, so both events carry the same push_id key.
        putParam(params, "popup", String.valueOf(showed));
        putParam(params, "sdk", sdk);
        putParam(params, "push_id", pushid);
        putParam(params, "type", type);
        putParam(params, "bar_enable", String.valueOf(PushUtils.areNotificationsEnabled(BelvaLinApp.getInstance())));
        logEvent(PUSH_SHOW, params);
    }

    public static final void pushClick(boolean fromBar, String pushId, String sdk, String type) {
        Bundle params = new Bundle();
        // popup here holds fromBar, under the same key that pushShow uses for whether the
        // notification was shown.
        putParam(params, "popup", String.valueOf(fromBar));
        putParam(params, "sdk", sdk);
        putParam(params, "push_id", pushId);
        putParam(params, "type", type);
        putParam(params, "bar_enable", String.valueOf(PushUtils.areNotificationsEnabled(BelvaLinApp.getInstance())));
        logEvent(PUSH_CLICK, params);

    }
    public static final void pullClick() {
        logNamedEvent(PULL_CLICK);
    }

    public static final void updateShow(String version, String type) {
        Bundle params = new Bundle();
        putParam(params, "version", version);
        putParam(params, "type", type);
        logEvent(UPDATE_SHOW, params);
    }

    public static final void updateReceived(String version, String type) {
        Bundle params = new Bundle();
        putParam(params, "version", version);
        putParam(params, "type", type);
        logEvent(UPDATE_RECEIVED, params);
    }

    public static final void updateConfirm(String version, String type) {
        Bundle params = new Bundle();
        putParam(params, "version", version);
        putParam(params, "type", type);
        logEvent(UPDATE_CONFIRM, params);
    }

    /**
     * Unlike the other update events, type is always "popup" and the boolean goes under
     * "click_btn". For example, a call with canceled true logs the given version, type "popup" and
     * click_btn "true".
     */
    public static final void updateCancel(String version, boolean canceled) {
        Bundle params = new Bundle();
        putParam(params, "version", version);
        putParam(params, "type", "popup");
        putParam(params, "click_btn", String.valueOf(canceled));
        logEvent(UPDATE_CANCEL, params);
    }

    /**
     * Stored as a user property, so it is attached to the user rather than to a single event.
     */
    public static final void setChannel(String channel) {
        setUserProperty("channel", channel);
    }

    public static final void adShow(String sdk) {
        Bundle params = new Bundle();
        putParam(params, "sdk", sdk);
        logEvent(AD_SHOW, params);
    }

    public static final void adClick(String sdk) {
        Bundle params = new Bundle();
        putParam(params, "sdk", sdk);
        logEvent(AD_CLICK, params);
    }

    /**
     * The property name is "Lang" with a capital L, unlike the lowercase "channel".
     */
    public static final void setLang(String lang) {
        setUserProperty("Lang", lang);
    }

    public static final void localGpsStart() {
        logNamedEvent(LOCAL_GPS_START);
    }

    public static final void localGpsDone() {
        logNamedEvent(LOCAL_GPS_DONE);
    }

    public static final void localIpStart() {
        logNamedEvent(LOCAL_IP_START);
    }

    /**
     * The city name goes under "city" here, in localChoose and in localCityName alike; the three
     * events differ only in their event name.
     */
    public static final void localIpDone(String name) {
        Bundle params = new Bundle();
        putParam(params, "city", name);
        logEvent(LOCAL_IP_DONE, params);
    }

    public static final void localChoose(String name) {
        Bundle params = new Bundle();
        putParam(params, "city", name);
        logEvent(LOCAL_CHOOSE, params);
    }

    public static final void localCityName(String name) {
        Bundle params = new Bundle();
        putParam(params, "city", name);
        logEvent(LOCAL_CITY_NAME, params);
    }

    public static final void gifLoad(String name) {
        Bundle params = new Bundle();
        putParam(params, "type", name);
        logEvent(GIF_LOAD, params);
    }

    public static final void gifPlay(String name) {
        Bundle params = new Bundle();
        putParam(params, "type", name);
        logEvent(GIF_PLAY, params);
    }

    /**
     * client is "true" or "false" from isClient; youtubeLoad logs the same key under YOUTUBE_LOAD.
     */
    public static final void youtubePlay(boolean isClient) {
        Bundle params = new Bundle();
        putParam(params, "client", String.valueOf(isClient));
        logEvent(YOUTUBE_PLAY, params);
    }

    public static final void youtubeLoad(boolean isClient) {
        Bundle params = new Bundle();
        putParam(params, "client", String.valueOf(isClient));
        logEvent(YOUTUBE_LOAD, params);
    }

    public static final void weatherShow() {
        logNamedEvent(WEATHER_SHOW);
    }

    public static final void weatherClick() {
        logNamedEvent(WEATHER_CLICK);
    }

    public static final void commentEdit() {
        logNamedEvent(COMMENT_EDIT);
    }

    public static final void commentSend() {
        logNamedEvent(COMMENT_SEND);
    }

    public static final void commentLoginShow() {
        logNamedEvent(COMMENT_LOGIN_SHOW);
    }

    public static final void commentLoginClick() {
        logNamedEvent(COMMENT_LOGIN_CLICK);
    }

    /**
     * The count is sent as text, so 12 becomes "12"; offlineDownloaded uses the same "number" key.
     */
    public static final void offlineDownloadStart(int number) {
        Bundle params = new Bundle();
        putParam(params, "number", String.valueOf(number));
        logEvent(OFFLINE_START, params);
    }

    public static final void offlineDownloaded(int number) {
        Bundle params = new Bundle();
        putParam(params, "number", String.valueOf(number));
        logEvent(OFFLINE_DOWNLOADED, params);
    }

    public static final void offlineClickBtn() {
        logNamedEvent(OFFLINE_CLICK_BTN);
    }

    public static final void offlineShow() {
        logNamedEvent(OFFLINE_SHOW);
    }

    /**
     * 快速阅读里面的新闻
     */
    public static final void logQuickReadClick() {
        logNamedEvent(QUICKREAD_NEWS_CLICK);
    }

    /**
     * 快速阅读里面的新闻刷新
     */
    public static final void refreshQuickRead(String locale, boolean cacheEmpty) {
        // The locale is logged under "type" and cacheEmpty under "cache", so a refresh with an
        // empty cache logs cache "true".
        Bundle params = new Bundle();
        putParam(params, "type", locale);
        putParam(params, "cache", String.valueOf(cacheEmpty));
        logEvent(QUICKREAD_NEWS_REFRESH, params);
    }

    /**
     * 快速阅读开关设置
     */
    public static final void quickReadSetting(boolean on) {
        Bundle params = new Bundle();
        putParam(params, "enable", String.valueOf(on));
        logEvent(QUICKREAD_SETTING, params);
    }

    /**
     * Sends the same "enable" key as quickReadSetting, but under the event name
     * "screen_news_setting".
     */
    public static final void screenNewsSetting(boolean on) {
        Bundle params = new Bundle();
        putParam(params, "enable", String.valueOf(on));
        logEvent(QUICKREAD_NEWS_SETTING, params);
    }

    public static final void logMark() {
        logNamedEvent(MARK);
    }

    /**
     * The reason is passed through unchanged; a null reason is still logged, as a null value.
     */
    public static final void shield(String reason) {
        Bundle params = new Bundle();
        putParam(params, "reason", reason);
        logEvent(SHIELD, params);
    }

    /**
     * 快速查看点击
     */
    public static final void quickViewClick(String pos) {
        // The position arrives as a String and is logged as is, without parsing.
        Bundle params = new Bundle();
        putParam(params, "position", pos);
        logEvent(QUICKREAD_NEWS_VIEW, params);
    }

    /**
     * 阅读新闻
     *
     * @param item 文章
     * @param from 文章来源，为空时记为 main
     */
    public static final void readArticle(NewsItem item, String from) {
        // Only the parameter reads are inside the try. If one throws (for example, on a null
        // item), the bundle keeps the keys already put and the event is still logged. "time" is
        // the milliseconds since item.category (the publish time), and "quickview" is the negation of
        // isLocalOnly().
        Bundle params = new Bundle();
        try {
            putParam(params, "cate", item.recTag);
            putParam(params, "from", TextUtils.isEmpty(from) ? "main" : from);
            putParam(params, "time", String.valueOf(SimpleRelativeTimeFormatter.getInstance().millisSince(item.category)));
            putParam(params, "offline", String.valueOf(item.tagged));
            putParam(params, "quickview", String.valueOf(!item.isLocalOnly()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEvent(READ_ARTICLE, params);
    }

    /**
     * 下载图片
     */
    public static final void downloadImage(String position, String type) {
        Bundle params = new Bundle();
        putParam(params, "position", position);
        putParam(params, "articleType", type);
        logEvent(DOWNLOAD_IMG, params);
    }

    /**
     * 分享新闻
     */
    public static final void share(String position, String platform, String articleType) {
        // Adds "platform" to the same "position" and "articleType" keys that downloadImage uses.
        Bundle params = new Bundle();
        putParam(params, "position", position);
        putParam(params, "platform", platform);
        putParam(params, "articleType", articleType);
        logEvent(SHARE, params);
    }

    /**
     * 下载视频
     */
    public static final void downloadVideo(String position, String videoSource) {
        Bundle params = new Bundle();
        putParam(params, "position", position);
        putParam(params, "videoSource", videoSource);
        logEvent(DOWNLOAD_VIDEO, params);
    }

    /**
     * 请求文章
     */
    public static final void getArticles(String cate, String type, boolean click) {
        // The click flag is sent under the key "tap", not "click".
        Bundle params = new Bundle();
        putParam(params, "cate", cate);
        putParam(params, "type", type);
        putParam(params, "tap", String.valueOf(click));
        logEvent(GET_ARTICLES, params);
    }


}
