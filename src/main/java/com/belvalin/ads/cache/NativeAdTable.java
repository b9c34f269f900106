/*
 * Maps NativeAd objects to and from rows of the native_ads table for BaseDao. readRow reads by
 * column position 0 to 12, while fillValues writes by column name. The two agree only while the
 * table's column order matches the put order below. Several fields are stored under differently
 * named columns, for example title under ad_action and imageUrl under title.
 */
package com.belvalin.ads.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.ads.NativeAd;
import com.simple.database.dao.BaseDao;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdTable extends BaseDao<NativeAd> {

    public NativeAdTable() {
        super("native_ads");
    }

    @Override
    protected NativeAd readRow(Cursor cursor) {
        NativeAd ad = new NativeAd();

        ad.id = cursor.getString(0);
        ad.type = cursor.getString(1);
        ad.url = cursor.getString(2);
        ad.actionKey = cursor.getString(3);
        ad.title = cursor.getString(4);

        ad.expire = cursor.getString(5);
        ad.description = cursor.getString(6);
        ad.imageUrl = cursor.getString(7);
        ad.iconUrl = cursor.getString(8);
        ad.landingUrl = cursor.getString(9);

        ad.adStyle = cursor.getInt(10);
        ad.buttonText = cursor.getString(11);

        // A null or empty extra column leaves ad.extras unset; malformed JSON is printed and also
        // leaves it unset, and the ad is still returned.
        String extras = cursor.getString(12);
        if (!TextUtils.isEmpty(extras)) {
            try {
                ad.extras = new JSONObject(extras);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ad;

    }

    @Override
    protected void fillValues(ContentValues values, NativeAd ad) {
        values.put("id", ad.id);
        values.put("type", ad.type);
        values.put("url", ad.url);
        values.put("target_url", ad.actionKey);
        values.put("ad_action", ad.title);

        values.put("expire", ad.expire);
        values.put("ad_size", ad.description);
        values.put("title", ad.imageUrl);
        values.put("body", ad.iconUrl);
        values.put("ad_unit", ad.landingUrl);

        // adStyle is stored as an int and read back with getInt at position 10.
        values.put("duration", ad.adStyle);
        values.put("data", ad.buttonText);
        // A missing extras object is stored as an empty string, which readRow treats as no extras.
        values.put("extra", ad.extras != null ? ad.extras.toString() : "");

    }

}
