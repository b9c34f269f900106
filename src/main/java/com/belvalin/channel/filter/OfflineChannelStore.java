/*
 * Keeps offline-reading state in shared preferences through one shared instance. Saved and
 * downloaded channel categories live in the "offline_channel" file under separate keys. They are
 * read back by getChannels and getDownloadedChannels, and ChannelFilter uses getChannels to pick
 * channels. Offline news entries are kept as "id;publisher;reason" strings in a caller-named file,
 * under a key of the same name. A one-shot alarm a day ahead targets OfflineAlarmReceiver;
 * stopOfflineMode clears the repository's offline data, cancels that alarm and marks the network
 * manager online.
 */
package com.belvalin.channel.filter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.network.NetworkManager;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.receiver.OfflineAlarmReceiver;
import com.belvalin.utils.SharedPrefsHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfflineChannelStore {

    private static final OfflineChannelStore instance = new OfflineChannelStore();
    /**
     * Repository whose offline data resetOfflineState clears.
     */
    private NewsRepository scheduler = NewsRepository.create();

    public static OfflineChannelStore getInstance() {
        return instance;
    }

    /**
     * The set is stored under a key equal to the file name, and an absent key yields a new empty
     * set.
     */
    public Set<String> getPrefStringSet(Context context, String prefName) {
        return SharedPrefsHelper.getPrefs(context, prefName)
                .getStringSet(prefName, new HashSet<String>());
    }

    public void resetOfflineState(Context context) {
        scheduler.clearOffline();
        cancelOfflineAlarm(context);
    }

    public void addOfflineNews(Context context, NewsItem newsItem, String prefName) {
        if (newsItem == null) {
            return;
        }

        if (TextUtils.isEmpty(newsItem.newsId)) {
            return;
        }

        // Example: id "n1", publisher "p" and reason "r" give "n1;p;r". Adding the same triple
        // again leaves the set unchanged.
        String data = String.format("%s;%s;%s",
                newsItem.newsId, newsItem.publisher, newsItem.reason);
        SharedPreferences pref = SharedPrefsHelper.getPrefs(context, prefName);

        // The set is copied so that the one returned by getStringSet is never edited in place.
        Set<String> stringSet = new HashSet<>(getPrefStringSet(context, prefName));
        stringSet.add(data);

        // The whole file is cleared and the set is written back in one edit, so afterwards the
        // file holds only this one key.
        pref.edit().clear().putStringSet(prefName, stringSet).apply();
    }

    public void removeOfflineNews(Context context, String data, String prefName) {
        SharedPreferences pref = SharedPrefsHelper.getPrefs(context, prefName);
        Set<String> stringSet = new HashSet<>(getPrefStringSet(context, prefName));
        // Removal needs the exact string that addOfflineNews built.
        stringSet.remove(data);
        pref.edit().clear().putStringSet(prefName, stringSet).apply();
    }

    public void saveChannels(Context context, List<ChannelItem> channelItems) {
        SharedPreferences pref = SharedPrefsHelper.getPrefs(context, "offline_channel");
        if (pref == null) {
            return;
        }
        Set<String> set = new HashSet<>();
        for (ChannelItem channelItem : channelItems) {
            set.add(channelItem.category);
        }
        // The stored set replaces any earlier one, and categories repeated in the list are kept
        // once. Unlike the news methods, this edit does not clear the file, so other keys stay.
        pref.edit().putStringSet("channels", set).apply();
    }

    public void stopOfflineMode(Context context) {
        if (context == null) {
            return;
        }
        resetOfflineState(context);
        NetworkManager.getInstance().setOffline(false);
    }

    public void saveDownloadedChannels(Context context, List<ChannelItem> channelItems) {
        SharedPreferences pref = SharedPrefsHelper.getPrefs(context, "offline_channel");
        if (pref == null) {
            return;
        }
        Set<String> set = new HashSet<>();
        for (ChannelItem channelItem : channelItems) {
            set.add(channelItem.category);
        }
        pref.edit().putStringSet("offline_downloaded_channel", set).apply();
    }

    public void scheduleOfflineAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, OfflineAlarmReceiver.class);
        i.setAction("com.offline.alarm");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        // Fires once, 60*60*24*1000 = 86,400,000 ms (one day) from now, and RTC_WAKEUP wakes the
        // device at that wall-clock time. Setting again with an equal PendingIntent replaces the
        // pending alarm.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 60 * 24 * 1000L, pi);
    }

    public void cancelOfflineAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, OfflineAlarmReceiver.class);
        i.setAction("com.offline.alarm");
        // Built with the same receiver, action and request code 0 as in scheduleOfflineAlarm, so
        // it matches the alarm to cancel.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
    }

    public Set<String> getChannels(Context context) {
        SharedPreferences pref = SharedPrefsHelper.getPrefs(context, "offline_channel");
        if (pref == null) {
            // Null preferences give a fresh empty set rather than null, so callers can iterate
            // without a check.
            return new HashSet<>();
        } else {
            return pref.getStringSet("channels", new HashSet<String>());
        }
    }

    public Set<String> getDownloadedChannels(Context context) {
        SharedPreferences pref = SharedPrefsHelper.getPrefs(context, "offline_channel");
        if (pref == null) {
            return new HashSet<>();
        } else {
            return pref.getStringSet("offline_downloaded_channel", new HashSet<String>());
        }
    }
}
