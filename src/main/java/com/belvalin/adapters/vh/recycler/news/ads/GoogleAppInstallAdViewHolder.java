/*
 * Binds a Google app-install native ad into a list row. On the first call bind inflates the
 * layout. It then registers the headline, media or body, icon and call-to-action views with the
 * SDK's app-install view and gives it the ad. Last it fills in the text, icon and button.
 */
package com.belvalin.adapters.vh.recycler.news.ads;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

public class GoogleAppInstallAdViewHolder extends GoogleAdViewHolder {

	public GoogleAppInstallAdViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(int position, final NewsItem item) {
		if (item != null && item.detail != null) {
            // Later binds reuse the views found on the first pass.
            if (titleView == null) {
                onBindExtra(item);
            }

			bindAppInstallAdView(item) ;

			bindTitleAndDesc(item.detail.adTitle, item.detail.adBody);
			preloadImage(item.detail.adIconUrl);

			bindExtraText(item.detail.adLink);

			// adAction may be missing; the call-to-action button is hidden in that case.
			if (item.detail.adAction != null) {
				if (actionTextView != null) {
					actionTextView.setVisibility(View.VISIBLE);
				}
				bindCallToAction(item.detail.adAction.trim());
			} else if (actionTextView != null) {
				// GONE removes the button's space. A label that trims to empty is instead hidden
				// with INVISIBLE by bindCallToAction.
				actionTextView.setVisibility(View.GONE);
			}

		}
	}

	private void bindAppInstallAdView(NewsItem item) {
		// Only a container that is the SDK's app-install view is registered; any other container
		// skips ad registration.
		if (adContainer != null && adContainer instanceof com.google.android.gms.ads.formats.NativeAppInstallAdView) {
			com.google.android.gms.ads.formats.NativeAppInstallAdView appInstallAdView = (com.google.android.gms.ads.formats.NativeAppInstallAdView) adContainer;
			appInstallAdView.setHeadlineView(titleView);
			if (mediaView != null) {
				appInstallAdView.setMediaView(mediaView);
			} else {
				View bodyView = findViewOrNull(R.id.news_detail_ad_layout);
				if (bodyView != null) {
					appInstallAdView.setBodyView(bodyView);
				}
			}
			appInstallAdView.setIconView(iconImageView);
			appInstallAdView.setCallToActionView(actionTextView);

			appInstallAdView.setNativeAd((NativeAd)item.detail.source);
			appInstallAdView.setPadding(0, 0, 0, 0);
		}
	}
}
