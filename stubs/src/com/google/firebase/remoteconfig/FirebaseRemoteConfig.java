package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (an outside service, not rebuilt here;
 * com.google.firebase:firebase-config is not served by Maven Central). It answers the defaults the app sets from its res/xml
 * (entries of key and value) and the values handed in with setRemoteValue, which the next
 * fetch brings and activateFetched() activates, as the real service's fetch and activate do.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> remoteValues = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Hands in a value as the remote side holds it (null takes the key away); the next fetch and
     * activate apply it.
     */
    public static void setRemoteValue(String key, String value) {
        synchronized (remoteValues) {
            if (value == null) {
                remoteValues.remove(key);
            } else {
                remoteValues.put(key, value);
            }
        }
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /** Defaults from an xml resource of entry/key/value elements. */
    public void setDefaults(int xmlResId) {
        Context context = FirebaseApp.getContext();
        if (context == null) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        synchronized (this) {
                            defaults.put(key.trim(), value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    /** Takes a copy of the handed-in values; completes at once. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        synchronized (remoteValues) {
            Map<String, String> copy = new HashMap<>(remoteValues);
            synchronized (this) {
                fetched = copy;
            }
        }
        return Tasks.forResult(null);
    }

    /** The fetched values replace the active ones; false when nothing was fetched. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    /** The active value, else the default, else "". */
    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("y")
                || value.equals("on");
    }

    /** 0 when the value is not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }
}
