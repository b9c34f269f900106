package com.belvalin.utils.date;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static volatile SimpleDateFormat dateTimeFormat;

    private static SimpleDateFormat dateFormat;

    /**
     * toMillis convert to days
     *
     * @param ms milliseconds(毫秒)
     * @return day
     */
    private static int msToDays(long ms) {
        // Rounds to the nearest whole day, so a span an hour short or long across daylight saving still counts fully.
        return (int) Math.round(ms / (double) (1000 * 60 * 60 * 24));
    }

    /**
     * daysBetween between two dates
     */
    public static int daysBetween(Date date1, Date date2) {
        // Positive when date1 falls on a later day than date2. The time of day is zeroed first,
        // so 23:00 and 01:00 the next day count as 1 day.
        return msToDays(dayDiffMillis(date1, date2));
    }

    /**
     * Lazily created once; every caller, including the relative time formatters, gets its own copy.
     */
    public static SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            synchronized (DateUtils.class) {
                if (dateTimeFormat == null) {
                    dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                }
            }
        }
        return (SimpleDateFormat) dateTimeFormat.clone();
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Returns false for a null now, an empty or unparseable date, and future dates. The check is
     * strictly greater than 5, so a date exactly 5 days old returns false.
     */
    public static boolean isOverFiveDaysOld(Date now, String newsDate) {
        if (now != null) {
            if (TextUtils.isEmpty(newsDate)) {
                return false;
            }
        } else {
            return false;
        }
        try {
            Date then = getDateTimeFormat().parse(newsDate);
            return daysBetween(now, then) > 5;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the device default time zone for both dates.
     */
    private static long dayDiffMillis(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        clearTime(cal1);
        clearTime(cal2);

        long time1 = cal1.getTimeInMillis();
        long time2 = cal2.getTimeInMillis();

        return time1 - time2;
    }

    public static SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            synchronized (DateUtils.class) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                }
            }
        }
        return dateFormat;
    }

    public static Date now() {
        Date now = new Date();
        getDateTimeFormat().format(now);
        return now;
    }

}
