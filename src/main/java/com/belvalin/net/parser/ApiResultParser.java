/*
 * Builds an ApiError from the err_code and err_msg fields of a JSON string, or returns null when
 * the string does not parse as a JSON object.
 */
package com.belvalin.net.parser;

import com.belvalin.net.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResultParser implements Converter<ApiError, String> {

    @Override
    public ApiError convert(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optInt gives 0 and optString gives an empty string when a field is missing.
            return ApiError.createWith(object.optInt("err_code"), object.optString("err_msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
