/*
 * Turns an update response into a NewsItem card announcing a new app version, or null. convert
 * parses app_info with AppInfoParser. It returns null when UpdatePresenter finds no new version,
 * and also when UpdateApkManager starts a silent download instead. Otherwise it builds the card
 * from the "data" object and marks it as an update entry. The quick-read flag only changes the
 * source label sent to analytics, so set it before convert.
 */
package com.belvalin.net.parser;

import android.content.Context;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.NewsItem;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.res.R;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.UpdateApkManager;

import org.json.JSONObject;

public class UpdateNewsParser implements QuickReadParser {

    private static NewsItemParser newsItemParser = new NewsItemParser();
    AppInfoParser appInfoParser = new AppInfoParser();
    /**
     * Stays false until setQuickRead is called, and then the analytics source is "article_list".
     */
    private boolean quickRead = false;

    @Override
    public NewsItem convert(JSONObject newsList) {
        if (newsList == null) return null;

        JSONObject app = newsList.optJSONObject("app_info");
        AppInfo appInfo = appInfoParser.convert(app);
        Context context = BelvaLinApp.getInstance();
        if (UpdatePresenter.isNewVersion(context, appInfo)) {
            // The update is reported with "quickread" or "article_list" as its source.
            AnalyticsEvents.updateReceived(appInfo.version, quickRead ? "quickread" : "article_list");
            if (UpdateApkManager.getInstance().shouldDownloadSilently(appInfo)) {
                // After a silent download broadcast no card is returned, so nothing is shown in
                // the list.
                UpdateApkManager.getInstance().sendDownloadBroadcast(appInfo);
                return null;
            }

            NewsItem item = newsItemParser.convert(newsList.optJSONObject("data"));
            if (UpdateApkManager.getInstance().hasPendingApk(appInfo)) {
                // When an APK is already downloaded, the title becomes the description, a space
                // and the downloaded tip. A description of "Bug fixes" gives "Bug fixes " followed
                // by the tip text.
                String prefix = appInfo.description == null ? "" : appInfo.description + " ";
                item.title = prefix + BelvaLinApp.getInstance().getString(R.string.apk_downloaded_tip);
            }
            // These fixed values mark the item as the update card: type 17, tag "update", the app
            // name as url and a layout resource id as newsId.
            item.type = 17;
            item.tagJson = "update";
            item.url = context.getString(R.string.app_name);

            item.newsId = "" + R.id.news_content_layout;
            item.appInfo = appInfo;
            return item;
        }
        return null;
    }

    @Override
    public void setQuickRead(boolean quickRead) {
        this.quickRead = quickRead;
    }
}
