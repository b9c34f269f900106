package com.facebook.ads;

/**
 * Stand-in for a Facebook Audience Network native ad, under the obfuscated names the app calls
 * (d() title, e() body, f() call to action, g() social context). A test builds one and hands it
 * to NativeAdsManager.handIn.
 */
public class NativeAd extends e {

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

    /** getAdTitle */
    public String d() {
        return title;
    }

    /** getAdBody */
    public String e() {
        return body;
    }

    /** getAdCallToAction */
    public String f() {
        return callToAction;
    }

    /** getAdSocialContext */
    public String g() {
        return socialContext;
    }

    /** setMediaViewAutoplay: the stand-in plays nothing. */
    public void a(boolean autoplay) {
    }

    /** An image of the ad: a() its address, b() width, c() height. */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String a() {
            return url;
        }

        public int b() {
            return width;
        }

        public int c() {
            return height;
        }
    }
}
