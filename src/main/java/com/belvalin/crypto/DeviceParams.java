/*
 * Produces URL-encoded, AES-encrypted forms of device identifiers, the advertising ID and the last
 * known location, for use as request parameters. Each identifier getter computes its value on the
 * first call that yields non-empty text and caches it in its own static field. Latitude and
 * longitude are recomputed on every call.
 */
package com.belvalin.crypto;

import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.LocationCache;

import java.net.URLEncoder;

/**
 * 缓存设备信息并进行加密URL转义
 */
public class DeviceParams {

    /**
     * Empty means not yet computed. If the source value is empty, encrypt returns empty text, so
     * nothing is cached and the next call tries again.
     */
    private static String deviceId = "";

    /**
     * 对device 的加密处理
     */
    public static String getEncodedDeviceId() {
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        deviceId = AesCipher.encrypt(DeviceInfo.getDeviceId(SdkCore.getAppContext()));
        deviceId = urlEncode(deviceId);
        return deviceId;
    }

    private static String urlEncode(String input) {
        if (TextUtils.isEmpty(input))
            return "";
        // Escapes Base64 characters such as '+', '/' and '=' so the value survives as a query
        // parameter; this one-argument overload uses the platform default charset.
        return URLEncoder.encode(input);
    }

    private static String subscriberId = "";

    public static String getEncodedSubscriberId() {
        if (!TextUtils.isEmpty(subscriberId))
            return subscriberId;
        subscriberId = AesCipher.encrypt(DeviceInfo.getSubscriberId(SdkCore.getAppContext()));
        subscriberId = urlEncode(subscriberId);
        return subscriberId;
    }

    private static String macAddress = "";

    public static String getEncodedMac() {
        if (!TextUtils.isEmpty(macAddress))
            return macAddress;
        macAddress = AesCipher.encrypt(DeviceInfo.getMacAddress(SdkCore.getAppContext()));
        macAddress = urlEncode(macAddress);
        return macAddress;
    }

    private static String androidId = "";

    public static String getEncodedAndroidId() {
        if (!TextUtils.isEmpty(androidId))
            return androidId;
        androidId = AesCipher.encrypt(DeviceInfo.getAndroidId(SdkCore.getAppContext()));
        androidId = urlEncode(androidId);
        return androidId;
    }

    private static String adId = "";

    public static String getEncodedAdId() {
        if (!TextUtils.isEmpty(adId))
            return adId;
        // Reads the advertising ID from the user store instead of the context; until the store has
        // a value, each call retries.
        adId = AesCipher.encrypt(DeviceUserStore.getInstance().getAdvertisingId());
        adId = urlEncode(adId);
        return adId;
    }

    /**
     * Not cached, so each call reflects the current contents of the location cache.
     */
    public static String getEncodedLatitude() {
        String latitude = LocationCache.getLatitude(SdkCore.getAppContext());
        latitude = AesCipher.encrypt(latitude);
        latitude = urlEncode(latitude);
        return latitude;
    }

    public static String getEncodedLongitude() {
        String longitude = LocationCache.getLongitude(SdkCore.getAppContext());
        longitude = AesCipher.encrypt(longitude);
        longitude = urlEncode(longitude);
        return longitude;
    }

}
