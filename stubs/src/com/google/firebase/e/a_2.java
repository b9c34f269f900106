package com.google.firebase.e;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.b_2;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (an outside service, not rebuilt here), under the
 * obfuscated names the app calls. It answers the defaults the app sets from its res/xml
 * (entries of key and value) and the values handed in with setRemoteValue, which the next
 * fetch brings and b() activates, as the real service's fetch and activate do.
 */
public class a_2 {

    private static a_2 instance;
    private static final Map<String, String> remoteValues = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private f settings = new f.a_2().a();

    /** getInstance */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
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

    /** setConfigSettings */
    public void a(f configSettings) {
        settings = configSettings;
    }

    /** setDefaults from an xml resource of entry/key/value elements. */
    public void a(int xmlResId) {
        Context context = b_2.getContext();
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

    /** fetch: takes a copy of the handed-in values; completes at once. */
    public Task<Void> a(long cacheExpirationSeconds) {
        synchronized (remoteValues) {
            Map<String, String> copy = new HashMap<>(remoteValues);
            synchronized (this) {
                fetched = copy;
            }
        }
        return Tasks.forResult(null);
    }

    /** activateFetched: the fetched values replace the active ones; false when nothing was fetched. */
    public synchronized boolean b() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    /** getString: the active value, else the default, else "". */
    public synchronized String b(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    /** getBoolean */
    public boolean c(String key) {
        String value = b(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("y")
                || value.equals("on");
    }

    /** getLong: 0 when the value is not a number. */
    public long a(String key) {
        try {
            return Long.parseLong(b(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** getInfo */
    public Info c() {
        return new Info(settings);
    }

    /** The config's info: a() gives its settings. */
    public static class Info {
        private final f settings;

        Info(f settings) {
            this.settings = settings;
        }

        public f a() {
            return settings;
        }
    }
}
