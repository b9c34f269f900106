package com.belvalin.ads.action;

import android.content.Context;
import android.net.Uri;

import com.belvalin.ads.NativeAd;
import com.belvalin.ads.click.AdClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the scheme of a house ad's target (its action key) to the click listener registered for
 * it. An action key whose scheme has no listener has no action: getAction throws.
 */
public final class AdActionFactory {

    private static final Map<String, AdClickListener> listeners = new HashMap<>();

    private AdActionFactory() {
    }

    /** What a click on an ad runs. */
    public interface Action {
        void execute(Context context, NativeAd ad);
    }

    public static synchronized void register(String scheme, AdClickListener listener) {
        listeners.put(scheme, listener);
    }

    public static synchronized Action getAction(String actionKey) {
        String scheme = actionKey == null ? null : Uri.parse(actionKey).getScheme();
        final AdClickListener listener = scheme == null ? null : listeners.get(scheme.toLowerCase());
        if (listener == null) {
            throw new IllegalArgumentException("no ad action for " + actionKey);
        }
        return new Action() {
            @Override
            public void execute(Context context, NativeAd ad) {
                listener.onAdClick(context, ad);
            }
        };
    }
}
