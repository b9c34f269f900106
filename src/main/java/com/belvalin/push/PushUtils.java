/*
 * Helpers for handling incoming push messages. parseBundle and jsonToBundle turn a JSON payload
 * into a Bundle of strings, the getters and is-checks read fixed keys from it, and bundleToJson
 * turns a Bundle back into JSON. Two static maps keyed by push id hold titles and texts between
 * putTitle/putText and getTitle/getText. Other methods cover the notification channel and icon,
 * whether notifications are enabled, opening the app's system settings, and the ROM and language
 * checks.
 */
package com.belvalin.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.config.RomConfig;
import com.belvalin.language.LanguageManager;
import com.belvalin.res.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {
    /**
     * These maps are shared by all callers for the life of the process, and no method here removes
     * an entry.
     */
    protected static final Map<String, String> texts = new HashMap<>();
    protected static final Map<String, String> titles = new HashMap<>();

    private static final String NOTIFICATION_CHANNEL = "news";

    /**
     * The channel the app's notifications are posted to (from Android 8 a notification needs
     * one), made on first use.
     */
    public static String getNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(NOTIFICATION_CHANNEL) == null) {
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                        context.getString(R.string.notification), NotificationManager.IMPORTANCE_HIGH));
            }
        }
        return NOTIFICATION_CHANNEL;
    }

    public static int getNotificationIcon() {
        int icon;
        // Lollipop (API 21) and later use a separate drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.icon_21;
        } else {
            icon = R.drawable.icon;
        }
        return icon;
    }

    public static Bundle prefixTitle(Bundle bundle, String prefix) {
        // The bundle is returned unchanged when SdkCore is not enabled, the bundle is null or it
        // has no title. Otherwise it is edited in place: prefix "[New] " with title "Rain" gives
        // "[New] Rain".
        if (SdkCore.isEnabled() && bundle != null) {
            String title = bundle.getString("title");
            if (!TextUtils.isEmpty(title)) {
                String prefixTitle = prefix + title;
                bundle.putString("title", prefixTitle);
            }
        }
        return bundle;
    }

    public static Bundle parseBundle(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            return jsonToBundle(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null means the content was not a JSON object.
        return null;
    }

    public static Bundle jsonToBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object valueObj = jsonObject.opt(key);
            // Every value is stored as a string: 5 becomes "5", true becomes "true", a nested
            // object becomes its JSON text and JSON null becomes "null".
            bundle.putString(key, valueObj.toString());
        }
        return bundle;
    }

    public static String getPushId(Bundle bundle) {
        return bundle.getString("push_id", "");
    }

    public static void putTitle(String pushId, String title) {
        titles.put(pushId, title);
    }

    public static boolean areNotificationsEnabled(Context context) {
        if (context != null) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        // Without a context, notifications are assumed to be enabled.
        return true;
    }

    public static String getTitle(String pushId) {
        if (TextUtils.isEmpty(pushId)) {
            return "";
        }
        // Null when nothing was stored for this id.
        return titles.get(pushId);
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // This flag is needed to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void putText(String pushId, String text) {
        texts.put(pushId, text);
    }

    public static boolean isNotRestrictedRom() {
        String romName = RomConfig.getInstance().getRomName();
        // An unknown ROM counts as not restricted, and the five names below must match exactly,
        // case included.
        if (TextUtils.isEmpty(romName)) {
            return true;
        }
        if (!TextUtils.isEmpty(romName)) {
            if (romName.equals("EMUI")
                    || romName.equals("MIUI")
                    || romName.equals("FLYME")
                    || romName.equals("VIVO")
                    || romName.equals("OPPO")
                    ) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLanguageMatched(Bundle bundle) {
        String language = getLanguage(bundle);
        // A push without a language never matches.
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        String currentLanguage = LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
        return language.equalsIgnoreCase(currentLanguage);
    }

    public static String getLanguage(Bundle bundle) {
        return bundle.getString("language");
    }

    public static String getText(String pushId) {
        if (TextUtils.isEmpty(pushId)) {
            return "";
        }
        return texts.get(pushId);
    }

    public static String getType(Bundle data) {
        return data.getString("type");
    }

    public static String getTitle(Bundle data) {
        return data.getString("title");
    }

    public static String getImageUrl(Bundle data) {
        return data.getString("img_url");
    }

    public static boolean isPreview(Bundle data) {
        String previewValue = data.getString("preview");
        // Only the exact string "1" counts as preview.
        return !TextUtils.isEmpty(previewValue) && "1".equals(previewValue);
    }

    public static boolean isPopUp(Bundle data) {
        // Reading with get lets both the string "true" and a Boolean true count; any other value
        // is false.
        Object object = data.get("pop_up");
        if (object == null) {
            return false;
        }
        String popupValue = object.toString();
        return "true".equals(popupValue);
    }

    public static boolean isCachedMsg(Bundle data) {
        // False when the key is missing or not stored as a boolean.
        return data.getBoolean("cached_msg");
    }

    public static JSONObject bundleToJson(Bundle data) {
        JSONObject json = new JSONObject();
        Set<String> keys = data.keySet();
        try {
            for (String key : keys) {
                // Values go in as stored; a JSONException stops the loop and keeps the keys added
                // before it.
                json.put(key, data.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
