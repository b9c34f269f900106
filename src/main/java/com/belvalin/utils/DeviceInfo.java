/*
 * Static helpers that read device, display, package and network facts from Android system
 * services. Many getters keep their first answer in a static field and return it afterwards
 * without asking the system again, among them the version, device and subscriber ids, Android id,
 * advertising id, MAC address, screen height, Play services version, operator name and an
 * "unknown" network type; clearCachedNetworkInfo blanks the last two so they are read again.
 * Lookups that need a permission check it first and return an empty or default value without it,
 * and many failures are caught and turned into empty strings, zero or a fallback.
 */
package com.belvalin.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.belvalin.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class DeviceInfo {
    /**
     * Filled together by loadAppVersion on first request; empty or null means not loaded yet, and
     * a failed read stores "1" and "1.0.0" instead.
     */
    static String appVersionName;
    static String appVersionCode;
    /**
     * An empty value means not read yet, so the matching getter queries again.
     */
    static String deviceId = "";
    static String androidId = "";
    static String macAddress = "";
    static String subscriberId; //用户唯一标识码
    /**
     * 运营商名称
     */
    public static String operatorName = "";
    /**
     * Shared with getOperatorName and getNetworkType as their caches; clearCachedNetworkInfo
     * blanks both.
     */
    public static String networkType = "";
    private final static String logTag = "i";

    /**
     * 签名文件的serial number
     */
    public static String getSignatureSerial(Context context) {
        //获取签名信息
        Signature[] signatures;
        ByteArrayInputStream stream = null;
        String ret = "";
        try {
            // Only the first signature is read; any failure, including an empty signature array,
            // is caught and leaves the result as "".
            signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            stream = new ByteArrayInputStream(signatures[0].toByteArray());
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(stream);
            // The serial is a BigInteger and is returned in decimal form.
            ret = cert != null ? cert.getSerialNumber().toString() : "";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(stream);
        }
        return ret;
    }

    /**
     * 加载app版本信息
     */
    private static void loadAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo foPackageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // The integer code is stored as text, so a code of 12 becomes "12".
            appVersionCode = String.valueOf(foPackageInfo.versionCode);
            appVersionName = foPackageInfo.versionName;
        } catch (Exception e) {
            appVersionCode = "1";
            appVersionName = "1.0.0";
            e.printStackTrace();
        }
    }

    public static int getDensityDpi(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // DENSITY_DEFAULT is 160, so a density of 2.0 gives 320 and 1.5 gives 240; the cast drops
        // any fraction.
        return (int) (DisplayMetrics.DENSITY_DEFAULT * density);
    }

    /**
     * 将dp的单位转换为px
     */
    public static int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 10dp at density 1.5 is
        // 15.0 + 0.5, giving 15, and 11dp is 16.5 + 0.5, giving 17.
        return (int) (value * scale + 0.5f);
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 读取AndroidManifest中meta-data的值
     *
     * @param context 上下文环境
     * @param key     meta-data的android:name
     * @return 对应的值, metaData为空时返回""
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bd = ai.metaData;
            if (bd != null) {
                // Bundle.getString gives null, not "", when the key is absent or its value is not
                // a string.
                return bd.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void hideSoftInput(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps the keyboard up if the user forced it open; with no focused
            // view the token passed is null.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus() == null ? null : activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    public static int getNavigationBarHeight(Activity context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return 0;
        }

        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        // Real metrics include the system bars while plain metrics exclude them, so 1920 real
        // minus 1794 usable gives 126 px. Below API 17 getRealMetrics is unavailable and 0 is
        // returned instead.
        return realHeight - displayHeight;
    }

    /**
     * 根据手机分辨率从px(像素)的单位转为dp
     */
    public static int pxToDp(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest: 50 px at density 3 is 16.67 + 0.5 = 17.17, cast to 17.
        return (int) (value / scale + 0.5f);
    }

    public static void clearCachedNetworkInfo() {
        DeviceInfo.networkType = "";
        DeviceInfo.operatorName = "";
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        boolean result;
        PackageManager pm = context.getPackageManager();
        int perm = pm.checkPermission(
                permission,
                context.getPackageName());
        // Only PERMISSION_GRANTED for this app's own package counts as true.
        result = (perm == PackageManager.PERMISSION_GRANTED);
        return result;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display Dis = wm.getDefaultDisplay();
        // Reports the usable width, which leaves out system decorations; getRealScreenSize gives
        // the full size.
        return Dis.getWidth();
    }

    /**
     * 将sp的单位转换为px
     */
    public static int spToPx(Context context, float value) {
        // scaledDensity includes the user's font scale: 14sp at density 2 with font scale 1.15 is
        // 14 × 2.3 = 32.2, plus 0.5 gives 32.7, cast to 32.
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * scaledDensity + 0.5f);
    }

    /**
     * 是否小米系统
     */
    public static boolean isXiaomi() {
        // Compares Build.BRAND only, ignoring case; model and manufacturer are not consulted.
        return android.os.Build.BRAND.equalsIgnoreCase("xiaomi");
    }

    public static boolean isPackageEnabled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (context == null) {
            return false;
        }

        try {
            ApplicationInfo ainfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // An installed but disabled package gives false, as does an uninstalled one through
            // NameNotFoundException.
            return ainfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Measured once per process; after the first call the value stays as first read and the
     * context argument is no longer used.
     */
    private static int screenHeight = 0;

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display Dis = wm.getDefaultDisplay();
            screenHeight = Dis.getHeight();
        }
        return screenHeight;
    }

    /**
     * 获取app的版本名称
     *
     * @param context 上下文环境
     * @return 版本名称, 读取失败时为"1.0.0"
     */
    public static String getAppVersionName(Context context) {
        if (!TextUtils.isEmpty(appVersionName)) {
            return appVersionName;
        }

        // Loads name and code together; after a failed load the fallbacks are non-empty, so later
        // calls do not reload.
        loadAppVersion(context);
        return appVersionName;
    }

    /**
     * 获取app的版本号
     *
     * @param context 上下文环境
     * @return 版本号, 读取失败时为"1"
     */
    public static String getAppVersionCode(Context context) {
        if (!TextUtils.isEmpty(appVersionCode)) {
            return appVersionCode;
        }

        loadAppVersion(context);
        return appVersionCode;
    }

    /**
     * 获取用户的设备码
     */
    public static String getDeviceId(Context context) {
        // The permission is checked before the cache on every call, so without it "" is returned
        // even when an id was stored earlier.
        if (!PermissionUtils.hasPhoneStatePermission(context)) {
            return "";
        }

        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        }
        // A null id is stored as "", which keeps the cache empty so the next call queries again.
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }

    public static String getSubscriberId(Context context) {
        if (!PermissionUtils.hasPhoneStatePermission(context)) {
            return "";
        }

        // This cache tests null rather than empty, so once a null answer has been turned into ""
        // below, later calls do not query again.
        if (subscriberId == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = tm.getSubscriberId();
        }
        if (subscriberId == null) {
            subscriberId = "";
        }
        return subscriberId;
    }

    public static String getAndroidId(Context context) {
        if (TextUtils.isEmpty(androidId)) {
            // Queried again on each call while the stored value is null or empty.
            androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * volatile so a value written on one thread is seen by others; the lookup itself takes no
     * lock, so two threads may both run it.
     */
    private static volatile String advertisingId = "";

    public static String getAdvertisingId(Context context) {
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }

        try {
            // Reflection lets this run without the Play services ads library on the classpath; a
            // missing class, method or a failing call is caught and the cached value, "" on first
            // use, is returned.
            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getInfoMethod = clientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            getInfoMethod.setAccessible(true);
            Object info = getInfoMethod.invoke(null, context);
            Method getIdMethod = info.getClass().getDeclaredMethod("getId");
            getIdMethod.setAccessible(true);
            advertisingId = (String) getIdMethod.invoke(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisingId;
    }

    /**
     * Zero means unknown; a failed lookup leaves it at 0, so later calls try again.
     */
    private static int googlePlayVersion;

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // True only when the advertising-id client class exists and the installed services
            // package reports a versionCode of at least 4; a missing class falls into the catch
            // and gives false.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return getGooglePlayVersion(context) >= 4;
        } catch (Exception e) {
            DebugLog.logError("", e.getLocalizedMessage());
        }
        return false;
    }

    public static int getGooglePlayVersion(Context context) {
        if (googlePlayVersion != 0) {
            return googlePlayVersion;
        }

        try {
            googlePlayVersion = context
                    .getPackageManager().getPackageInfo("com.google.android.gms", 0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logError("", e.getLocalizedMessage());

        }
        return googlePlayVersion;
    }

    public static String[] getNetworkState(Context context) {
        // Slot 0 holds the connection kind ("Wi-Fi", "2G/3G" or "Unknown"), slot 1 the mobile
        // subtype name, which is set only for a connected mobile network.
        String type[] = {"Unknown", "Unknown"};
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            type[0] = "Unknown";
            return type;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            type[0] = "Unknown";
            return type;
        }

        // Wi-Fi is checked first, so a device connected to both reports "Wi-Fi" with slot 1 left
        // "Unknown".
        NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network != null && network.getState() == NetworkInfo.State.CONNECTED) {
            type[0] = "Wi-Fi";
            return type;
        }
        network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (network != null && network.getState() == NetworkInfo.State.CONNECTED) {
            // Every connected mobile network is labelled "2G/3G" here; the subtype name, for
            // example "LTE", goes into slot 1.
            type[0] = "2G/3G";
            type[1] = network.getSubtypeName();
        }
        return type;
    }

    /**
     * 检测网络设备是否Wi-Fi
     */
    public static boolean isWifi(Context context) {
        String type[] = getNetworkState(context);
        if ("Wi-Fi".equals(type[0])) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测网络设备是否是2G/3G
     */
    public static boolean isMobileNetwork(Context context) {
        String type[] = getNetworkState(context);
        if ("2G/3G".equals(type[0])) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // 添加判断是否有权限
        if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            // 这里做容错处理，不影响主流程.
            return true;
        }
        // 异常时返回true，不影响正常功能执行
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // isConnectedOrConnecting also counts a network that is still coming up; no active
            // network gives false.
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnectedOrConnecting();
            } else {
                return false;
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return true;
    }

    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(DeviceInfo.macAddress)) {
            return DeviceInfo.macAddress;
        }
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                // A null answer leaves the cache empty, so the next call tries again.
                DeviceInfo.macAddress = wm.getConnectionInfo().getMacAddress();
            } else {
                Log.w(logTag, "Could not get mac address." + "[no permission android.permission.ACCESS_WIFI_STATE");
            }
        } catch (Exception e) {
            Log.w(logTag, "Could not get mac address." + e.toString());
        }
        return DeviceInfo.macAddress;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        // getSize fills the usable area in pixels for the current rotation, leaving out system
        // decorations.
        wm.getDefaultDisplay().getSize(outPoint);
        return outPoint;
    }

    public static Point getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        // getRealSize exists from API 17; older devices fall back to the usable size, which can be
        // smaller than the physical screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outPoint);
        } else {
            display.getSize(outPoint);
        }

        return outPoint;
    }

    public static double getScreenInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double diagonal = Math.sqrt(x + y);

        // Divides the pixel diagonal by 160 × density rather than the panel's measured dpi:
        // 1080x1920 at density 3 gives a diagonal of about 2202.9 px over 480, roughly 4.59
        // inches.
        return diagonal / (DisplayMetrics.DENSITY_DEFAULT * dm.density);
    }

    /**
     * 依据进程ID获取进程名
     *
     * @param context 上下文环境
     * @return 返回当前进程的名字
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return null;
        }
        for (int i = 0; i < processInfos.size(); i++) {
            // Matches this process by pid; null is returned when the process list is null or does
            // not contain it.
            if (android.os.Process.myPid() == processInfos.get(i).pid) {
                return processInfos.get(i).processName;
            }
        }
        return null;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        try {
            // Reads the platform's internal status_bar_height resource id by reflection and
            // resolves it against this context's resources; any failure gives 0.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resId = (Integer) field.get(dimens);
            return context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取actionbar的高度
     */
    public static int getActionBarHeight(Context context) {
        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // actionBarSize is a complex dimension, so it is converted with the current display
            // metrics; a theme without the attribute gives 0.
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static void collapseStatusBar(Context context) {
        try {
            // The status bar service is fetched by its string name; the code calls collapse up to
            // JELLY_BEAN (API 16) and collapsePanels after it, and any failure is printed and
            // ignored.
            Object statusBarService = context.getSystemService("statusbar");

            Method method;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                method = statusBarService.getClass().getMethod("collapse");
            } else {
                method = statusBarService.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getOperatorName(Context context) {
        if (!TextUtils.isEmpty(operatorName)) {
            return operatorName;
        }
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = telephonyManager.getNetworkOperatorName();
            // A null or empty name is returned as "", and since the cache is then still empty the
            // next call queries again; a null context skips the lookup and returns whatever is
            // cached.
            if (TextUtils.isEmpty(operatorName)) {
                return "";
            }
        }

        return operatorName;
    }

    public static String getNetworkType(Context context) {
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            // Only this "unknown" result is stored; once stored it is returned by later calls
            // until clearCachedNetworkInfo blanks it.
            networkType = "unknown";
            return networkType;
        }

        int type = activeNetInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            // Wi-Fi and mobile answers are returned without being stored, so they are worked out
            // again on each call.
            return "WIFI";
        }

        if (type == ConnectivityManager.TYPE_MOBILE) {
            int subType = activeNetInfo.getSubtype();
            // Subtypes map to generations in fixed groups, for example HSPA gives "3G" and LTE
            // "4G"; any subtype not listed gives "unknown".
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";

                default:
                    return "unknown";
            }
        }
        // Reached for connected types other than Wi-Fi and mobile; the cache is still empty at
        // this point, so "" is returned.
        return networkType;
    }
}
