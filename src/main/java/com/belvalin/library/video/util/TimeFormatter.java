package com.belvalin.library.video.util;

import java.util.Locale;

/**
 * Formats a playback time in seconds as m:ss, or h:mm:ss from one hour on.
 */
public class TimeFormatter {

    public static String format(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String format(float seconds) {
        return format((long) seconds);
    }
}
