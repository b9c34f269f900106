/*
 * Shared singleton describing the build channel, filled by parse from a string such as "web_12",
 * which gives channel "web" and version 12. Each parse overwrites fields of the one instance, so
 * all earlier references see the new values. Fixed overrides then replace values for certain
 * channel names.
 */
package com.belvalin.channel;

import android.text.TextUtils;

public class ChannelInfo {
    public int version = -1;
    public String channel = "";

    private final static ChannelInfo instance = new ChannelInfo();

    public static ChannelInfo getInstance() {
        return instance;
    }

    public static ChannelInfo parse(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            if (channel.contains("_")) {
                int index = channel.lastIndexOf("_");
                instance.channel = channel.substring(0, index);
                // Splits at the last underscore, so "a_b_7" gives channel "a_b" and version 7.
                parseVersion(channel, index);
            } else {
                instance.channel = channel;
                instance.version = -1;
            }
            applyOverrides(instance.channel);
        } else {
            // An empty input sets channel to "others" but leaves version as it was.
            instance.channel = "others";
        }

        return instance;
    }

    private static void parseVersion(String channel, int index) {
        try {
            String versionStr = channel.substring(index + 1, channel.length());
            // A trailing underscore with no digits leaves version unchanged from the previous
            // parse.
            if (TextUtils.isEmpty(versionStr)) {
                return;
            }
            instance.version = Integer.valueOf(versionStr);
        } catch (Exception e) {
            e.printStackTrace();
            // Non-numeric text such as "web_x" resets version to -1.
            instance.version = -1;
        }
    }

    /**
     * Applies fixed values for known channel names.
     */
    private static void applyOverrides(String channel) {
        // override 1
        if (!TextUtils.isEmpty(channel) && channel.equalsIgnoreCase("GooglePlay")) {
            instance.version = 389;
        }
        // override 2
        if (!TextUtils.isEmpty(channel) && channel.equalsIgnoreCase("{BELVALIN-CHANNEL-VALUE}")) {
            // The literal placeholder token is mapped to "others" with no version.
            instance.channel = "others";
            instance.version = -1;
        }
    }
}
