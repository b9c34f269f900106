/*
 * Groups three loaders per ad category in a fixed order: Facebook at index 0, AdMob app-install at
 * 1 and AdMob content at 2. attach builds them, using the remote placement from AdConfigManager
 * for the category when one exists and the subclass's built-in placement otherwise, and then
 * attaches each loader with the same context and listener. nextLoader hands out alternative
 * loaders in order, and loaderFor maps an SDK ad object back to its loader. The index getters rely
 * on attach having run.
 */
package com.belvalin.ad.pool;

import android.content.Context;

import com.facebook.ads.NativeAdBase;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.belvalin.ad.config2.AdConfigManager;
import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.loader.admob.GoogleAppInstallAdLoader;
import com.belvalin.ad.loader.admob.GoogleContentAdLoader;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.app.BelvaLinApp;

import java.util.ArrayList;
import java.util.List;

public abstract class AdLoaderPool {

    protected final String category;
    protected final List<BaseAdLoader> loaders = new ArrayList<BaseAdLoader>();
    protected boolean listStyle = false;
    protected int position = 0;
    /**
     * Counts the loaders nextLoader has handed out; it is capped at size - 1.
     */
    private int servedCount = 0;

    public AdLoaderPool(String category, boolean listStyle) {
        this.category = category;
        this.listStyle = listStyle;
    }


    public static String resString(int resId) {
        return BelvaLinApp.getInstance().getString(resId);
    }


    private BaseAdLoader createFbLoader() {
        final AdPlacement config = AdConfigManager.getInstance().findPlacement("fb", category);
        AdPlacement placement = config == null ? getFbPlacement() : config;
        return new FBAdLoader(placement, listStyle);
    }

    /**
     * Called once for each AdMob loader in attach, so both get the same lookup result.
     */
    private AdPlacement getAdmobPlacement2() {
        final AdPlacement config = AdConfigManager.getInstance().findPlacement("admob", category);
        if (config != null)
            return config;
        return getAdmobPlacement();
    }

    protected abstract AdPlacement getFbPlacement();


    /**
     * Skips the loader at index exception and serves at most size - 1 loaders. For example, with
     * three loaders and exception 0, the first call moves position to 1, returns loader 1 and ends
     * with position 2 and servedCount 1. The second call returns loader 2. The third finds
     * position 3 out of range and returns null.
     */
    public BaseAdLoader nextLoader(int exception) {
        final int size = loaders.size();
        if (position < 0 || position >= size)
            return null;
        if (servedCount >= size - 1)
            return null;
        if (position == exception)
            ++position;
        BaseAdLoader loader = loaders.get(position);
        ++position;
        ++servedCount;
        return loader;
    }

    /**
     * Chooses by ad class: a Facebook NativeAdBase maps to index 0, NativeAppInstallAd to 1 and
     * NativeContentAd to 2. Any other object returns null.
     */
    public BaseAdLoader loaderFor(Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof NativeAdBase)
            return getFbLoader();

        if (obj instanceof NativeAppInstallAd)
            return getAppInstallLoader();

        if (obj instanceof NativeContentAd)
            return getContentLoader();

        return null;
    }


    /**
     * The order of the adds must match the indices used by getFbLoader, getAppInstallLoader and
     * getContentLoader.
     */
    public final void attach(Context context, AdLoadListener listener) {
        loaders.add(createFbLoader());
        loaders.add(new GoogleAppInstallAdLoader(getAdmobPlacement2(), listStyle));
        loaders.add(new GoogleContentAdLoader(getAdmobPlacement2(), listStyle));
        for (BaseAdLoader loader : loaders) {
            loader.attach(context, listener);
        }
    }

    protected abstract AdPlacement getAdmobPlacement();

    public BaseAdLoader getFbLoader() {
        return loaders.get(0);
    }

    public BaseAdLoader getAppInstallLoader() {
        return loaders.get(1);
    }

    public BaseAdLoader getContentLoader() {
        return loaders.get(2);
    }


    public void detachAll() {
        for (BaseAdLoader loader : loaders) {
            loader.detach();
        }
    }
}
