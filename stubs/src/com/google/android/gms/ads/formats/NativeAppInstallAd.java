/*
 * An app-install ad built from its constructor's six values, unlike the library's abstract class,
 * which the SDK creates; destroy() here does nothing.
 */
package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Google Mobile Ads app-install native ad. A test builds one and hands it to AdLoader.handIn.
 */
public class NativeAppInstallAd extends NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final List<NativeAd.Image> images;
    private final NativeAd.Image icon;
    private final CharSequence store;

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                              List<NativeAd.Image> images, NativeAd.Image icon, CharSequence store) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.images = images == null ? new ArrayList<NativeAd.Image>() : images;
        this.icon = icon;
        this.store = store;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    public CharSequence getBody() {
        return body;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public CharSequence getStore() {
        return store;
    }

    public void destroy() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
