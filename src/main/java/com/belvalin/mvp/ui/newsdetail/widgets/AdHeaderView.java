/*
 * Shows one native ad for a news item inside this layout. bind passes the item's ad type and tag
 * to an AdDispatcher that the constructor builds. The dispatcher calls back onLoadNativeAd, where
 * an AdCreator turns the item into a view holder, and that holder's item view is added with the
 * stored margins. Subclasses swap the dispatcher and the creator through the two protected factory
 * methods. clear tears down the dispatcher, releases the Facebook or Google native ad objects held
 * by the item or the view, and empties the layout.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdBase;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belvalin.ad.cache.AdCache;
import com.belvalin.ad.dispatch.AdDispatcher;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.ad.AdCreator;
import com.belvalin.mvp.ui.newsdetail.ad.MediaAdCreator;
import com.belvalin.utils.DeviceInfo;

public class AdHeaderView extends LinearLayout implements AdLoadListener {

    private AdDispatcher adBinder;
    private AdCreator viewHolderFactory;
    private View adContentView;
    private NewsItem newsItem;
    int leftMargin;
    int rightMargin;
    int topMargin;
    int bottomMargin;

    public AdHeaderView(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // This overridable call runs during construction, so a subclass override sees its own
        // fields still unset.
        adBinder = createAdBinder(context);
        // Only the left and right margins default to 12 dp; top and bottom stay 0 until setMargin
        // changes them.
        leftMargin = rightMargin = DeviceInfo.dpToPx(getContext(), 12.0F);
    }

    /**
     * Only the two Google native ad view types are destroyed; other views are left alone, and any
     * exception from destroy is printed and swallowed.
     */
    public static void releaseNativeAdView(View adContentView) {
        if (adContentView instanceof NativeAppInstallAdView || adContentView instanceof NativeContentAdView) {
            try {
                ((NativeAdView) adContentView).destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseFacebookAd(Object adObject) {
        // Null and anything that is not a NativeAdBase are ignored.
        if (adObject == null || !(adObject instanceof NativeAdBase)) {
            return;
        }

        NativeAdBase fbNativeAd = (NativeAdBase) adObject;
        // Detaches the listener first, then unregisters the view, destroys the ad and finally
        // removes it from AdCache; a failure in any step skips the steps after it.
        try {
            fbNativeAd.setAdListener((AdListener) null);
            fbNativeAd.unregisterView();
            fbNativeAd.destroy();

            AdCache.destroyAd(adObject);

        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    protected AdDispatcher createAdBinder(Context context) {
        return AdDispatcher.createSecondary(context, this);
    }

    protected AdCreator createViewHolderFactory() {
        return new MediaAdCreator();
    }

    /**
     * The item is stored even when no ad is requested, so clear can still release its detail
     * source. A null item, or one with loadAd false, triggers no request.
     */
    public void bind(NewsItem newsItem) {
        this.newsItem = newsItem;
        if (this.newsItem == null || !this.newsItem.loadAd) {
            return;
        }
        adBinder.requestAd(this.newsItem.adType, this.newsItem.recTag);
    }

    /**
     * Order: dispatcher first, then the Facebook ad held as the item's detail source, then one
     * held as the ad view's tag, then Google native views, and last all children. Nulling detail
     * means a second clear skips that release.
     */
    public void clear() {
        if (adBinder != null) {
            adBinder.destroy();
        }

        if (newsItem != null && newsItem.detail != null) {

            releaseFacebookAd(newsItem.detail.source);
            newsItem.detail = null;
        }

        if (adContentView != null) {
            releaseFacebookAd(adContentView.getTag());
        }

        if (adContentView != null) {
            releaseNativeAdView(adContentView);
        }
        removeAllViews();
    }

    @Override
    public void onLoadNativeAd(NewsItem newsItem, BaseAdLoader baseAdLoader) {
        // A new creator is made on every callback; a null holder or a null item view leaves the
        // layout unchanged.
        viewHolderFactory = createViewHolderFactory();
        NewsViewHolder newsViewHolder = viewHolderFactory.createViewHolder(this, newsItem);
        if (newsViewHolder == null || newsViewHolder.itemView == null) {
            return;
        }

        adContentView = newsViewHolder.itemView;
        // The item view must already carry margin layout params. The stored margins are copied
        // onto them before the view is added, so setMargin only affects ads that load afterwards.
        MarginLayoutParams mlp = (MarginLayoutParams) adContentView.getLayoutParams();
        mlp.leftMargin = leftMargin;
        mlp.rightMargin = rightMargin;
        mlp.topMargin = topMargin;
        mlp.bottomMargin = bottomMargin;

        if (adContentView != null) {
            this.addView(adContentView);
        }
    }

    /**
     * The arguments go left, top, right, bottom, in pixels, because they are copied straight onto
     * the layout params.
     */
    public void setMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }
}
