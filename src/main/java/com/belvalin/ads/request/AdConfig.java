/*
 * Process-wide singleton that holds the values shared by ad requests: advertising id, SDK version
 * and screen density. init reads the density and starts a background thread. That thread takes
 * advertisingId from DeviceUserStore, or else from Google Play services through reflection, and
 * saves what it finds. buildQuery reads these fields into each request's query string. AdRequest2
 * checks hasAdvertisingId before it builds one.
 */
package com.belvalin.ads.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.config.DeviceUserStore;
import com.belvalin.crypto.AesCipher;

import java.lang.reflect.Method;
import java.net.URLEncoder;

public final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();
    // 多线程更新 Google Advertising Id
    public volatile String advertisingId = "";

    public String sdkVersion = "1.1";

    /**
     * Default used until init reads the real display density.
     */
    private float density = 2.0f;


    private AdConfig() {

    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public static String urlEncode(String item) {
        // Encrypts the value, then URL-encodes the result; the one-argument URLEncoder.encode uses
        // the platform default charset.
        return URLEncoder.encode(AesCipher.encrypt(item));
    }

    private void fetchAdvertisingId(final Context context) {
        new Thread() {
            @Override
            public void run() {
                loadAdvertisingId(context);
            }
        }.start();
    }


    private String loadAdvertisingId(Context context) {
        // The saved id is tried first, so the reflective lookup runs only when none was stored.
        advertisingId = DeviceUserStore.getInstance().getAdvertisingId();
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }

        try {
            // The class is looked up by name, so when it is absent the catch block runs and
            // advertisingId keeps whatever DeviceUserStore returned.
            Class<?> advIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getIdInfo = advIdClient.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            getIdInfo.setAccessible(true);
            Object info = getIdInfo.invoke(null, context);
            Method getId = info.getClass().getDeclaredMethod("getId");
            getId.setAccessible(true);
            advertisingId = (String) getId.invoke(info);
            // Only a successful lookup is saved for later runs.
            DeviceUserStore.getInstance().setAdvertisingId(advertisingId);
        } catch (Exception e) {
            Log.e("", "### prepareAdvertisingId error : " + e);
            e.printStackTrace();
        }


        return advertisingId;
    }

    /**
     * Example: adUnit u1, language en, density 2.0 and no extra give
     * ?uid=<enc>&sdk_ver=1.1&adunit=<enc>&language=en&density=2.0. Language and extra are appended
     * without encoding, so extra must already be a valid key=value fragment.
     */
    String buildQuery(String adUnit, String language, String extra) {
        StringBuilder builder = new StringBuilder();
        builder.append("?uid=");
        builder.append(urlEncode(advertisingId));

        builder.append("&");
        builder.append("sdk_ver=");
        builder.append(sdkVersion);

        builder.append("&");
        builder.append("adunit=");
        builder.append(urlEncode(adUnit));

        builder.append("&");
        builder.append("language=");
        builder.append(language);

        builder.append("&");
        builder.append("density=");
        builder.append(density);

        if (!TextUtils.isEmpty(extra)) {
            builder.append("&");
            builder.append(extra);
        }

        return builder.toString();
    }

    public void init(Context context) {
        // The density is set on the calling thread, while the id arrives later from the thread
        // that fetchAdvertisingId starts.
        density = context.getResources().getDisplayMetrics().density;
        fetchAdvertisingId(context);
    }

    public boolean hasAdvertisingId() {
        return !TextUtils.isEmpty(advertisingId);
    }

}
