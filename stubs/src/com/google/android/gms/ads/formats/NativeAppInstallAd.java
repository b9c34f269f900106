package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Google Mobile Ads app-install native ad, under the obfuscated names the app
 * calls. A test builds one and hands it to AdLoader.handIn.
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

    /** getHeadline */
    public CharSequence b() {
        return headline;
    }

    /** getImages */
    public List<NativeAd.Image> c() {
        return images;
    }

    /** getBody */
    public CharSequence d() {
        return body;
    }

    /** getIcon */
    public NativeAd.Image e() {
        return icon;
    }

    /** getCallToAction */
    public CharSequence f() {
        return callToAction;
    }

    /** getStore */
    public CharSequence h() {
        return store;
    }

    /** destroy */
    public void k() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
