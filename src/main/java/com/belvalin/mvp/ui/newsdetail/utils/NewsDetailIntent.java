/*
 * Reads the Intent that opens a news detail screen into a NewsItem and remembers how the screen
 * was reached: push, notification, notification center or lock screen. parseIntent must run first,
 * because the report and logging methods read the newsItem, flags and push fields it sets. Those
 * methods then send click, open and read events to the app's analytics, Flurry and push services.
 * markNewsRead stores the item in a read list chosen by whether it came from a push.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.tracking.PendingEventCounter;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.channel.filter.OfflineChannelStore;
import com.belvalin.language.LanguageManager;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.tracking.ArticleEventLogger;
import com.belvalin.push.PushUtils;
import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.PushSdk;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.source.NewsSourceResolver;
import com.belvalin.utils.ChannelManager;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailIntent {

	NewsItem newsItem;
	Intent intent;
	private String pushId = "";
	private String pushNewsType = "gcm";
	public String pushSdk = "";
	private boolean fromPush;
	private boolean fromNotify;
	public boolean fromNotifyCenter;
	private boolean fromLockScreen;
	public Comment replyComment;
	public int listPos;
	public String source = "";


	/**
	 * Treats the push as coming through MiPushClient when PushUtils.getTitle(pushId) is non-empty:
	 * the click is reported there, and both the SDK label and the push type become "mi". Otherwise
	 * the label stays "gcm" and the given push type is kept. The pushNewsType change is local to
	 * this call.
	 */
	public static final void reportPushClick(Context context, NewsDetailPresenter newsDetailPresenter, String pushId, String pushNewsType, String articleId) {
		String sdk = "gcm";
		String miRegId = PushUtils.getTitle(pushId);
		if (!TextUtils.isEmpty(miRegId)) {
			sdk = "mi";
			com.xiaomi.mipush.sdk.MiPushClient.reportMessageClicked(context, miRegId);
			pushNewsType = "mi";
		}
		newsDetailPresenter.sendPushNewsId(pushId, pushNewsType, articleId, "click");
		LogManager.getInstance().logRandomDelayed(EventFactory.pushClickEvent(pushId, "article", sdk, articleId));
	}

	/**
	 * Source precedence is push, then notification, then NewsSourceResolver with the "news_source"
	 * extra, which defaults to "main". All extras are copied into the item, then the three typed
	 * extras are set with defaults (false, false, empty string) so they have values even when the
	 * Intent lacks them.
	 */
	private void applySourceAndExtras(NewsItem newsItem, Bundle extras) {
		if (fromPush) {
			source = "s_push";
		} else if (fromNotify) {
			source = "notification";
		} else {
			source = NewsSourceResolver.resolve(newsItem, extras.getString("news_source", "main"));
		}

		// Only the notification source logs the quick-read click events.
		if (source.equals("notification")) {
			FlurryAgent.logEvent("notify_news_detail");
			AnalyticsEvents.logQuickReadClick();
		}

		newsItem.extras.putAll(extras);
		newsItem.putBooleanExtra("from_mini_video", extras.getBoolean("from_mini_video", false));
		newsItem.putBooleanExtra("from_tab_video", extras.getBoolean("from_tab_video", false));
		newsItem.putStringExtra("user_group", extras.getString("user_group", ""));
		newsItem.setNewsSource(source);
	}

	public NewsItem parseIntent(Intent intent) {
		this.intent = intent;
		// Takes the item from the sticky EventBus event if one is held, otherwise from the "news"
		// extra.
		newsItem = NewsItemBus.getNewsItemFromIntent(intent);
		listPos = intent.getIntExtra("list_pos", 0);
		Bundle extras = intent.getExtras();
		if (extras != null && newsItem != null) {
			applySourceAndExtras(newsItem, extras);
			// fromPush comes from the item's isShown() rather than from an extra.
			fromPush = newsItem.isShown();
			fromNotify = extras.getBoolean("from_notify", false);
			fromNotifyCenter = extras.getBoolean("from_notify_center", false);
			fromLockScreen = extras.getBoolean("lock_screen_news", false);
			if (fromNotifyCenter) {
				replyComment = extras.getParcelable("reply_comment");
			}
			if (fromNotify) {
				QuickReadNotifier.getInstance().refresh("click_refresh");
			}
			if (fromPush) {
				// push_id and push_sdk have no default, so they become null when missing;
				// push_news_type falls back to "gcm".
				pushId = extras.getString("push_id");
				pushNewsType = extras.getString("push_news_type", "gcm");
				pushSdk = extras.getString("push_sdk");
				// Closes the notification dialog for notify_id, which is 0 when absent.
				NotificationDialogs.dismiss(intent.getIntExtra("notify_id", 0));
			}
		} else {
			// Without extras or an item, an empty NewsItem is returned and the source flags keep
			// their earlier values.
			newsItem = NewsItem.createEmpty();
		}
		return newsItem;
	}

	public void reportLockScreenClick() {
		if (!fromLockScreen) {
			return;
		}
		// Lock-screen clicks are logged only for items that have an id.
		if (newsItem == null || TextUtils.isEmpty(newsItem.newsId)) {
			return;
		}
		AnalyticsEvents.logNamedEvent("lock_scr_news_click");
		LogManager.getInstance().logNow(EventFactory.newsLockScreenEvent(newsItem.newsId, "click"));
	}

	public void reportPushOpen(Context context) {
		PendingEventCounter.getInstance().countJay();
		String language = LanguageManager.getInstance().getLanguage(context);
		ActionLogSender.sendOpenLog(context, language);
		ActionLogSender.sendChannelLog(context, language, ChannelManager.getInstance().getSelectedChannelId());
		// Compared case-insensitively with the enum constant's name, so "gcm" matches; an empty or
		// null pushSdk skips this log.
		if (!TextUtils.isEmpty(pushSdk) && pushSdk.equalsIgnoreCase(PushSdk.GCM.name())) {
			ActionLogSender.sendGcmLog(context, language);
		}
	}

	public void reportPushAndQr(Context context, NewsDetailPresenter newsDetailPresenter) {
		// Nothing is reported for an item without an id.
		if (newsItem == null || TextUtils.isEmpty(newsItem.newsId)) {
			return;
		}
		if (fromPush) {
			reportPushClick(context, newsDetailPresenter, pushId, pushNewsType, newsItem.newsId);
			if (intent.getBooleanExtra("pull_news", false)) {
				AnalyticsEvents.pullClick();
			} else {
				// A push counts as a popup when the resolved source contains "popup".
				AnalyticsEvents.pushClick(!TextUtils.isEmpty(source) && source.contains("popup"), pushId, pushSdk, newsItem.tagJson);
			}
			PendingPushManager.getInstance().clearMessage(pushId);
		}
		// pushNewsType only leaves its "gcm" default in parseIntent's push branch, so this fires
		// for pushes whose push_news_type is "qr".
		if (!TextUtils.isEmpty(pushNewsType) && pushNewsType.equals("qr")) {
			AnalyticsEvents.logNamedEvent("push_qr_click");
			LogManager.getInstance().logNow(EventFactory.pushQrEvent(newsItem.newsId, "click"));
		}
	}

	public void reportShown() {
		// parseIntent must have run, since newsItem is dereferenced without a check; the third
		// argument is the negation of starred.
		ArticleEventLogger.logReadArticle(newsItem.recTag, getSource(), !newsItem.starred);
		AnalyticsEvents.readArticle(newsItem, getSource());
	}

	public void logPushDetail(Context context) {
		if (fromPush) {
			Map<String, String> params = new HashMap<String, String>();
			String language = LanguageManager.getInstance().getLanguage(context);
			// The language falls back to "en" when LanguageManager gives none.
			params.put("language", TextUtils.isEmpty(language) ? "en" : language);
			FlurryAgent.logEvent("push_news_detail", params);
		}
	}

	public Bundle createSourceBundle() {
		Bundle extras = new Bundle();
		extras.putString("source", getSource());
		return extras;
	}

	public void markNewsRead(Context context) {
		if (fromPush) {
			// Pushed items go to a separate read-id list from items opened elsewhere.
			OfflineChannelStore.getInstance().addOfflineNews(context, newsItem, "push_news_readed_ids");
		} else {
			OfflineChannelStore.getInstance().addOfflineNews(context, newsItem, "news_readed_ids");
		}
	}

	public String getSource() {
		// An unset or empty source reads as "main", the same default applySourceAndExtras uses.
		return TextUtils.isEmpty(source) ? "main" : source;
	}

	public boolean isFromPush() {
		return fromPush;
	}
}
