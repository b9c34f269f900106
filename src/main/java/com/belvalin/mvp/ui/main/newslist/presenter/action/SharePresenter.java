/*
 * Builds and launches Android share intents for news items, images and the app itself, and records
 * share analytics. Article text comes from prepareShareText, which fills a configured template or
 * falls back to string resources. The public share methods wrap that text in a send intent via
 * createShareIntent or buildShareIntent and hand it to startShareIntent. startShareIntent pins the
 * target package, starts the activity and then logs the Flurry event, the countLukey counter and
 * ActionLogSender. When the target package is not enabled, shareToPackage and shareImageToPackage
 * call StoreRater.rateApp for it instead of sharing. showCustomShareDialog lets the system share
 * dialog pick the app instead and logs a bottom-bar share.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.belvalin.SdkCore;
import com.belvalin.analytics.tracking.PendingEventCounter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.config.PromotionConfig;
import com.belvalin.config.TipsShareConfig;
import com.belvalin.dialog.share.SystemShareDialog;
import com.belvalin.language.LanguageManager;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.StatisticsApi;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.share.ShareUris;
import com.belvalin.utils.store.StoreRater;
import com.belvalin.utils.toast.ToastUtils;
import com.simple.mvp.BaseView;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class SharePresenter extends BasePresenter<BaseView> {

    private static StatisticsApi statisticsService = ApiFactory.createStatisticsApi();


    private Intent buildShareIntent(File image, String shareContent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With a content uri for the image, the intent becomes an image share with the text also
        // in sms_body. Without one it falls back to plain text, and EXTRA_TEXT is set either way.
        Uri shareUri = ShareUris.getShareUri(SdkCore.getAppContext(), image, intent);
        if (shareUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            intent.setType("image/*");
            intent.putExtra("sms_body", shareContent);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        return intent;
    }

    private NewsReadRecord buildReadRecord(NewsItem item) {
        NewsReadRecord readRecord = new NewsReadRecord();
        readRecord.newsId = item.newsId;
        readRecord.source = item.tagJson;
        if (item.getDisplayType() == 6) {
            // Only display type 6 gets a duration, and it is the current epoch time in
            // milliseconds, the same value as System.currentTimeMillis().
            readRecord.duration = new Timestamp(System.currentTimeMillis()).getTime();
        }
        return readRecord;
    }

    private static String getShareTitle(Context context, NewsItem newsItem) {
        if (newsItem == null) {
            return "";
        }
        // Funny items use the fixed GIF title when a context is available, and a null item yields
        // an empty title.
        if (newsItem.isFunny() && context != null) {
            return context.getResources().getString(R.string.share_gif_default_title);
        }
        return newsItem.title;
    }

    private void shareToPackage(NewsItem newsItem, String packageName, Uri shareUri) {
        if (!DeviceInfo.isPackageEnabled(getContext(), packageName)) {
            StoreRater.rateApp(getContext(), packageName);
            return;
        }
        // Only the com.whatsapp package gets the timestamp variant of the share text.
        boolean isWhatsapp = "com.whatsapp".equals(packageName);
        shareTo(getShareTitle(getContext(), newsItem), prepareShareText(newsItem, isWhatsapp), packageName, shareUri);
    }

    private void shareImageToPackage(File image, String text, String packageName) {
        if (!DeviceInfo.isPackageEnabled(getContext(), packageName)) {
            StoreRater.rateApp(getContext(), packageName);
            return;
        }
        Intent shareIntent = buildShareIntent(image, text);
        startShareIntent(packageName, shareIntent);
    }

    private void startShareIntent(String packageName, Intent intent) {
        intent.setPackage(packageName);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // A missing target activity only shows a toast. The analytics below still run, so a
            // failed launch is counted like a successful one.
            ToastUtils.showShortToast(getContext(), "Can't find share component to share");
        }
        // Packages other than com.twitter.android and com.whatsapp are logged with a null
        // platform.
        String uid = null;
        if (packageName.equalsIgnoreCase("com.twitter.android")) {
            uid = "twitter";
        } else if (packageName.equalsIgnoreCase("com.whatsapp")) {
            uid = "whatsapp";
        }
        flurryEvent(uid);
        PendingEventCounter.getInstance().countLukey();
        ActionLogSender.send(getContext(), LanguageManager.getInstance().getLanguage(getContext()));
    }

    private void reportBottomBarShare(NewsItem newsItem) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "bottomBar");
        params.put("platform", "system");
        FlurryAgent.logEvent("Share", params);

        // The same share is also sent at once to LogManager as a share event with the bottomBar
        // type and system platform.
        LogManager.getInstance().logNow(EventFactory.shareEvent(newsItem.newsId, "bottomBar", "system"));
    }

    public void flurryEvent(String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "articleEnd");
        params.put("platform", uid);
        FlurryAgent.logEvent("Share", params);
    }

    public String prepareShareText(NewsItem newsItem) {
        return prepareShareText(newsItem, false);
    }

    public String prepareShareText(NewsItem newsItem, boolean addTimestamp) {
        StringBuilder buffer = new StringBuilder();
        String tips;
        // A non-empty channelId is used as the article link. With no configured template, the text
        // is the default tips string, a space and the link. Otherwise the template's placeholders
        // are replaced, so "{{title}} {{url}}" with title "A" and channelId "u" gives "A u". Items
        // without a channelId get the configured app tips or the default app tips string.
        if (!TextUtils.isEmpty(newsItem.channelId)) {
            // addTimestamp is only forwarded to the config lookup, while the {{timeStamp}}
            // placeholder is replaced in every template.
            String pomotionTips = TipsShareConfig.getInstance().getShareArticleTips(addTimestamp);
            if (TextUtils.isEmpty(pomotionTips)) {
                buffer.append(getString(R.string.share_article_tips)).append(" ");
                tips = newsItem.channelId;
            } else {
                tips = pomotionTips.replace("{{title}}", newsItem.title)
                        .replace("{{url}}", newsItem.channelId)
                        .replace("{{pcode}}", PromotionConfig.getPromotionCode())
                        .replace("{{timeStamp}}", String.valueOf(new Timestamp(System.currentTimeMillis()).getTime()));
            }
        } else {
            String appTips = TipsShareConfig.getInstance().getShareAppTips();
            tips = TextUtils.isEmpty(appTips) ? getString(R.string.share_app_tips) : appTips;
        }
        buffer.append(tips);
        return buffer.toString();
    }

    public void sendShareStatistics(NewsItem newsItem) {
        statisticsService.reportShare(buildReadRecord(newsItem));
    }

    public void showCustomShareDialog(final NewsItem newsItem) {
        Intent shareIntent = createShareIntent(getShareTitle(getContext(), newsItem),
                prepareShareText(newsItem), null);
        // No image is attached, so the dialog starts from a plain text intent; setFlags replaces
        // any flags already on it with FLAG_ACTIVITY_NEW_TASK.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SystemShareDialog shareDialog = new SystemShareDialog(getContext());
        shareDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap on a listed app counts the share and logs it as a bottom-bar share through
                // the system platform.
                PendingEventCounter.getInstance().countLukey();
                reportBottomBarShare(newsItem);
                ActionLogSender.send(getContext(), LanguageManager.getInstance().getLanguage(getContext()));
            }
        });
        shareDialog.setOnAppChosenListener(new SystemShareDialog.OnAppChosenListener() {
            @Override
            public void onAppChosen(String packageName, Intent intent) {
                // For com.whatsapp, both text extras on the intent handed to the listener are
                // replaced with the timestamp variant.
                if ("com.whatsapp".equals(packageName) && intent != null) {
                    String text = prepareShareText(newsItem, true);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra("sms_body", text);
                }
            }
        });
        shareDialog.setShareIntent(shareIntent);
        shareDialog.show();
    }

    public static Intent createShareIntent(String title, String content, Uri image) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra("sms_body", content);
        if (image != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, image);
            shareIntent.setType("image/*");
        }
        return shareIntent;
    }

    public static Intent createShareAppIntent(File image, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, "BelvaLin");
        intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        intent.putExtra(Intent.EXTRA_TEXT, "BelvaLin");
        // The given extras are merged after the fixed ones, so matching keys such as EXTRA_TEXT
        // are overwritten. The type stays text/plain even when an image stream is added.
        intent.putExtras(extras);
        if (image != null) {
            Uri shareUri = ShareUris.getShareUri(SdkCore.getAppContext(), image, intent);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        }
        return intent;
    }

    /**
     * Share the given title and text to specified package.
     *
     * @param title       share title
     * @param content     share text
     * @param packageName package name of application receiving the share
     */
    public void shareTo(String title, String content, String packageName) {
        // No stream is attached, so the intent goes out as plain text.
        shareTo(title, content, packageName, null);
    }

    public void shareTo(String title, String content, String packageName, Uri shareUri) {
        startShareIntent(packageName, createShareIntent(title, content, shareUri));
    }

    public void shareApp(String packageName, File image, Bundle extras) {
        startShareIntent(packageName, createShareAppIntent(image, extras));
    }

    public void shareToTwitter(NewsItem newsItem) {
        // Shares to com.twitter.android carry no image and use the article text without the
        // timestamp variant.
        shareToPackage(newsItem, "com.twitter.android", null);
    }

    /**
     * Share current article to whatsapp.
     *
     * @param newsItem news item
     */
    public void shareToWhatsApp(NewsItem newsItem, Uri shareUri) {
        shareToPackage(newsItem, "com.whatsapp", shareUri);
    }

    public void shareImageToWhatsapp(File image, String text) {
        shareImageToPackage(image, text, "com.whatsapp");
    }

    public static boolean isGpInstalled() {
        // Delegates to DeviceInfo.isPackageEnabled for com.android.vending, using the application
        // instance rather than getContext().
        return DeviceInfo.isPackageEnabled(BelvaLinApp.getInstance(), "com.android.vending");
    }
}
