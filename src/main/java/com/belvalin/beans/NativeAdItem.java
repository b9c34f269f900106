/*
 * Carries the text and link fields of one native ad, its AdPlacement and an opaque source object
 * kept for the UI. Instances come only from create, and every text field starts as an empty string
 * rather than null.
 */
package com.belvalin.beans;

import com.belvalin.ad.config2.AdPlacement;

public class NativeAdItem {
    public String adTitle = "";
    public String adBody = "";
    public String adIconUrl = "";
    public String adLink = "";
    public String adAction = "";
    public String adSponsor = "";

    public AdPlacement media;
    /**
     * ui saved source object
     */
    public Object source;

    private NativeAdItem() {
    }

    public static NativeAdItem create() {
        return new NativeAdItem();
    }

    /**
     * Hands source to dispose only when one is set.
     */
    public void release() {
        if (source == null) {
            return;
        }

        dispose(source);
    }

    public static void dispose(Object source) {
    }

    @Override
    public String toString() {
        return "NativeAdItem{" +
                "adTitle='" + adTitle + '\'' +
                ", adBody='" + adBody + '\'' +
                ", adAction='" + adAction + '\'' +
                '}';
    }
}
