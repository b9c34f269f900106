package com.belvalin.net.parser;

import org.json.JSONObject;

/**
 * Reads the answer of a server call that returns no data: a JSON object without an err_code is a
 * success ({} or {"status":"ok"}), one with an err_code is a refusal.
 */
public class ApiClient {

    private static final ApiClient instance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    public Boolean isSuccess(JSONObject response) {
        return response != null && !response.has("err_code");
    }
}
