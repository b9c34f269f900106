/*
 * An abstract presenter for one SDK placement. loadAd returns a cached ad when there is one;
 * otherwise it sets pendingLoad and calls the subclass's loadAdAsync. A loaded ad comes back
 * through presentNativeAd, which converts it with toAdInfo into a NewsItem, tags it with this
 * placement and an item type from getNewsTypes, passes it to the attached view, reports success to
 * the NativeAdListener and logs an impression. attach wires the application context and then calls
 * onAttached.
 */
package com.belvalin.ad.loader;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.ad.cache.AdCache;
import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.tracking.AppsFlyerTracker;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.mvp.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告加载器基类
 */
public abstract class BaseAdLoader<T> extends BasePresenter<AdLoadListener> {

    protected final AdPlacement placement;
    protected NativeAdListener listener;

    /**
     * isListItem is stored as autoLoad, which is the only gate loadPendingAd checks besides
     * pendingLoad.
     */
    public BaseAdLoader(AdPlacement config, boolean isListItem) {
        this.placement = config;
        this.autoLoad = isListItem;
    }

    public AdPlacement getPlacement() {
        return placement;
    }

    public void setNativeAdListener(NativeAdListener l) {
        this.listener = l;
    }


    /**
     * Returns a cached ad of the category when there is one. Otherwise it marks a request as
     * pending and starts a load, whose ad is presented when it arrives; null is returned then.
     */
    public Object loadAd(String category) {
        // The category is set first because both the cache lookup and setNewsTypeForAd read it.
        setCategory(category);
        Object cached = AdCache.takeAd(category, loadBigImage);
        if (cached != null) {
            return cached;
        }
        // Stays true until loadPendingAd clears it.
        pendingLoad = true;
        loadAdAsync();
        return null;
    }

    public abstract void loadAdAsync();

    /**
     * When the presenter is detached the ad is dropped and the listener is not called.
     */
    public void presentNativeAd(T ad) {
        if (!isAttached()) {
            return;
        }

        final int[] newsType = getNewsTypes();
        NewsItem newsItem = buildNewsItem(ad, newsType);

        if (getView() != null) {
            getView().onLoadNativeAd(newsItem, this);
        }

        // Success is reported through onAdLoaded before the impression is logged.
        notifyEnd();
        if (this.placement != null) {
            sendAdLog(this.placement.sdk, newsItem.detail);
        }
    }


    /**
     * detail.media points at this loader's placement, and NewsAdStyle later reads its style. The
     * id is made from the ad's hash, for example "no-id-12345".
     */
    protected NewsItem buildNewsItem(T ad, int... newsType) {
        NewsItem newsItem = NewsItem.createEmpty();
        newsItem.detail = toAdInfo(ad);
        if (newsItem.detail != null) {
            newsItem.detail.media = placement;
        }

        setNewsTypeForAd(newsItem, newsType);
        newsItem.newsId = "no-id-" + ad.hashCode();
        return newsItem;
    }

    protected abstract int[] getNewsTypes();

    /**
     * Needs at least two entries. Index 0 is used when the category is "jokes", "video" or
     * "youtubes", or when loadBigImage is set; index 1 is used otherwise. For example, {7, 8} with
     * category "list" and loadBigImage false gives 8. A shorter array throws only when
     * SdkCore.enabled is set; otherwise the type keeps its createEmpty value.
     */
    private void setNewsTypeForAd(NewsItem newsItem, int[] newsType) {

        if (newsType == null || newsType.length < 2) {
            if (SdkCore.enabled) {
                throw new IllegalArgumentException("BaseAdLoader #setNewsTypeForAd函数的newsType参数错误");
            }
        } else {
            newsItem.type = (!TextUtils.isEmpty(category) && "jokes".equals(category)) || "video".equals(category) || "youtubes".equals(category) || loadBigImage ? newsType[0] : newsType[1];
        }
    }

    protected abstract NativeAdItem toAdInfo(T adObj);


    private static void logAdClick(String sdkType) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("sdk", sdkType);
        AppsFlyerTracker.trackEvent(BelvaLinApp.getInstance(), "Gloria", event);
    }

    /**
     * Records a click three ways: in the local log with the unit id, as an AppsFlyer event with
     * the SDK name, and through AnalyticsEvents.
     */
    public static void sendAdClickLog(final String adSdkType, String adUnitId) {
        LogManager.getInstance().addLog(ActionEvents.appAdClickEvent(adSdkType, adUnitId));
        logAdClick(adSdkType);

        AnalyticsEvents.adClick(adSdkType);
    }


    /**
     * Records an impression in the local log with the ad's title, link and sponsor, and through
     * AnalyticsEvents.
     */
    public static void sendAdLog(String adSdkType, NativeAdItem adItem) {
        LogManager.getInstance().addLog(ActionEvents.appAdEvent(adSdkType,
                adItem.adTitle,
                adItem.adLink,
                adItem.adSponsor));
        AnalyticsEvents.adShow(adSdkType);
    }


    /**
     * Returns this so that calls can be chained.
     */
    public BaseAdLoader setCategory(String category) {
        this.category = category;
        return this;
    }

    protected String category = "";
    protected boolean autoLoad = false;
    /**
     * Also passed to AdCache.takeAd and to onAdFailed, so cache lookups and failure reports follow
     * the same size choice.
     */
    protected boolean loadBigImage = false;
    protected boolean pendingLoad = false;

    public void setLoadBigImageAd(boolean loadBigImage) {
        this.loadBigImage = loadBigImage;
    }


    /**
     * Only the application context is passed up. onAttached runs after super.attach, so subclasses
     * can use the attached state.
     */
    @Override
    public void attach(Context context, AdLoadListener listener) {
        super.attach(context.getApplicationContext(), listener);
        onAttached();
    }

    protected abstract void onAttached();


    /**
     * Tells the listener that this loader's load failed.
     */
    protected void notifyLoaded() {
        if (listener != null) {
            listener.onAdFailed(this, loadBigImage);
        }
    }

    protected void notifyEnd() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    protected String getSdkUnitId() {
        if (placement != null)
            return placement.unitId;
        else
            return "";
    }



    /**
     * Restarts a load that loadAd deferred, at most once per request and only for list-item
     * loaders. The flag is cleared before loading so that a second call does not start another
     * load.
     */
    protected void loadPendingAd() {
        if (!this.autoLoad || !pendingLoad)
            return;
        this.pendingLoad = false;
        loadAdAsync();
    }

    public interface NativeAdListener {
        void onAdLoaded(BaseAdLoader loader);

        void onAdFailed(BaseAdLoader loader, boolean isBigImage);
    }

}
