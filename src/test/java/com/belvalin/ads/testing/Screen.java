package com.belvalin.ads.testing;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.testing.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test support for the ads, analytics and deep-link tests: what a screen shows (its texts, a list
 * row by title, the news list the current channel page holds) and what the server stand-in
 * received, asked over HTTP.
 */
public final class Screen {
    private Screen() {
    }

    /** The row of a list under the view that shows the given text, or null. */
    public static View row(View view, String title) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHarness.texts(list.getChildAt(i)).contains("[" + title + "]")) return list.getChildAt(i);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view under the given one that shows the text, or null. */
    public static View viewShowing(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewShowing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The news list of the channel page on screen (the first shown news list fragment), or null. */
    public static NewsListAdapter newsList(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof NewsListView && f.getUserVisibleHint() && ((NewsListView) f).getAdapter() != null) {
                return ((NewsListView) f).getAdapter();
            }
            NewsListAdapter inner = newsList(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** The event logs the server has received so far (GET apps/logs). */
    public static JSONArray receivedLogs(String baseUrl) {
        try {
            return new JSONObject(AppHarness.http("GET", baseUrl + "/v1/apps/logs/", null, null)).getJSONArray("logs");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many received logs have every given key/value pair (key1, value1, key2, value2...). */
    public static int countLogs(String baseUrl, String... pairs) {
        JSONArray logs = receivedLogs(baseUrl);
        int count = 0;
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.optJSONObject(i);
            boolean all = log != null;
            for (int p = 0; all && p + 1 < pairs.length; p += 2) {
                all = pairs[p + 1].equals(log.optString(pairs[p], null));
            }
            if (all) count++;
        }
        return count;
    }
}
