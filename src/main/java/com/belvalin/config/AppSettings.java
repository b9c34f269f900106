/*
 * Keeps app-wide user settings and launch markers in the "config" SharedPreferences file, which
 * DeviceUserStore also writes, so their keys must not clash. Most setters write with apply and
 * most getters read straight from the file. Font size and image size are cached in static fields,
 * and newAppInstalled lives only in memory. checkVersion runs the upgrade path: VersionUpdater
 * compares stored and current version numbers, runs one-off migrations, may call the auto-update
 * API through requestUpdate, and then stores the current version for the next comparison.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.api.ApiFactory;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.cache.news.PreloadNewsCache;
import com.belvalin.net.ApiError;
import com.belvalin.session.UserSession;
import com.simple.database.dao.async.AsyncDao;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.NumberUtils;

public final class AppSettings {

    /**
     * -1 means the value has not been read yet; getFontSize then loads the stored value, which
     * defaults to 1.
     */
    private static int fontSize = -1;

    private static int imageSize = -1;

    private static AppSettings instance = new AppSettings();

    private VersionUpdater versionUpdater = new VersionUpdater();

    /**
     * Set to true by VersionUpdater when the version rose, and by setNewAppInstalled. It is never
     * saved, so it starts as false in each new process.
     */
    private boolean newAppInstalled = false;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public void setFontSize(int size) {
        getPrefs().edit().putInt("font_size", size).apply();
        fontSize = size;
    }

    public void checkVersion(Context context) {
        versionUpdater.checkVersion(context);
    }

    public void setFirstTimeInDetail(String postId) {
        getPrefs().edit().putString("first_time_in_detail", postId).apply();
    }

    public void setRememberNet(boolean networkState) {
        getPrefs().edit().putBoolean("is_remember_net", networkState).apply();
    }

    public void setImageSize(int size) {
        imageSize = size;
        getPrefs().edit().putInt("image_size", size).apply();
    }

    public void setUpdateChannel(String updateChannel) {
        getPrefs().edit().putString("update_channel", updateChannel).apply();
    }

    public void setFirstEnterSetting(boolean isFirstEnter) {
        getPrefs().edit().putBoolean("isFirstEnterSetting", isFirstEnter).apply();
    }

    /**
     * Night mode is stored as an int. Only the value 1 counts as on; the default 0 is off.
     */
    public boolean isNightMode() {
        return getPrefs().getInt("mode", 0) == 1;
    }

    public int getFontSize() {
        if (fontSize == -1) {
            fontSize = getPrefs().getInt("font_size", 1);
        }
        return fontSize;
    }

    public void setOfflineNewsgroup(int value) {
        getPrefs().edit().putInt("offline_newsgroup", value).apply();
    }

    public void setChoosedCate(boolean choosed) {
        getPrefs().edit().putBoolean("choosed_cate", choosed).apply();
    }

    public int getImageSize() {
        if (imageSize == -1) {
            imageSize = getPrefs().getInt("image_size", 1);
        }
        return imageSize;
    }

    public void setNewAppInstalled(boolean isNewAppInstalled) {
        this.newAppInstalled = isNewAppInstalled;
    }

    public void setCateActShow(boolean show) {
        getPrefs().edit().putBoolean("cate-act-show", show).apply();
    }

    public boolean isLargeImage() {
        return getImageSize() == 2;
    }

    public boolean isRememberNet() {
        return getPrefs().getBoolean("is_remember_net", false);
    }

    public boolean isNotifyOpen() {
        return getPrefs().getBoolean("open.notify.states", true);
    }

    public boolean isShowScreenNews() {
        return getPrefs().getBoolean("show_screen_news", true);
    }

    public String getFirstTimeInDetail() {
        return getPrefs().getString("first_time_in_detail", "");
    }

    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void setLaunched() {
        getPrefs().edit().putBoolean("launched", true).apply();
    }

    public boolean isLaunched() {
        return getPrefs().getBoolean("launched", false);
    }

    public void markNotFirstInstall() {
        getPrefs().edit().putBoolean("first-install", false).apply();
    }

    public boolean isFirstInstall() {
        return getPrefs().getBoolean("first-install", true);
    }

    /**
     * Defaults to true when never written, so a fresh install reports this as done until
     * setFirstEnterSetting(false) is called.
     */
    public boolean isFirstEnterSettingDone() {
        return getPrefs().getBoolean("isFirstEnterSetting", true);
    }

    /**
     * Each call adds one to the stored count. isOfflineShowOnce is true only while the count is
     * exactly 1, so it turns false after the second call.
     */
    public void incrementOfflineShowTime() {
        int time = getPrefs().getInt("offline_show_time", 0) + 1;
        getPrefs().edit().putInt("offline_show_time", time).apply();
    }

    public boolean isOfflineShowOnce() {
        return getPrefs().getInt("offline_show_time", 0) == 1;
    }

    public boolean isNewAppInstalled() {
        return newAppInstalled;
    }

    public boolean isCateActShow() {
        return getPrefs().getBoolean("cate-act-show", false);
    }

    public String getUpdateChannel() {
        return getPrefs().getString("update_channel", "");
    }

    public boolean isUpdateDone() {
        return getPrefs().getBoolean("update_done", false);
    }

    public int getOfflineNewsgroup() {
        return getPrefs().getInt("offline_newsgroup", 0);
    }

    class VersionUpdater {

        void checkVersion(Context context) {
            // The stored values default to "1" and "1.0" before the first run; the current values
            // come from the installed package.
            final int lastV = NumberUtils.parseVersionCode(getPrefs().getString("last_version_code", "1"));
            final int lastNameV = NumberUtils.parseVersionCode(getPrefs().getString("last_version_name", "1.0"));
            final int currentV = NumberUtils.parseVersionCode(DeviceInfo.getAppVersionCode(context));
            final int currentNameV = NumberUtils.parseVersionCode(DeviceInfo.getAppVersionName(context));
            // A rise in either the code or the name counts as an upgrade. Example: with stored
            // code 120 and current code 150, choosed_cate is reset and newAppInstalled becomes
            // true. For a logged-in session setResetFbLogin(true) runs, because 120 > 1 and 150 >=
            // 134. There is no promotion guide, since 120 is not below 114. Video data is cleared,
            // since 120 lies between 1 and 140.
            if (lastV < currentV || lastNameV < currentNameV) {
                setChoosedCate(false);
                newAppInstalled = true;
                handleVersionUpdate(lastV, currentV);
                // Whenever the previous code is below 114, the promotion guide flag is set from
                // newAppInstalled, which is true at this point.
                if (lastV < 1 || lastV < 114) {
                    PromotionConfig.setShouldShowPromGuide(newAppInstalled);
                }
                clearVideoData(lastV);
            } else {
                // Without an upgrade the update channel is cleared, so the request below is
                // skipped. A request is therefore sent only after a version rise with a stored
                // channel.
                setUpdateChannel("");
            }
            final String currentV2 = String.valueOf(currentV);
            final String currentNameV2 = String.valueOf(currentNameV);
            if (!TextUtils.isEmpty(getUpdateChannel()) && (newAppInstalled || isUpdateDone())) {
                requestUpdate(getUpdateChannel(), currentNameV2, currentV2);
            }
            DebugLog.logError("", "### isNewAppInstalled " + newAppInstalled);
            // These are saved last, so the next checkVersion compares against this run's version
            // and the upgrade path runs once per version rise.
            getPrefs().edit().putString("last_version_code", currentV2).apply();
            getPrefs().edit().putString("last_version_name", currentNameV2).apply();
        }

        private void handleVersionUpdate(int lastV, int currentV) {
            try {
                // Runs only for a previous code above 1, a current code of at least 134 and a
                // logged-in session. Any exception is printed and swallowed, so the rest of
                // checkVersion continues.
                if (lastV > 1 && currentV >= 134 && UserSession.getInstance().isLoggedIn()) {
                    UserConfig.getInstance().setResetFbLogin(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestUpdate(String updateChannel, String versionName, String versionCode) {
        ApiFactory
                .createAutoUpdateApi()
                .update(updateChannel, versionName, Integer.parseInt(versionCode), new BooleanCallback() {
                    @Override
                    public void onResult(ApiError error, Boolean updated) {
                        // Success means no error and a true result: the channel is cleared and
                        // update_done is reset to false. Any other outcome marks update_done as
                        // true.
                        if (error == null && updated != null && updated) {
                            setUpdateChannel("");
                            setUpdateDone(false);
                        } else {
                            setUpdateDone(true);
                        }
                    }
                });
    }

    private void clearVideoData(int lastV) {
        // Runs only for previous codes 2 through 139. It deletes video-category rows from the news
        // repository and the preload cache, and empties the whole item store.
        if (1 < lastV && lastV < 140) {
            NewsRepository.create().delete("category=?", new String[]{"video"});
            NewsItemStore.getInstance().deleteAll();
            AsyncDao.create(PreloadNewsCache.class).delete("category=?", new String[]{"video"});
        }
    }

    private void setUpdateDone(boolean isDone) {
        getPrefs().edit().putBoolean("update_done", isDone).apply();
    }

    public void setNetWorkEvent() {
        getPrefs().edit().putBoolean("net-work-event", true).apply();
    }

    public boolean isNetWorkEvent() {
        return getPrefs().getBoolean("net-work-event", false);
    }
}
