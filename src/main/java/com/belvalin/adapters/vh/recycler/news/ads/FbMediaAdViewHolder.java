/*
 * Shows a Facebook native ad with a large media view in a news list row. The constructor finds the
 * media view once, and the inherited bind then calls bindIcon. bindIcon sizes that view from the
 * ad's cover image, turns autoplay off, sets a click listener that also flags the bound news
 * item's extras with click_ad, and attaches the ad to the view. The inherited bind sets a listener
 * of its own on the same ad after bindIcon returns.
 */
package com.belvalin.adapters.vh.recycler.news.ads;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class FbMediaAdViewHolder extends NewsAdViewHolder {

    private MediaView mediaView;
    private LinearLayout.LayoutParams layoutParams;

    public FbMediaAdViewHolder(View itemView) {
        super(itemView);
        itemView.setVisibility(View.VISIBLE);
        mediaView = (MediaView) findViewOrNull(R.id.news_mediaview);
    }

    @Override
    protected void adjustLines(TextView titleView, TextView descView) {
    }

    // Fits the media view to the screen width, keeping the image ratio but at most a third of the screen height
    private void resizeMediaView(NativeAd nativeAd) {
        NativeAd.Image image = nativeAd.getAdCoverImage() ;

        int imageWidth;
        int imageHeight;
        if (image != null) {
            imageWidth = image.getWidth() ;
            imageHeight = image.getHeight() ;
        } else {
            // Without a cover image, the screen width and a fixed 300 give the ratio.
            imageWidth = DeviceInfo.getScreenWidth(getContext());
            imageHeight = 300;
        }


        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels - DeviceInfo.dpToPx(getContext(), 30.0F);

        int maxHeight = metrics.heightPixels/3;

        layoutParams = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
        layoutParams.width = width;
        // Example: a 1080x1920 screen at density 3 gives width 1080 - 90 = 990. A 1200x627 cover
        // gives 990 * 627 / 1200 = 517, under the cap of 640. With no cover, 990 * 300 / 1080 =
        // 275.
        int height = width * imageHeight / imageWidth;
        if (height > maxHeight) {
            height = maxHeight;
        }
        layoutParams.height = height;
        mediaView.setLayoutParams(layoutParams);
    }


    @Override
    protected void bindIcon(final NativeAdItem adItem) {
    	super.bindIcon(adItem);
    	
        final NativeAd nativeAd = (NativeAd) adItem.source;
        resizeMediaView(nativeAd);
        
        nativeAd.setMediaViewAutoplay(false);

        nativeAd.setAdListener(new FbAdClickListener() {
			
			@Override
			public void onAdClicked(Ad ad) {
				super.onAdClicked(ad);
				BaseAdLoader.sendAdClickLog("fb", adItem.adSponsor);
				if (newsItem != null) {
					newsItem.extras.putBoolean("click_ad", true);
				}
			}
		});
        mediaView.setNativeAd(nativeAd);
        itemView.setTag(nativeAd);
    	
    }
}
