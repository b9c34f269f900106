/*
 * Base for background tasks that send one HTTP request for a news item and turn the JSON reply
 * into a result type chosen by subclasses. doInBackground builds the URL through the overridable
 * buildUrl, which joins the article base URL with buildQueryParams. It then opens an
 * HttpURLConnection with auth and timeouts and passes a 200 body to parseResult. Any other reply
 * goes to handleError, which may call the onSessionExpired hook. Every failure path yields a null
 * result, which onPostExecute in subclasses receives.
 */
package com.belvalin.net.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.net.ApiError;
import com.belvalin.api.ArticleApi;
import com.belvalin.net.parser.ApiResultParser;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.StreamUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class NewsFetchTask<R> extends AsyncTask<NewsItem, Void, R> {
    /**
     * Pool size is the CPU count capped at four: 8 cores give 4 threads and 2 cores give 2. It is
     * static, so every subclass shares it when callers pass it to executeOnExecutor.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors(), 4));

    private static ApiResultParser errorResolver = new ApiResultParser();

    /**
     * Builds the query without a leading '?'. Optional parts are appended only when present, while
     * source, cate and imp are always written.
     */
    public static String buildQueryParams(NewsItem newsEntity) {
        StringBuilder query = new StringBuilder();
        query.append(ArticleApi.getCacheKey());
        String source = newsEntity.extras.getString("news_source");
        // A missing or empty source falls back to main.
        source = TextUtils.isEmpty(source) ? "main" : source;
        query.append("&source=").append(source);

        if (newsEntity.hasPublishTime()) {
            query.append("&subsrc=").append("preload");
        }
        if (!TextUtils.isEmpty(newsEntity.publisher)) {
            query.append("&refresh_id=").append(newsEntity.publisher);
        }
        if (!TextUtils.isEmpty(newsEntity.reason)) {
            // reason is appended as-is after '&', so it must already be in key=value form.
            query.append("&").append(newsEntity.reason);
        }
        // append action
        String action = newsEntity.extras.getString("action", "");
        if (!TextUtils.isEmpty(action)) {
            query.append("&action=").append(action);
        }

        // append rec_tag
        String recTag = newsEntity.recTag;
        // Spaces become underscores, so "top news" gives cate=top_news.
        recTag = !TextUtils.isEmpty(recTag) ? recTag.replace(" ", "_") : recTag;

        query.append("&cate=").append(recTag);

        // append imp
        int imp = 1;
        query.append("&imp=").append(imp);

        return query.toString();
    }

    /**
     * Only a non-empty error body whose parsed code is 20002 has an effect. It posts an
     * ArticleHolder event on the default EventBus, then calls onSessionExpired, still on the
     * background thread.
     */
    private void handleError(String errData, NewsItem entity) {
        ApiError apiError = errorResolver.convert(errData);
        if (!TextUtils.isEmpty(errData)) {
            if (apiError != null && apiError.code == 20002) {
                EventBus.getDefault().post(ArticleHolder.ofAt(entity, 11));
                this.onSessionExpired(entity);
            }
        }
    }

    /**
     * Hook for subclasses, called from doInBackground off the main thread; it does nothing by
     * default.
     */
    protected void onSessionExpired(NewsItem entity) {

    }

    protected abstract R parseResult(JSONObject json);

    @Override
    protected R doInBackground(NewsItem... params) {
        // Only the first item is used; a null item returns null without any network call.
        NewsItem entity = params[0];
        if (entity == null) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream stream = null;
        R result = null;
        // Any throwable, including malformed JSON or a parser failure, is caught and printed,
        // leaving result null.
        try {
            URL url = new URL(buildUrl(entity));
            conn = (HttpURLConnection) url.openConnection();
            configureConnection(conn);

            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
                String resData = StreamUtils.readString(stream);

                JSONObject resJson = new JSONObject(resData);
                result = this.parseResult(resJson);
            } else {
                // Non-200 replies read the error stream instead and always yield null.
                stream = conn.getErrorStream();
                String errData = StreamUtils.readString(stream);
                DebugLog.logError("", "err: " + errData);
                handleError(errData, params[0]);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection and stream are released even when reading or
            // parsing throws.
            if (conn != null) {
                conn.disconnect();
            }
            StreamUtils.closeQuietly(stream);
        }

        return result;
    }

    /**
     * Subclasses append to the returned string, so it must stay a complete URL that already has
     * its query.
     */
    protected String buildUrl(NewsItem item) {
        StringBuilder fullUrl = new StringBuilder();
        fullUrl.append(ArticleApi.getArticleBaseUrl(item));
        fullUrl.append("?").append(buildQueryParams(item));
        return fullUrl.toString();
    }

    private void configureConnection(HttpURLConnection conn) {
        conn.setRequestProperty("Content-Type", "application/json");
        String token = ArticleApi.getSecondaryCacheKey();
        // Without a token the Authorization header is left out entirely.
        if (!TextUtils.isEmpty(token)) {
            conn.setRequestProperty("Authorization", "HIN " + token);
        }
        // Connect and read share the same timeout.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
    }
}
