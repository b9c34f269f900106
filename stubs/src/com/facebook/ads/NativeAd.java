/*
 * Returns the texts and cover it is built with and loads nothing; the Audience Network NativeAd is
 * instead built from a context and a placement ID and filled by loadAd.
 */
package com.facebook.ads;

/**
 * Stand-in for a Facebook Audience Network native ad. A test builds one and hands it
 * to NativeAdsManager.handIn.
 */
public class NativeAd extends NativeAdBase {

    private final String title;
    private final String body;
    private final String callToAction;
    private final String socialContext;

    public NativeAd(String title, String body, String callToAction, String socialContext, Image cover) {
        super(cover);
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.socialContext = socialContext;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    /** The stand-in plays nothing. */
    public void setMediaViewAutoplay(boolean autoplay) {
    }

    /** An image of the ad. */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
