/*
 * Sends one text to the translation v2 REST endpoint as a GET request and returns the first
 * translated string, falling back to the input text on any failure. translate wraps
 * requestTranslation so that no exception escapes. requestTranslation builds the query, checks the
 * status, reads the JSON body and hands it to parseTranslatedText.
 */
package com.belvalin.utils.text;

import android.text.TextUtils;

import com.belvalin.language.Language;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Translator {

    public static String translate(String text, Language source, Language target) {
        try {
            return requestTranslation(text, source, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Expects data.translations[0].translatedText and returns an empty string when any level is
     * missing. optString also gives an empty string for a missing key, and the caller maps an
     * empty result back to the input.
     */
    private static String parseTranslatedText(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if(data == null) {
            return "";
        }
        JSONArray translations = data.optJSONArray("translations");
        if(translations == null) {
            return "";
        }
        if(translations.length() == 0) {
            return "";
        }

        JSONObject translation = translations.optJSONObject(0);
        if(translation == null) {
            return "";
        }
        return translation.optString("translatedText");
    }

    private static String requestTranslation(String text, Language source, Language target)
            throws IOException, JSONException {
        String endPoint = "https://translation.googleapis.com/language/translate/v2";
        String requestQuery = buildRequestQuery(text, source, target);
        String requestUrl = endPoint + requestQuery;
        URL url = new URL(requestUrl);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            // A non-200 status returns the input unchanged instead of reading an error body.
            if(responseCode != HttpURLConnection.HTTP_OK) {
                return text;
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            try {
                // readLine strips line breaks, which does not affect the JSON parse.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } finally {
                in.close();
            }

            JSONObject json = new JSONObject(response.toString());
            String translatedText = parseTranslatedText(json);
            if(TextUtils.isEmpty(translatedText)) {
                translatedText = text;
            }
            return translatedText;
        } finally {
            connection.disconnect();
        }
    }

    private static String buildRequestQuery(String text, Language source, Language target) {
        String query = "?key=%s&source=%s&target=%s&q=%s";
        // Only the text is URL-encoded, using the platform default charset of the one-argument
        // encode; the key and the language codes are inserted as they are.
        return String.format(query, getApiKey(), source.getCode(), target.getCode(), URLEncoder.encode(text));
    }

    private static String getApiKey() {
        return "YOUR_GOOGLE_API_KEY";
    }
}
