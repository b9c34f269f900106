/*
 * Runs HTTP downloads in the background: doInBackground opens a connection to url, lets subclasses
 * adjust it through configureConnection, and hands the response body to the subclass's
 * parseResponse on status 200. Any other status, or an IOException, ends the task with a null
 * result. The connection and stream are released in finally on every path.
 */
package com.dalriro.download;

import android.os.AsyncTask;
import android.util.Log;

import com.dalriro.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class DownloadTask<Params, Progress, R> extends AsyncTask<Params, Progress, R> {
    protected String url = "";
    // 连接超时时间毫秒数
    protected int timeout = 60 * 1000;
    protected int contentLength;

    public DownloadTask(String url) {
        this.url = url;
    }

    // 子类可在此对连接进行额外配置
    protected void configureConnection(HttpURLConnection conn) {
    }

    protected HttpURLConnection openConnection() throws IOException {
        URL URL = new URL(url);
        final HttpURLConnection conn = (HttpURLConnection) URL.openConnection();
        conn.setDoInput(true);
        conn.setConnectTimeout(timeout);
        return conn;
    }

    protected abstract R parseResponse(InputStream is);

    protected void reportError(InputStream is) throws IOException {
        final String responseBody = StreamUtils.readString(is);
        Log.e("", " download 请求失败 : " + responseBody);
    }

    @Override
    protected R doInBackground(Params... params) {
        HttpURLConnection conn = null;
        InputStream is = null;
        R result = null;
        try {
            // 发送请求
            conn = openConnection();
            configureConnection(conn);
            // The first call sends the request; the second call below reads the status
            // HttpURLConnection has already stored.
            conn.getResponseCode();
            // Read from the Content-Length header before the body; HttpURLConnection gives -1 when
            // the header is absent.
            contentLength = conn.getContentLength();
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
                reportError(is);
                // The early return still passes through finally, so the error stream is closed.
                return result;
            }
            result = parseResponse(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            StreamUtils.close(is);
        }
        return result;
    }
}
