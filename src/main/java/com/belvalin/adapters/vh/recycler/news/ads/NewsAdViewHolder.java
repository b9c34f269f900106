/*
 * Binds a Facebook native ad into a news list row. The constructor looks up the action,
 * description and AdChoices views once. bind casts the item's detail source to the SDK ad and
 * fills the title, description, action and icon. It then sets a click listener, adds the AdChoices
 * view and registers the whole row with the ad. Subclasses change steps by overriding
 * bindTitleAndDesc, bindAction or bindIcon, and extend FbAdClickListener to log more on a click.
 */
package com.belvalin.adapters.vh.recycler.news.ads;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.belvalin.adapters.vh.recycler.news.image.NewsImageViewHolder;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.language.LanguageManager;
import com.belvalin.utils.DebugLog;
import com.belvalin.res.R;

public class NewsAdViewHolder extends NewsImageViewHolder {

    protected TextView actionTextView;
    protected TextView descTextView;
    private FrameLayout choicesContainer;

    private NewsItem newsItem2 ;
    public NewsAdViewHolder(View itemView) {
        super(itemView);
        itemView.setVisibility(View.VISIBLE);

        actionTextView = (TextView) findViewOrNull(R.id.news_ad_action_tv);
        descTextView = (TextView) findViewOrNull(R.id.news_ad_desc_tv);
        choicesContainer = (FrameLayout) findViewOrNull(R.id.news_ad_choices_container);
    }


    @Override
    public void bind(int position, final NewsItem item) {
        // Items without detail are skipped, so a recycled row keeps its old content.
        if (item != null && item.detail != null) {
            newsItem2 = item ;
            final NativeAd nativeAd = (NativeAd) item.detail.source;
            bindTitleAndDesc(item.detail);
            bindAction(item.detail);
            bindIcon(item.detail);

            // The listener captures item, so a click logs the sponsor of the ad bound in this
            // call.
            nativeAd.setAdListener(new FbAdClickListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);
                    BaseAdLoader.sendAdClickLog("fb", item.detail.adSponsor);
                }
            });

            addAdChoices(nativeAd);
            // The whole itemView, not only the action button, is handed to the SDK for the ad's
            // clicks.
            nativeAd.registerViewForInteraction(this.itemView);
        }
    }

    /**
     * Empty, so the list's click handler is not attached; clicks go to the ad SDK through the
     * registered view.
     */
    @Override
    public void setClickHandler(NewsItem item, ClickListener<NewsItem> clickHandler) {

    }

    protected void bindTitleAndDesc(NativeAdItem adItem) {
        titleView.setText(adItem.adTitle);
        if (descTextView != null) {
            descTextView.setText(adItem.adBody);
        }
        adjustLines(titleView, descTextView);
    }

    protected void bindAction(final NativeAdItem adItem) {
        if (actionTextView != null) {
            if (!TextUtils.isEmpty(adItem.adAction)) {
                actionTextView.setVisibility(View.VISIBLE);
                actionTextView.setText(adItem.adAction);
            } else {
                // INVISIBLE keeps the button's space in the layout.
                actionTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void bindIcon(NativeAdItem adItem) {
        // adLink is loaded as an image into the row's image view; an empty one leaves the view
        // unchanged.
        if (!TextUtils.isEmpty(adItem.adLink)) {
            loadImage(adItem.adLink, imageView);
        }
    }

    private void addAdChoices(NativeAd nativeAd) {
        if (choicesContainer != null) {
            // A recycled row still holds the previous ad's choices view.
            choicesContainer.removeAllViews();
            if (nativeAd != null) {
                AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
                choicesContainer.addView(adChoicesView);
            }
        }
    }

    /**
     * An inner class so it can reach getContext for the click log. Errors are only logged, and the
     * load and impression callbacks do nothing.
     */
    public class FbAdClickListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError error) {
            DebugLog.logError("FbAdClickListener","### Native ads onError : " + error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            DebugLog.logError("FbAdClickListener","### Native ads onAdClicked : " + ad.toString());
            // Each click sends an action log tagged with the current language and a Flurry
            // click_fb_ad event. Subclasses add their own logging after calling super.
            ActionLogSender.sendLog(getContext(), LanguageManager.getInstance().getLanguage(getContext()));
            FlurryAgent.logEvent("click_fb_ad");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
