/*
 * Holds one process-wide brand string and an enabled flag, with setters that return the instance
 * for chaining. The brand starts as Build.BRAND URL-encoded as UTF-8, so "Foo Bar" becomes
 * "Foo+Bar".
 */
package com.belvalin.utils;

import android.os.Build;
import android.text.TextUtils;

import java.net.URLEncoder;

public class ChannelBrand {

    private static final ChannelBrand instance = new ChannelBrand();

    private boolean enabled = false;

    private String brand = "";

    private ChannelBrand() {
        try {
            brand = URLEncoder.encode(Build.BRAND, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ChannelBrand getInstance() {
        return instance;
    }

    public ChannelBrand setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public ChannelBrand setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getBrand() {
        // An empty or null brand, from a failed encode or from setBrand, falls back to the raw
        // Build.BRAND with spaces turned into underscores.
        if (TextUtils.isEmpty(brand)) {
            return Build.BRAND.replace(" ", "_");
        }
        return brand;
    }
}
