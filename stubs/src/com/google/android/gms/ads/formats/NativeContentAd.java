package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Google Mobile Ads content native ad, under the obfuscated names the app
 * calls. A test builds one and hands it to AdLoader.handIn.
 */
public class NativeContentAd extends NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final List<NativeAd.Image> images;
    private final NativeAd.Image logo;
    private final CharSequence advertiser;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                           List<NativeAd.Image> images, NativeAd.Image logo, CharSequence advertiser) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.images = images == null ? new ArrayList<NativeAd.Image>() : images;
        this.logo = logo;
        this.advertiser = advertiser;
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

    /** getLogo */
    public NativeAd.Image e() {
        return logo;
    }

    /** getCallToAction */
    public CharSequence f() {
        return callToAction;
    }

    /** getAdvertiser */
    public CharSequence g() {
        return advertiser;
    }

    /** destroy */
    public void i() {
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
