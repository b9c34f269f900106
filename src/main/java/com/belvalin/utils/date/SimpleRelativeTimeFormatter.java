/*
 * Lazily created singleton that formats device time zone timestamps as compact relative text such
 * as "5m" or "3h", using the label hooks of RelativeTimeFormatter. formatTimestamp produces text
 * only for timestamps on today's calendar day that are no more than four hours old. Every other
 * case, empty input and parse failures give an empty string.
 */
package com.belvalin.utils.date;

import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Simple output: RelativeTimeFormatter
 */
public class SimpleRelativeTimeFormatter extends RelativeTimeFormatter {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static SimpleRelativeTimeFormatter instance;

    private SimpleRelativeTimeFormatter() {
    }

    public static SimpleRelativeTimeFormatter getInstance() {
        if (instance == null) {
            synchronized (SimpleRelativeTimeFormatter.class) {
                if (instance == null) {
                    instance = new SimpleRelativeTimeFormatter();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getMinuteLabel() {
        return "m";
    }

    @Override
    protected String getHourLabel() {
        return "h";
    }

    @Override
    protected String getDayLabel() {
        return "d";
    }

    @Override
    protected String getYearLabel() {
        return " years ";
    }

    @Override
    protected String formatElapsed(long diff) {
        // Example: 90,000 ms gives "1m" and 7,200,000 ms gives "2h"; a negative diff from a future
        // time takes the just-now branch.
        if (diff < 60 * 1000) {
            return getJustNowText();
        } else if (diff < 60 * 60 * 1000) {
            // in an hour, count to figure out the minutes
            long minute = diff / (60 * 1000);
            return minute + getMinuteLabel();
        } else {
            // more than an hour, then count to figure out the hours
            long hour = diff / (60 * 60 * 1000);
            return hour + getHourLabel();
        }
    }

    @Override
    public String formatTimestamp(String datetime) {
        if (TextUtils.isEmpty(datetime)) {
            return "";
        }
        try {
            Date date = getDateTimeFormat().parse(datetime);
            Date now = now();
            // now comes first, so past timestamps give non-negative day counts.
            int days = daysBetween(now, date);

            if (days == 0) {
                long millis = millisBetween(now, date);
                // 4 * 3600 * 1000 = 14,400,000 fits in an int; a same-day future time gives
                // negative millis and also passes.
                if (millis <= 4 * 3600 * 1000) {
                    return formatElapsed(millis);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses in the device time zone using a copy of the DateUtils format.
     */
    public DateFormat getDateTimeFormat() {
        return DateUtils.getDateTimeFormat();
    }

}
