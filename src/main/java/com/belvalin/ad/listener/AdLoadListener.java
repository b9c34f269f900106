package com.belvalin.ad.listener;

import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NewsItem;
import com.simple.mvp.BaseView;

/**
 * The view an ad loader hands its ad to: a news item carrying the converted ad, with the loader
 * that presented it.
 */
public interface AdLoadListener extends BaseView {
    void onLoadNativeAd(NewsItem newsItem, BaseAdLoader adLoader);
}
