/*
 * Builds a device identifier by hashing the first available source and keeps it in the instance
 * field cachedDid, so the steps run once per provider object. Every result passes through
 * ensureDid, which replaces an empty or EMPTY_MD5 value with a hash of the time and a random
 * number and writes that replacement to DeviceUserStore.
 */
package com.belvalin.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.config.DeviceUserStore;
import com.belvalin.utils.async.HashUtils;

import java.util.Random;

/**
 * DeviceIdProvider
 * Description: device identifier provider.
 */
public class DeviceIdProvider {

    private static final String EMPTY_MD5 = "d41d8cd98f00b204e9800998ecf8427e";

    private String cachedDid = "";

    public DeviceIdProvider() {
    }

    /**
     * The seed is a numeric sum, not a concatenation: a time of 1000 and a random 5 (drawn from
     * 0..999) hash the string "1005".
     */
    public static String ensureDid(String did) {
        if (TextUtils.isEmpty(did) || EMPTY_MD5.equals(did)) {
            Log.e("", " ### =====> checkEmptyDid: did生成因子为空!!! ");
            did = HashUtils.md5(String.valueOf(System.currentTimeMillis() + new Random().nextInt(1000)));
            DeviceUserStore.getInstance().setDeviceUniqueId(did);
        }
        return did;
    }

    public String getSerial() {
        return Build.SERIAL;
    }

    /**
     * 获取did
     * 获取优先级：imei->advertisingId->SerialNumber->缓存did->随机串
     * @param context 上下文
     * @return DeviceId
     */
    public String getDid(Context context) {
        if (!TextUtils.isEmpty(cachedDid)) {
            return cachedDid;
        }
        // PermissionUtils also reports true for a null context or below Android 6.0, so on those
        // devices this branch always wins over the later sources.
        if (hasPhoneStatePermission(context)) {
            Log.e("", "### ===> provideImeiStuff did 生成");
            String imeiStuff = getImeiBasedInfo(context);
            return cachedDid = ensureDid(HashUtils.md5(imeiStuff));
        }
        String advertisingId = getAdvertisingId();
        if (!TextUtils.isEmpty(advertisingId)) {
            Log.e("", "### ===> advertisingId did 生成");
            cachedDid = ensureDid(HashUtils.md5(advertisingId));
            return cachedDid;
        }
        if (!TextUtils.isEmpty(getSerial()) && !Build.UNKNOWN.equals(getSerial())) {
            Log.e("", "### ===> provideDeviceSerial did 生成");
            String serialBrand = getSerial();
            cachedDid = ensureDid(HashUtils.md5(serialBrand));
            return cachedDid;
        }
        // The stored upload id goes through ensureDid without hashing, unlike the other sources.
        String did = getCachedDid();
        if (!TextUtils.isEmpty(did)) {
            Log.e("", "### ===> provideCacheDid did 生成");
            return cachedDid = ensureDid(did);
        }
        // Last fallback: the model name with dashes for spaces plus the current millis, so a new
        // provider object that reaches this point produces a different id each time.
        String brandInfo = getModelWithTimestamp();
        Log.e("", "### ===> provideBrandInfo did 生成");
        cachedDid = ensureDid(HashUtils.md5(brandInfo));
        return cachedDid;
    }

    public String getCachedDid() {
        return DeviceUserStore.getInstance().getDeviceIdForUpload();
    }

    public String getImeiBasedInfo(Context context) {
        return DeviceInfo.getDeviceId(context) + DeviceInfo.getMacAddress(context) + DeviceInfo.getAndroidId(context);
    }

    public String getAdvertisingId() {
        return DeviceUserStore.getInstance().getAdvertisingId();
    }

    public boolean hasPhoneStatePermission(Context context) {
        return PermissionUtils.hasPhoneStatePermission(context);
    }

    public String getModelWithTimestamp() {
        return Build.MODEL.replace(" ", "-") + System.currentTimeMillis();
    }
}
