/*
 * Turns the ad server's JSON array into NativeAd objects for one ad unit and skips entries that
 * are not objects. Plain fields are copied as strings. target_url, data and extra arrive
 * encrypted: they are decrypted with AesCipher and then URL-decoded. The ad unit is stored in
 * landingUrl, which later feeds AdLogger and the cache.
 */
package com.belvalin.ads.request;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.ads.NativeAd;
import com.belvalin.crypto.AesCipher;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {


    static List<NativeAd> parse(String adUnit, JSONArray array) {

        List<NativeAd> ads = new LinkedList<>();
        for (int i = 0; i < array.length(); i += 1) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                Log.e("", "### adx 返回异常 !!! ");
                continue;
            }
            NativeAd ad = new NativeAd();
            // optString returns an empty string for a missing key, so absent fields become empty
            // rather than null.
            ad.id = object.optString("id");
            ad.type = object.optString("type");
            ad.url = object.optString("url");

            // Several JSON keys go into differently named fields: action into title, size into
            // description, title into imageUrl and body into iconUrl. NativeAdTable stores most of
            // them under the JSON key names again.
            ad.title = object.optString("action");
            ad.actionKey = java.net.URLDecoder.decode(AesCipher.decrypt(object.optString("target_url", "")));

            ad.expire = object.optString("expire");
            ad.description = object.optString("size");
            ad.imageUrl = object.optString("title");

            ad.iconUrl = object.optString("body");
            // A missing or non-numeric duration becomes 0.
            ad.adStyle = object.optInt("duration");
            ad.buttonText = java.net.URLDecoder.decode(AesCipher.decrypt(object.optString("data", "")));

            ad.landingUrl = adUnit;
            String extras = java.net.URLDecoder.decode(AesCipher.decrypt(object.optString("extra", "")));
            // An empty decoded extra leaves extras unset; invalid JSON is printed and skipped, and
            // the ad is still added.
            if (!TextUtils.isEmpty(extras)) {
                try {
                    ad.extras = new JSONObject(extras);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ads.add(ad);
        }


        return ads;
    }

}
