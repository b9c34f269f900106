/*
 * Google app-install ad row for media-style items: after the inherited binding, the media view is
 * resized for media-style items.
 */
package com.belvalin.adapters.vh.recycler.news.ads;

import android.view.View;
import android.widget.TextView;

import com.belvalin.ad.style.NewsAdStyle;
import com.belvalin.beans.NewsItem;

public class AppInstallMediaAdViewHolder extends GoogleAppInstallAdViewHolder {

	public AppInstallMediaAdViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(int position, NewsItem item) {
		super.bind(position, item);

		if (NewsAdStyle.isMediaStyle(item)) {
			isOfflineRecommended(item);
		}
	}

	/**
	 * Empty, so no line adjustment is applied to the title and description.
	 */
	@Override
	protected void adjustLines(TextView titleView, TextView descView) {
	}
}
