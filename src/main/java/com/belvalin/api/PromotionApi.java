/*
 * Calls promotion endpoints: it fetches and stores the promotion code, reports reading statistics
 * as an AES-encrypted JSON string, and posts a user preference sync. Replies go to optional
 * callbacks. The code sync has no callback and writes straight to PromotionConfig.
 */
package com.belvalin.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.promotion.PromotionRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.PromotionConfig;
import com.belvalin.crypto.AesCipher;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.host.HostConfig;
import com.belvalin.session.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionApi extends BaseApi {

    public void syncPromotionCode() {
        String url = HostConfig.apiV1Url + "users/mine/promotion/";
        sendGet(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response gives "", and so does a reply without pcode, since optString
                // returns "" for an absent key; either way the stored code becomes empty.
                String code = response != null ? response.optString("pcode") : "";
                PromotionConfig.setPromotionCode(code);
            }
        }, null);
    }

    public void reportReadStats(PromotionRecord stats, final Callback<JSONObject> callback) {
        String url = HostConfig.apiV2Url + "articles/" + stats.category + "/" + stats.newsId + "/promotion/";

        JSONObject jsonData = new JSONObject();
        // If any put throws, the later fields are skipped, and the partly filled object is still
        // encrypted and sent.
        try {
            jsonData.put("news_id", stats.newsId);
            jsonData.put("seq_id", stats.seqId);
            jsonData.put("read_time", stats.readTime);
            jsonData.put("words", stats.words);
            jsonData.put("touch_times", stats.touchTimes);
            jsonData.put("scroll_times", stats.scrollTimes);
            jsonData.put("article_height", stats.articleHeight);
            jsonData.put("screen_height", stats.screenHeight);
            // The timestamp is in milliseconds, taken when the body is built, not when the request
            // is sent.
            jsonData.put("ts", System.currentTimeMillis());
            jsonData.put("first_touch_coordinate", toJsonArray(stats.firstTouch));
            jsonData.put("last_touch_coordinate", toJsonArray(stats.lastTouch));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonText = jsonData.toString();
        // The whole JSON text is encrypted with the given charset; only the ciphertext goes to the
        // server, under read_data.
        String data = AesCipher.encrypt(jsonText, "utf-8");

        JSONObject params = new JSONObject();
        putSafely(params, "read_data", data);

        sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, response);
                }
            }
        }, callback);
    }

    private static JSONArray toJsonArray(int[] ints) {
        JSONArray jsonArray = new JSONArray();
        // A null array gives [], so a missing coordinate is sent as an empty array; {120, 340}
        // gives [120,340].
        if (ints == null) {
            return jsonArray;
        }
        for (int i = 0; i < ints.length; i++) {
            jsonArray.put(ints[i]);
        }
        return jsonArray;
    }

    /**
     * 同步用户偏好配置项
     */
    public void syncUserPrefer(String userPrefer, final BooleanCallback callback) {
        String url = HostConfig.apiV4Url + "users/mine/sync/";
        JSONObject params = new JSONObject();
        try {
            // Both ids come from singletons. An exception from either lookup skips the remaining
            // keys, and what was filled is still posted.
            params.put("device_uid", DeviceUserStore.getInstance().getUser().id);
            params.put("fb_user_id", UserSession.getInstance().getUser().id);
            params.put("p_user_prefer", userPrefer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("", "### users/mine/sync/ : params : " + params);

        sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "### users/mine/sync/  response : " + response);
                if (callback != null) {
                    // The success flag comes from ApiClient.isSuccess and is passed with a null
                    // error.
                    callback.onResult(null, ApiClient.getInstance().isSuccess(response));
                }
            }
        }, callback);
    }

}
