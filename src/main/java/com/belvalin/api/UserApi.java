/*
 * Registers the device, logs in a third-party user and switches language, all against the single
 * v5 users/ endpoint; the three calls differ only by request body. Bodies are built from device,
 * promotion and deferred deep link data. Replies are parsed into User or UserChannels, and
 * promotion settings are saved from each successful reply. Registration and language change store
 * the user in DeviceUserStore and UserSession, while login leaves that to finishLogin. A static
 * listener set through setLoginListener is notified after registration and after a language
 * change. Error replies carry the HTTP status, or -1 when none exists.
 */
package com.belvalin.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvalin.request.JsonObjectRequest;
import com.belvalin.SdkCore;
import com.belvalin.server.ConfigManager;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.UserChannels;
import com.belvalin.callback.ActionHandler;
import com.belvalin.callback2.Callback;
import com.belvalin.channel.ReferralParser;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.config.DeeplinkConfig;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.PromotionConfig;
import com.belvalin.config.UserConfig;
import com.belvalin.facebook.User;
import com.belvalin.language.LanguageManager;
import com.belvalin.net.ApiError;
import com.belvalin.crypto.AesCipher;
import com.belvalin.host.HostConfig;
import com.belvalin.install.InstallReferrer;
import com.belvalin.net.parser.ChannelItemParser;
import com.belvalin.net.parser.UserParser;
import com.belvalin.session.UserSession;
import com.belvalin.tracking.Tracker;
import com.belvalin.utils.apk.InstalledApkScanner;
import com.belvalin.utils.DbTaskRunner;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.PermissionUtils;
import com.belvalin.utils.date.DateUtils;

import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the user registration and login endpoints.
 */
public class UserApi extends BaseApi {

    private static UserParser userParser = new UserParser();

    private static ChannelItemParser categoryParser = new ChannelItemParser();

    /**
     * Static, so one listener serves every UserApi instance; it stays null until setLoginListener
     * is called, and both paths that notify it check for null first.
     */
    private static ActionHandler loginListener;

    /**
     * saveCity runs first even if the rest of the response is empty. user.rawJson is set only when
     * a user was parsed. interests is never null: a missing "interests" array gives an empty
     * list.
     */
    private UserChannels parseUserInfo(JSONObject response) {
        saveCity(response);
        JSONObject loginInfoObj = response.optJSONObject("login_info");
        User user = userParser.convert(loginInfoObj);
        if (user != null) {
            user.rawJson = response.optJSONObject("pu_balance");
        }
        JSONArray categoryJsonArray = response.optJSONArray("categories");
        UserChannels userChannels = new UserChannels(user, categoryParser.convert(categoryJsonArray));
        userChannels.showInterest = response.optBoolean("show_interest");
        userChannels.interests = parseChannels(response.optJSONArray("interests"));
        return userChannels;
    }

