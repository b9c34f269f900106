/*
 * Builds Event payloads for app-level events such as session duration, font size, pushes,
 * landscape playback, no-picture mode and first open. It also has helpers that write flags and
 * lists into a news item's extras. Each builder copies the event's session id into the payload and
 * adds a date string, a timestamp in seconds, or both; landscapeEvent uses milliseconds instead.
 */
package com.belvalin.log.event;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.utils.date.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class EventFactory {

    /**
     * Integer division truncates, so 1999 ms gives 1.
     */
    public static long currentTimeSeconds(){
        return System.currentTimeMillis()/1000L;
    }

    /**
     * Formatted once when the class loads, so every event in this process carries that day's date.
     */
    private static final String today = DateUtils.getDateFormat().format(new Date());


    /**
     * Duration is capped at 14400 seconds: 20000 is reported as 14400, and smaller values pass
     * through.
     */
    public static Event durationEvent(long expiredSeconds){
        Event durationEvent = new Event("duration");
        durationEvent.putString("session_id", durationEvent.sessionId);
        durationEvent.putData("duration", Math.min(expiredSeconds, 14400L));
        durationEvent.putString("date", currentDate());
        return durationEvent;
    }

    public static Event fontSizeEvent(String size){
        Event fontSizeEvent = new Event("font_size");
        fontSizeEvent.putString("session_id", fontSizeEvent.sessionId);
        // Writes the same value the Event constructor already put under type.
        fontSizeEvent.putString("type", "font_size");
        fontSizeEvent.putString("size", size);
        fontSizeEvent.putData("ts", currentTimeSeconds());
        return fontSizeEvent;
    }

    public static Event pushEvent(String pushSdk, String pushId){
        Event pushEvent = new Event("push");
        pushEvent.putString("session_id", pushEvent.sessionId);
        pushEvent.putString("date", currentDate());
        pushEvent.putString("push_sdk", pushSdk);
        pushEvent.putString("push_id", pushId);
        pushEvent.putData("ts", currentTimeSeconds());
        return pushEvent;
    }

    /**
     * Delegates so both factories produce the same share payload.
     */
    public static Event shareEvent(String newsId, String area, String platform) {
        return ActionEvents.shareEvent(newsId, area, platform);
    }

    public static Event pushClickEvent(String pushId, String pushType, String pushSdk, String newsId){
        Event pushclickEvent = new Event("push_click");
        pushclickEvent.putString("session_id", pushclickEvent.sessionId);
        pushclickEvent.putString("date", currentDate());
        pushclickEvent.putString("push_id", pushId);
        pushclickEvent.putString("push_type", pushType);
        pushclickEvent.putString("push_sdk", pushSdk);
        // The article id is included only when one is given.
        if (!TextUtils.isEmpty(newsId)) {
            pushclickEvent.putString("aid", newsId);
        }
        pushclickEvent.putData("ts", currentTimeSeconds());
        return pushclickEvent;
    }

    public static Event landscapeEvent(String newsId, String newsSource, String category, String articleType, String
            refreshId, boolean clickFromButton) {
        Event landscapeEvent = new Event("landscape");
        landscapeEvent.putString("session_id", landscapeEvent.sessionId);
        landscapeEvent.putString("date", currentDate());
        landscapeEvent.putString("aid", newsId);
        landscapeEvent.putString("source", newsSource);
        landscapeEvent.putString("refresh_id", refreshId);
        landscapeEvent.putString("article_type", articleType);
        landscapeEvent.putString("category", category);
        landscapeEvent.putData("ts_ms", System.currentTimeMillis());
        // 'button' when the switch came from the button, otherwise 'player'.
        landscapeEvent.putString("land_from",  clickFromButton? "button":"player");
        return landscapeEvent;
    }

    public static Event noPicModeEvent(boolean isNoPicMode) {
        Event noPic = new Event("no_pic_mode");
        noPic.putString("session_id", noPic.sessionId);
        // no_pic goes in as a JSON boolean, not as 1 or 0.
        noPic.putData("no_pic", isNoPicMode);
        noPic.putData("ts", currentTimeSeconds());
        return noPic;
    }

    /**
     * Does nothing for a null item, a missing extras Bundle or an empty key. Unlike the
     * ActionEvents click builders, it never creates the Bundle, so the value is silently dropped
     * for an item without extras.
     */
    public static void putBundleStringList(NewsItem item, String key, ArrayList<String> list) {
        if (item == null || item.extras == null) return;
        if (TextUtils.isEmpty(key)) return;

        item.extras.putStringArrayList(key, list);
    }

    /**
     * Same guards as putBundleStringList; it can set flags that clickEvent reads, such as
     * is_report.
     */
    public static void putBundleBoolean(NewsItem item, String key, boolean flag) {
        if (item == null || item.extras == null) return;
        if (TextUtils.isEmpty(key)) return;

        item.extras.putBoolean(key, flag);
    }

    /**
     * Carries only the session id and date, with no timestamp.
     */
    public static Event firstOpenEvent(){
        Event event = new Event("first_open");
        event.putString("session_id", event.sessionId);
        event.putString("date", currentDate());
        return event;
    }

    public static Event pushShowTypeEvent(String id, String appType) {
        Event pushShowTypeEvent = new Event("push_show_type");
        pushShowTypeEvent.putString("session_id", pushShowTypeEvent.sessionId);
        pushShowTypeEvent.putString("date", currentDate());
        pushShowTypeEvent.putString("push_show_type", appType);
        pushShowTypeEvent.putString("push_id", id);
        pushShowTypeEvent.putData("ts", currentTimeSeconds());
        return pushShowTypeEvent;
    }

    /**
     * Returns the load-time date, or 'unknown' when it is empty or contains no '-'.
     */
    private static String currentDate() {
        String date = "unknown";

        if (!TextUtils.isEmpty(today) && today.contains("-")) {
            date = today;
        }
        return date;
    }

    public static Event pushQrEvent(String newsId, String action){
        Event event = new Event("push_qr");
        event.putString("session_id", event.sessionId);
        event.putString("date", currentDate());
        event.putString("push_qr_action", action);
        event.putString("news_id", newsId);
        event.putData("ts", currentTimeSeconds());
        return event;
    }

    public static Event newsLockScreenEvent(String newsId, String action){
        Event event = new Event("news_lock_screen");
        event.putString("session_id", event.sessionId);
        event.putString("date", currentDate());
        event.putString("scr_news_action", action);
        event.putString("news_id", newsId);
        event.putData("ts", currentTimeSeconds());
        return event;
    }


}
