package com.belvalin.log.host;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.analytics.LogListener;
import com.belvalin.api.BaseApi;
import com.belvalin.log.event.Event;
import com.belvalin.server.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a batch of events to the log url of the app config as {"logs":[...]}; once the server
 * has taken them the listener gets them (LogManager then deletes their stored rows). A failed
 * upload leaves them where they are.
 */
public class LogSender extends BaseApi {

    public LogSender(Context context) {
    }

    public void sendBatch(List<Event> logs, final LogListener listener) {
        final List<Event> sent = new ArrayList<>(logs);
        JSONArray array = new JSONArray();
        for (Event log : sent) {
            array.put(log.getData());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("logs", array);
        } catch (JSONException e) {
            return;
        }
        sendPost(Request.Method.POST, ConfigManager.getInstance().getConfig().getLogUrl(), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            listener.onLogs(sent);
                        }
                    }
                }, null);
    }
}
