package com.belvalin.links;

/**
 * Addresses of the app's pages outside the app: its Facebook page, by id for the Facebook app and
 * as a web page for the browser.
 */
public final class ExternalLinks {
    private static final String FACEBOOK_PAGE_ID = "FACEBOOK_PAGE_ID_PLACEHOLDER";

    private ExternalLinks() {
    }

    public static String getFacebookPageId() {
        return FACEBOOK_PAGE_ID;
    }

    /** The Facebook page on the web, for devices without the Facebook app. */
    public static String getMediaUrl() {
        return "https://m.facebook.com/" + FACEBOOK_PAGE_ID;
    }
}
