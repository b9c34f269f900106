/*
 * Holds the process-wide server host and the nine versioned API base URLs built from it, all as
 * static state. initFromContext asks HostSelector for a host for the current language and stores
 * it if non-empty, then refreshUrls settles the final host and rebuilds every base URL. The host
 * is settled in a fixed order: first a mock provider loaded by reflection (regression tag on a
 * Nexus model), then a per-language default if the host is still empty, then a
 * developer-configured URL, which wins over both. Callers must run refreshUrls after changing the
 * host, because the apiVnUrl fields are not recomputed on their own.
 */
package com.belvalin.host;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.SdkCore;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.language.LanguageManager;

public final class HostConfig {

    /**
     * Empty until a host is set, and refreshUrls treats empty as a signal to choose a per-language
     * default.
     */
    private static String hostUrl = "";

    public static String apiV1Url = "";
    public static String apiV2Url = "";
    public static String apiV3Url = "";
    public static String apiV4Url = "";
    public static String apiV5Url = "";
    public static String apiV6Url = "";
    public static String apiV7Url = "";
    public static String apiV8Url = "";
    public static String apiV9Url = "";

    /**
     * Despite its name: the number of articles per channel of an offline download, as the
     * offline dialog sets it.
     */
    public static int timeoutSeconds = 30;

    public static String getHostUrl() {
        return hostUrl;
    }

    /**
     * A null context leaves both the host and the URLs unchanged.
     */
    public static void initFromContext(Context context) {
        if (context == null) {
            return;
        }
        HostSelector selector = HostSelector.getInstance();
        String langName = selector.currentLanguageName(context);
        setHostUrl(langName);
        refreshUrls();
    }

    /**
     * Ignores null or empty input so that a previously set host survives. It does not rebuild the
     * URL fields.
     */
    public static void setHostUrl(String langName) {
        if (TextUtils.isEmpty(langName)) {
            return;
        }
        hostUrl = langName;
    }

    public static void refreshUrls() {
        // Runs before the developer override, so a developer-configured URL replaces even a mock
        // host.
        HostConfig.resolveDefaultHost();
        if (!TextUtils.isEmpty(DeveloperConfig.getInstance().getUrl())) {
            hostUrl = DeveloperConfig.getInstance().getUrl();
            Log.e("", "### develop host url : " + hostUrl);
        }
        // If every step left the host empty, each base is just its path, for example "/v1/".
        apiV1Url = hostUrl + "/v1/";
        apiV2Url = hostUrl + "/v2/";
        apiV3Url = hostUrl + "/v3/";
        apiV4Url = hostUrl + "/v4/";
        apiV5Url = hostUrl + "/v5/";
        apiV6Url = hostUrl + "/v6/";
        apiV7Url = hostUrl + "/v7/";
        apiV8Url = hostUrl + "/v8/";
        apiV9Url = hostUrl + "/v9/";
    }

    public static String getApiV1Url()
    {
        return apiV1Url;
    }

    /**
     * The mock branch replaces any current host. If the class cannot be loaded or built, the
     * exception is printed and the host stays as it was.
     */
    private static void resolveDefaultHost() {
        // Regression builds on Nexus devices load a mock server host by reflection
        if ("regression".equalsIgnoreCase(SdkCore.appTag)
                && Build.MODEL.contains("Nexus")
                ) {
            try {
                Class mockHostClass = Class.forName("com.belvalin.net.protocol.MockServerHostProvider");
                HostProvider provider = (HostProvider) mockHostClass.getConstructor().newInstance();
                hostUrl = provider.getHost();
                Log.e("", "### mock host is : " + hostUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The language checks run in order and the first match wins. If none matches, the host
        // stays empty.
        if (TextUtils.isEmpty(hostUrl)) {
            if (LanguageManager.getInstance().isHindi(SdkCore.getAppContext())) {
                hostUrl = "http://api.hindi.service.example";
            } else if (LanguageManager.getInstance().isEnglish(SdkCore.getAppContext())) {
                hostUrl = "http://api.service.example";
            } else if (LanguageManager.getInstance().isTamil(SdkCore.getAppContext())) {
                hostUrl = "http://api.tamil.service.example";
            } else if (LanguageManager.getInstance().isTelugu(SdkCore.getAppContext())) {
                hostUrl = "http://api.telugu.service.example";
            } else if (LanguageManager.getInstance().isMalayalam(SdkCore.getAppContext())) {
                hostUrl = "http://api.malayalam.service.example";
            } else if (LanguageManager.getInstance().isPunjabi(SdkCore.getAppContext())) {
                hostUrl = "http://api.punjabi.service.example";
            } else if (LanguageManager.getInstance().isMarathi(SdkCore.getAppContext())) {
                hostUrl = "http://api.marathi.service.example";
            }
        }
    }


}
