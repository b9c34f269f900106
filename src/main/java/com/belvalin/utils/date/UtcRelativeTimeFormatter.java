/*
 * Lazily created singleton that parses "yyyy-MM-dd HH:mm:ss" strings as UTC and renders them as
 * localized relative text from string resources, refreshing the locale first on each call. A
 * timestamp on the same calendar day gives just-now, minutes or hours, and one one to seven days
 * back gives a day count. Anything else, including future days, falls back to month and day, with
 * a years prefix once 365 days have passed. Empty or unparsable input is returned unchanged.
 */
package com.belvalin.utils.date;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.belvalin.res.R;

/**
 * UTC time format output: RelativeTimeFormatter
 */
public class UtcRelativeTimeFormatter extends RelativeTimeFormatter {

    private volatile static UtcRelativeTimeFormatter instance;

    /**
     * Its zone is set to UTC once in the constructor; parsing is in UTC while the day comparisons
     * below use the device zone.
     */
    private final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private UtcRelativeTimeFormatter() {
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static UtcRelativeTimeFormatter getInstance() {
        if (instance == null) {
            synchronized (UtcRelativeTimeFormatter.class) {
                if (instance == null) {
                    instance = new UtcRelativeTimeFormatter();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getMinuteLabel() {
        return getContext().getString(R.string.minutes_ago);
    }

    @Override
    protected String getHourLabel() {
        return getContext().getString(R.string.hours_ago);
    }

    @Override
    protected String getDayLabel() {
        return getContext().getString(R.string.days_ago);
    }

    @Override
    protected String getYearLabel() {
        return getContext().getString(R.string.years_ago);
    }

    @Override
    public String formatTimestamp(String datetime) {
        // The locale is updated before any resource lookup, so the labels follow the chosen
        // language.
        updateLanguage();
        if (!TextUtils.isEmpty(datetime)) {
            try {
                return formatRelative(utcFormat.parse(datetime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return datetime;
        }
        return datetime;
    }

    private String formatRelative(Date date) {
        Date now = now();
        // Calendar days are compared in the device zone even though the time was parsed as UTC.
        int days = daysBetween(now, date);
        if (days == 0) {
            return formatElapsed(millisBetween(now, date));
        }
        // Negative counts (future days) and counts above 7 go to formatAbsolute.
        if (days >= 1 && days <= 7) {
            return formatDays(days);
        }
        return formatAbsolute(date);
    }

    private String formatDays(int day) {
        String dayLabel = getDayLabel();
        return formatWithUnit(day, dayLabel);
    }

    private String formatAbsolute(Date date) {
        // The locale default formatter; the patterns applied below replace its pattern, and it
        // formats in the device zone.
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        String prefix = "";
        int days = daysSince(date);
        if (days >= 365) {
            // a year or more: prefix the number of years
            format.applyPattern("MM-dd");
            // Example: daysSince of 800 gives 2 years, and only "MM-dd" follows the prefix.
            int years = days / 365;
            prefix = years + getYearLabel() + " ";
        } else {
            // within a year
            format.applyPattern("MM-dd HH:mm");
        }
        return prefix + format.format(date);
    }

    @Override
    protected String formatElapsed(long diff) {
        if (diff < 60 * 1000) {
            return getJustNowText();
        } else if (diff <= 60 * 60 * 1000) {
            // in an hour, count to figure out the minutes
            int minute = (int) (diff / (60 * 1000));
            return formatWithUnit(minute, getMinuteLabel());
        } else {
            // more than an hour, then count to figure out the hours
            int hour = (int) (diff / (60 * 60 * 1000));
            return formatWithUnit(hour, getHourLabel());
        }
    }

    private String formatWithUnit(int count, String unit) {
        if (count > 1) { // plural number, eg. 2 hours ago  2小时前
            return count + " " + unit;
        }
        // For counts of 1 or less, every letter "s" in the label is removed, not only a trailing
        // one.
        unit = unit.replace("s", "");
        return count + " " + unit;
    }

}