    private List<ChannelItem> parseChannels(JSONArray jsonArray) {
        List<ChannelItem> list = new LinkedList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry must be a JSON object; its "category" becomes the category and its
                // "title" becomes the display name.
                JSONObject object = jsonArray.optJSONObject(i);
                ChannelItem channelItem = new ChannelItem();
                channelItem.category = object.optString("category");
                channelItem.name = object.optString("title");
                list.add(channelItem);
            }
        }
        return list;
    }

    /**
     * Builds the login or language-switch body. With isLangSwitch false it sends device_uid taken
     * from the stored device user's id. With true it adds d_source "android" and sends d_sid with
     * the upload device id instead, and lang_switch is set to 1 or 0 to match.
     */
    private JSONObject buildUserBody(User user, boolean isLangSwitch) {
        JSONObject requestBody = new JSONObject();
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("source_uid", user.locale);
            if (isLangSwitch) {
                userInfo.put("d_source", "android");
            }
            userInfo.put(!isLangSwitch ? "device_uid" : "d_sid",
                    !isLangSwitch
                            ? DeviceUserStore.getInstance().getUser().id
                            : DeviceUserStore.getInstance().getDeviceIdForUpload());

            userInfo.put("source", user.source);
            userInfo.put("name", user.name);
            userInfo.put("oauth_token", user.token);
            userInfo.put("gender", user.gender);

            userInfo.put("age", user.followers);
            userInfo.put("avatar", user.portraitUrl);
            userInfo.put("lang_switch", isLangSwitch ? 1 : 0);

            userInfo.put("app_type", ConfigManager.getInstance().getConfig().getAppType());
            userInfo.put("mcode", new ReferralParser().getMcode(SdkCore.getAppContext()));

            addDeviceInfo(userInfo);
            addDownloadInfo(userInfo);

            // cate_version is fixed at 9, here and in buildRegisterBody.
            requestBody.put("cate_version", 9);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block attaches user_info even when a put above throws, so the body then
            // carries only the fields set before the failure.
            putSafely(requestBody, "user_info", userInfo);
        }
        return requestBody;
    }

    /**
     * Completes a login started by login(): it saves push info for the current language, then
     * marks the device registered and stores the user in the session.
     */
    public static void finishLogin(User user) {
        LanguageManager.getInstance().savePushInfo(SdkCore.getAppContext());
        UserApi.persistUser(user);
    }

    public static void setLoginListener(ActionHandler loginListener) {
        UserApi.loginListener = loginListener;
    }

    /**
     * The city is saved only when both name and title are non-empty and the title is not the
     * literal "null". For example, {name:"paris", title:"Paris"} sets key paris and name Paris,
     * while a title of "null" changes nothing.
     */
    private void saveCity(JSONObject response) {
        JSONObject cityObject = response.optJSONObject("city");
        if (cityObject != null) {
            String key = cityObject.optString("name");
            String name = cityObject.optString("title");
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)) {
                if (!"null".equals(name)) {
                    AutoLocationStore.getInstance().setCityKey(key);
                    AutoLocationStore.getInstance().setCityName(name);
                }
            }
        }
    }

    /**
     * Unlike updateUserSession, this marks the device registered whether or not there is a token,
     * and writes only to UserSession.
     */
    private static void persistUser(User user) {
        DeviceUserStore.getInstance().setRegistered(true);
        UserSession.getInstance().saveUser(user);
    }

    /**
     * The promotion code falls back to InstalledApkScanner.pcode, and p_code is left out when
     * both are empty. imei is included only with phone-state permission. The whole object is
     * serialized, encrypted with AesCipher, then URL-encoded into "promotion". A JSONException
     * goes to the caller's catch.
     */
    private void addDeviceInfo(JSONObject userInfo) throws JSONException {
        JSONObject promotion = new JSONObject();

        // report promotion code if needed
        Context context = SdkCore.getAppContext();
        String promotionCode = new ReferralParser().getPromoteCode(context);
        if (TextUtils.isEmpty(promotionCode)) {
            promotionCode = InstalledApkScanner.pcode;
        }

        if (!TextUtils.isEmpty(promotionCode)) {
            promotion.put("p_code", promotionCode);
            Log.e("", "### login promotion_code : " + promotionCode);
        }

        // The referrer is URL-encoded before it goes into the encrypted payload, and the whole
        // encrypted string is URL-encoded again below.
        promotion.put("referrer", URLEncoder.encode(InstallReferrer.getInstallReferrer(context)));

        // report device info
        if (PermissionUtils.hasPhoneStatePermission(context)) {
            promotion.put("imei", DeviceInfo.getDeviceId(context));
        }
        promotion.put("mac", DeviceInfo.getMacAddress(context));
        promotion.put("android_id", DeviceInfo.getAndroidId(context));
        promotion.put("did", DeviceUserStore.getInstance().getDeviceIdForUpload());
        // Each of these two flags records whether the named package is enabled on the device.
        promotion.put("xp_installed", DeviceInfo.isPackageEnabled(context, "de.robv.android.xposed.installer"));
        promotion.put("substrate_installed", DeviceInfo.isPackageEnabled(context, "com.saurik.substrate"));

        String promotionInfo = AesCipher.encrypt(promotion.toString());
        userInfo.put("promotion", URLEncoder.encode(promotionInfo));
    }

    /**
     * Normalizes the registered user and stores it. A null user becomes an empty User. A token
     * marks the device registered and forces source to "device"; no token marks it unregistered. A
     * name or portrait that is empty or the string "null" becomes "". For example, token "t" with
     * name "null" gives source "device", name "", and an anonymous name of "" saved.
     */
    private void updateUserSession(User user) {
        if (user == null) {
            user = new User();
        }

        if (!TextUtils.isEmpty(user.token)) {
            // treat it as "registered" if there is a token
            DeviceUserStore.getInstance().setRegistered(true);
            user.source = "device";
        } else {
            // treat it as "not registered" if there is no token
            DeviceUserStore.getInstance().setRegistered(false);
        }

        user.name = !TextUtils.isEmpty(user.name) && !"null".equals(user.name) ? user.name : "";

        user.portraitUrl = !TextUtils.isEmpty(user.portraitUrl) && !"null".equals(user.portraitUrl) ? user.portraitUrl : "";

        // Without a token the source stays as parsed, so the anonymous name and image change only
        // when the source was already "device" or a token was present.
        if ("device".equals(user.source)) {
            DeviceUserStore.getInstance().setAnonymousName(user.name);
            DeviceUserStore.getInstance().setAnonymousUserImg(user.portraitUrl);
        }

        // The device store and the session both receive the same normalized user.
        DeviceUserStore.getInstance().saveUser(user);

        // persist to storage
        UserSession.getInstance().saveUser(user);
    }

    /**
     * Adds dl_info only when a stored deferred link parses into at least four parts, taken in
     * order as type, lang, cate and article_id. Extra parts are ignored, and a shorter result adds
     * nothing.
     */
    private void addDownloadInfo(JSONObject userInfo) throws JSONException {
        // pass dl information if needed
        String dl = DeeplinkConfig.getInstance().getFbDeferredLink();
        if (!TextUtils.isEmpty(dl)) {
            String[] infos = DeeplinkConfig.parseDeeplink(dl);
            if (infos != null && infos.length >= 4) {
                JSONObject info = new JSONObject();
                info.put("type", infos[0]);
                info.put("lang", infos[1]);
                info.put("cate", infos[2]);
                info.put("article_id", infos[3]);
                userInfo.put("dl_info", info);
            }
        }
    }

    /**
     * Builds the anonymous registration body, keyed by the upload device id. Unlike buildUserBody,
     * a JSONException here leaves user_info out entirely, because it is put inside the try.
     * lang_switch reflects whether a user is already signed in.
     */
    protected JSONObject buildRegisterBody() {
        JSONObject requestBody = new JSONObject();
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("source", "android");
            userInfo.put("source_uid", DeviceUserStore.getInstance().getDeviceIdForUpload());
            userInfo.put("phone_type", DeviceInfo.getDeviceModel());
            userInfo.put("app_type", ConfigManager.getInstance().getConfig().getAppType());
            userInfo.put("size", DeviceInfo.getScreenInches(SdkCore.getAppContext()));
            userInfo.put("lang_switch", UserConfig.getInstance().isUserSignedIn() ? 1 : 0);

            addDeviceInfo(userInfo);
            addDownloadInfo(userInfo);

            requestBody.put("user_info", userInfo);
            requestBody.put("cate_version", 9);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    /**
     * Posts the third-party user's body and returns the parsed login_info user without persisting
     * it; the locale is copied onto the result from the request user.
     */
    public void login(final User user, final Callback<User> callback) {
        JSONObject requestBody = buildUserBody(user, false);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, HostConfig.apiV5Url + "users/", requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Promotion settings are saved before the callback check, so they are stored even
                // when there is no callback.
                PromotionConfig.saveFromJson(response);
                if (callback != null) {

                    User userResponse = userParser.convert(response.optJSONObject("login_info"));

                    if (userResponse != null) {
                        userResponse.locale = user.locale;
                        userResponse.rawJson = response.optJSONObject("pu_balance");
                    }

                    // userResponse is null if the parser returns null, and the callback still
                    // receives it.
                    callback.onResult(null, userResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback == null || error == null) {
                    return;
                }
                // -1 marks an error that has no HTTP response attached.
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                callback.onResult(ApiError.createWith(statusCode, error.getMessage()), null);
            }
        });
        addRequestWithCache(jsonObjectRequest, true);
    }

    /**
     * Registers the device and fetches its categories in one call. The session is updated,
     * tracking is fired and the listener is notified only when the reply carries a user with a
     * non-empty id. The callback receives the parsed channels either way.
     */
    public void registerUser(final Callback<UserChannels> callback) {
        BaseApi.ErrorHandler<UserChannels> errorHandler = new BaseApi.ErrorHandler<>(callback);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(HostConfig.apiV5Url + "users/", buildRegisterBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PromotionConfig.saveFromJson(response);
                UserChannels userChannels = parseUserInfo(response);
                if (userChannels != null && userChannels.user != null && !TextUtils.isEmpty(userChannels.user.id)) {
                    updateUserSession(userChannels.user);

                    Tracker.getInstance().onUserRegistered();

                    if (UserApi.loginListener != null) {
                        UserApi.loginListener.onComplete();
                        UserApi.loginListener.onResult("UserApi_registerAndCategories");
                    }
                }
                if (callback != null) {
                    callback.onResult(null, userChannels);
                    // The category fetch time is recorded only when channels came back and a
                    // callback exists; it is formatted with DateUtils' date-time format.
                    if (ListUtils.isNotEmpty(userChannels.channels)) {
                        String dateStr = DateUtils.getDateTimeFormat().format(new Date());
                        DeviceUserStore.getInstance().setFetchCateTime(dateStr);
                    }
                }
            }
        }, errorHandler);
        // The error handler gets the request only after construction, because the request needs
        // the handler first.
        errorHandler.setRequest(jsonObjectRequest);
        addRequestWithCache(jsonObjectRequest, true);
    }

    /**
     * Re-registers the user under a new language and stores the result with persistUser, which
     * marks the device registered.
     */
    public void changeLanguage(final User user, final Callback<UserChannels> callback) {
        JSONObject requestBody = buildUserBody(user, true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, HostConfig.apiV5Url + "users/", requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PromotionConfig.saveFromJson(response);
                UserChannels userChannels = parseUserInfo(response);
                if (userChannels != null && userChannels.user != null) {
                    userChannels.user.locale = user.locale;
                }
                persistUser(userChannels.user);
                if (callback != null) {
                    callback.onResult(null, userChannels);
                }
                // The listener is notified after the callback, with a tag that differs from the
                // one used at registration.
                if (UserApi.loginListener != null) {
                    UserApi.loginListener.onResult("changeLanguageWhenLogin");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback == null || error == null) {
                    return;
                }
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                callback.onResult(ApiError.createWith(statusCode, error.getMessage()), null);
            }
        });
        addRequestWithCache(jsonObjectRequest, true);
    }

    /**
     * Fetches the media statement text. A missing field gives an empty string, which is passed to
     * the callback but not saved. With a null callback the reply is ignored and nothing is saved.
     */
    public void fetchMediaStatement(final Callback<String> callback) {
        String url = HostConfig.apiV1Url + "apps/media_statement/";
        sendGet(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    String result = response.optString("statement");
                    callback.onResult(null, result);
                    if (!TextUtils.isEmpty(result)) {
                        DbTaskRunner.saveStatement(result);
                    }
                }
            }
        }, callback);
    }
}
