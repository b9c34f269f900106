package com.belvalin.mvp.ui.splash.ads;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoader;
import com.belvalin.mvp.ui.splash.ads.loader.impl.ChainAdLoader;
import com.belvalin.mvp.ui.splash.ads.loader.impl.FirebaseAdLoader;
import com.belvalin.mvp.ui.splash.ads.loader.impl.BelvaLinAdLoader;

import java.util.LinkedList;
import java.util.List;

public final class AdLoaderFactory {

    /**
     * Maps a config type to a loader. "belvalin_ad", "nd" and "belvalin" give BelvaLin, and
     * "firebase" gives Firebase. Any other name with "_" becomes a chain, and anything else
     * returns null. "belvalin_ad" is matched before the underscore check, so it never becomes a
     * chain.
     */
    public static SplashAdLoader create(Context context, String type) {
        if ("belvalin_ad".equalsIgnoreCase(type) || "nd".equalsIgnoreCase(type) || "belvalin".equalsIgnoreCase(type)) {
            return new BelvaLinAdLoader();
        } else if ("firebase".equalsIgnoreCase(type)) {
            return new FirebaseAdLoader();
        } else if (!TextUtils.isEmpty(type) && type.contains("_")) {
            return createChain(context.getApplicationContext(), type);
        }
        return null;
    }

    ///////////////////////////// Private //////////////////////////

    private static SplashAdLoader createChain(Context context, String type) {
        List<SplashAdLoader> loaders = new LinkedList<>();
        // Each part is resolved again through create, so "nd_firebase" tries BelvaLin, then
        // Firebase. Empty and unknown parts are dropped, so the chain may end up empty.
        String[] chains = type.split("_");
        if (chains != null && chains.length > 0) {
            for (String sub : chains) {
                if (!TextUtils.isEmpty(sub)) {
                    SplashAdLoader loader = create(context, sub);
                    if (loader != null) {
                        loaders.add(loader);
                    }
                }
            }
        }
        return new ChainAdLoader(loaders);
    }

}
