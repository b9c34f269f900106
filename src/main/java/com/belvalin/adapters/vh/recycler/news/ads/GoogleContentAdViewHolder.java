/*
 * Binds a Google content native ad into a list row in the same order as the app-install holder. It
 * registers the icon as the logo view and passes the action label untrimmed.
 */
package com.belvalin.adapters.vh.recycler.news.ads;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

public class GoogleContentAdViewHolder extends GoogleAdViewHolder {

	public GoogleContentAdViewHolder(View itemView) {
		super(itemView);
    }

	@Override
	public void bind(int position, final NewsItem item) {
		if (item != null&&item.detail != null) {
            if (titleView == null) {
                onBindExtra(item);
            }

			bindContentAdView(item) ;


			bindTitleAndDesc(item.detail.adTitle, item.detail.adBody);
			preloadImage(item.detail.adIconUrl);
			bindExtraText(item.detail.adLink);
			// A null action counts as empty to TextUtils.isEmpty, so the button becomes INVISIBLE
			// rather than GONE.
			bindCallToAction(item.detail.adAction);

		}
	}

	private void bindContentAdView(NewsItem item) {
		// Registration happens only when the container is the SDK's content ad view; otherwise
		// only the text is filled.
		if (adContainer != null && adContainer instanceof com.google.android.gms.ads.formats.NativeContentAdView) {
			com.google.android.gms.ads.formats.NativeContentAdView contentAdView = (com.google.android.gms.ads.formats.NativeContentAdView) adContainer;
			contentAdView.setHeadlineView(titleView);
			if (mediaView != null) {
				contentAdView.setMediaView(mediaView);
			} else {
				View bodyView = findViewOrNull(R.id.news_detail_ad_layout);
				if (bodyView != null) {
					contentAdView.setBodyView(bodyView);
				}
			}
			contentAdView.setLogoView(iconImageView);
			contentAdView.setCallToActionView(actionTextView);

			contentAdView.setNativeAd((NativeAd)item.detail.source);
	        contentAdView.setPadding(0, 0, 0, 0);
	    }
	}
}
