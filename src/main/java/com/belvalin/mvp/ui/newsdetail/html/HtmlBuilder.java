/*
 * Builds the whole HTML document that the detail WebView loads. The head holds the viewport
 * settings and one stylesheet. The body has an empty header and article, followed by scripts. An
 * inline script declares OS, CONFIG, hasData and the news item's JSON as data, before the bridge
 * script and the main script load. The stylesheet and main script are taken from a cached download
 * when DynamicConfig gives a URL and the file for it exists; otherwise they come from the bundled
 * assets. ResourceDownloadTask is used only to locate the cached path; nothing is downloaded here.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.DynamicConfig;
import com.belvalin.language.LanguageManager;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FontSizeManager;
import com.dalriro.cache.VideoCacheManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class HtmlBuilder {

    public static String buildHtml(NewsItem newsItem) {
        String sourceName = newsItem.getSourceName();
        // Only an initial size hint; the builder grows as needed, so a short source name does not
        // limit the page.
        int capacity = TextUtils.isEmpty(sourceName) ? 100 : sourceName.length();
        StringBuilder html = new StringBuilder(capacity);
        return html
                .append("<!DOCTYPE html>")
                .append("\n")
                .append("<html>")
                .append("\n")
                .append(buildHead())
                .append(buildBody(newsItem))
                .append("</html>")
                .append("\n")
                .toString();
    }

    private static StringBuilder buildHead() {
        StringBuilder head = new StringBuilder()
                .append("<head>")
                .append("\n")
                .append("<title>")
                .append("</title>")
                .append("\n")
                .append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">")
                .append("\n")
                .append("<meta name=\"viewport\" content=\"width=device-width,")
                .append("initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">")
                .append("\n");

        String cssUrl = DynamicConfig.getInstance().getCssUrl();
        if (!TextUtils.isEmpty(cssUrl)) {
            // Type 2 maps the URL to a .css file under the stylesheets cache folder; only the path
            // is computed here.
            ResourceDownloadTask task = new ResourceDownloadTask(cssUrl, 2);
            File f = task.getFile();
            if (f != null && f.exists()) {
                head
                        .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///")
                        .append(f.getAbsolutePath())
                        .append("\">");
            } else {
                head
                        .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/stylesheets/main.css\">");
            }
        } else {
            head
                    .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/stylesheets/main.css\">");
        }
        return head
                .append("\n")
                .append("<link rel=\"icon\" href=\"data:;base64,=\">\n")
                .append("</head>")
                .append("\n");
    }

    private static StringBuilder buildScripts(NewsItem newsItem, boolean hasData) {
        StringBuilder scripts = new StringBuilder();
        scripts
                .append("<script type=\"text/javascript\">") // <script>
                .append("\n")
                .append("var OS = 'Android';")
                .append("\n");

        appendConfig(scripts, newsItem);

        scripts
                .append("var hasData = " + (hasData ? "true" : "false") + " ; ")
                .append("\n")
                .append("var data = ")
                .append(String.valueOf(getNewsJson(newsItem)))
                .append(" ;")
                .append("</script>")
                .append("\n");

        // The inline variables are declared first so that JSBridge.js and the main script can read
        // CONFIG and data when they load.
        appendMainScript(scripts);
        return scripts;
    }

    private static void appendMainScript(StringBuilder scripts) {
        String downloadUrl = DynamicConfig.getInstance().getJsUrl();
        // The bridge script always comes from the assets and always precedes the main script.
        scripts.append("<script type=\"text/javascript\" src=\"file:///android_asset/html/javascripts/JSBridge.js?v=1\"></script>");
        if (!TextUtils.isEmpty(downloadUrl)) {
            ResourceDownloadTask task = new ResourceDownloadTask(downloadUrl, 1);
            File f = task.getFile();
            if (f != null && f.exists()) {
                scripts.append("<script type=\"text/javascript\" src=\"file:///")
                        .append(f.getAbsolutePath())
                        .append("\"></script>");
                // Returning here skips the bundled main.js, so exactly one main script is
                // included.
                return;
            }
        }
        scripts.append("<script type=\"text/javascript\" src=\"file:///android_asset/html/javascripts/main.js\"></script>");
    }

    private static void appendConfig(StringBuilder scripts, NewsItem newsItem) {
        BelvaLinApp app = BelvaLinApp.getInstance();
        // The screen width in dp, less 32; for example, 1080 px at density 3 gives 360 dp, and 328
        // is stored.
        int screenWidth = DeviceInfo.pxToDp(app, DeviceInfo.getScreenWidth(app)) - 32;
        JSONObject configJson = new JSONObject();
        try {
            configJson
                    .put("imgLoadType", ImageLoadType.getLoadType())
                    .put("gifLoadType", ImageLoadType.getItemLoadType(newsItem))
                    .put("fontSize", FontSizeManager.getInstance().sizeName(AppSettings.getInstance().getFontSize()))
                    .put("hasYTClient", false)
                    .put("lang", LanguageManager.getInstance().getLanguage(app))
                    .put("networkAvailable", DeviceInfo.isNetworkAvailable(app) || (newsItem.isArticle() && !TextUtils.isEmpty(newsItem.getSourceName())))
                    .put("screenWidth", screenWidth)
                    .put("did", DeviceUserStore.getInstance().getDeviceIdForUpload())
                    .put("autoPlayVideo", DeviceInfo.isWifi(app));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scripts
                .append("var CONFIG = " + configJson.toString() + " ;")
                .append("\n");
    }

    private static StringBuilder buildBody(NewsItem newsItem) {
        StringBuilder body = new StringBuilder();

        body
                .append("<body id=\"ND-article\">")
                .append("\n")
                .append("<header>")
                .append("</header>")
                .append("\n")
                .append("<article>")
                .append("</article>")
                .append("\n")
                .append(buildScripts(newsItem, newsItem.isVideoOrJoke() || !TextUtils.isEmpty(newsItem.getSourceName())))
                .append("</body>");
        return body;
    }

    private static JSONObject getNewsJson(NewsItem newsItem) {
        // When isShowable() is true, the page gets an empty data object and an error line is
        // logged.
        if (newsItem.isShowable()) {
            Log.e("", "### belvalin: news raw json is empty");
            return new JSONObject();
        }
        // For these items, a video already cached under specialTag is added to the item as the
        // "local_video" file URL before the extras are read. This changes the passed item itself.
        if (newsItem.isFunny()) {
            VideoCacheManager manager = VideoCacheManager.getInstance(BelvaLinApp.getInstance());
            File file = manager.getCachedFile(newsItem.specialTag);
            if (file != null && file.exists()) {
                newsItem.putExtra("local_video", (Object) ("file://" + file.getAbsolutePath()));
            }
        }
        return newsItem.getExtraJson();
    }

}
