package com.belvalin.mvp.ui.newsdetail.utils;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.beans.NewsItem;

import de.greenrobot.event.EventBus;

public class NewsItemBus {

	/**
	 * Prefers the item held on the EventBus, which avoids parceling; it is taken off the bus, so
	 * a screen opened later from elsewhere (a push) gets its own. Otherwise it falls back to the
	 * "news" extra and returns null when neither exists.
	 */
	public static NewsItem getNewsItemFromIntent(Intent intent) {
		ArticleHolder holder = EventBus.getDefault().removeStickyEvent(ArticleHolder.class);
		NewsItem news = holder == null ? null : holder.article;
		if (news != null) {
			return news;
		}
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("news")) {
			// Without NewsItem's class loader the Bundle cannot unmarshal the parcelable.
			extras.setClassLoader(NewsItem.class.getClassLoader());
			news = extras.getParcelable("news");
		}
		return news;
	}

	public static void postNewsItemEvent(NewsItem item) {
		EventBus.getDefault().postSticky(ArticleHolder.of(item));
	}
}
