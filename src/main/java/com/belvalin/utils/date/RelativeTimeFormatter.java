/*
 * Base for turning timestamps into relative text. Subclasses supply unit labels and override
 * formatTimestamp and formatElapsed, while this class provides day, hour and minute arithmetic, a
 * context that falls back to the SDK application context, and locale updates from LanguageManager.
 * formatUnixSeconds formats seconds with the DateUtils "yyyy-MM-dd HH:mm:ss" pattern in the device
 * time zone and passes the result to formatTimestamp, which here returns it unchanged. daysBetween
 * zeroes the time of day before subtracting, whereas daysSince compares day-of-year and year
 * numbers. The class also builds a date header with a superscript ordinal suffix.
 */
package com.belvalin.utils.date;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import com.belvalin.SdkCore;
import com.belvalin.res.R;
import com.belvalin.language.LanguageManager;
import com.belvalin.utils.LocaleUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Base class for relative time formatting.
 */
public abstract class RelativeTimeFormatter {

    private static final long A_MINUTE = 60 * 1000L;
    private static final long AN_HOUR = 60 * 60 * 1000L;
    private static final long A_DAY = 60 * 60 * 24 * 1000L;
    private static final int DAYS_PER_YEAR = 365;

    /**
     * Null until setContext or the first getContext call, which fills it from SdkCore.
     */
    private Context context;

    /**
     * days from the given date to today, counting 365 days per year
     */
    public static int daysSince(Date date1) {
        Calendar calendar = Calendar.getInstance();
        int currentDayofyear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date1);
        int year = calendar.get(Calendar.YEAR);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // Example: 2 Jan 2022 against 31 Dec 2021 (day 365) gives (2 - 365) + 1 * 365 = 2.
        return (currentDayofyear - dayOfYear) + (currentYear - year) * DAYS_PER_YEAR;
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * daysBetween between two dates
     *
     * @return days between date1 & date2
     */
    public static int daysBetween(Date date1, Date date2) {
        // Positive when date1 falls on a later calendar day; Monday 00:30 against Sunday 23:59
        // gives 1.
        return millisToDays(millisBetweenDays(date1, date2));
    }

    public static long millisBetweenDays(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        clearTime(cal1);
        clearTime(cal2);

        long time1 = cal1.getTimeInMillis();
        long time2 = cal2.getTimeInMillis();

        // Both calendars use the device default time zone from Calendar.getInstance.
        return time1 - time2;
    }

    /**
     * toMillis convert to minutes
     *
     * @param millis milliseconds（毫秒）
     * @return minute
     */
    public static int millisToMinutes(long millis) {
        // Integer division truncates toward zero: 119,999 ms gives 1.
        return (int) (millis / (A_MINUTE));
    }

    /**
     * toMillis convert to days
     *
     * @param millis milliseconds
     * @return day
     */
    private static int millisToDays(long millis) {
        // Rounded, so a day an hour short or long across daylight saving still counts fully.
        return (int) Math.round(millis / (double) A_DAY);
    }

    /**
     * date1 and date2 Of millis
     */
    protected long millisBetween(Date date1, Date date2) {
        // The raw difference including the time of day, unlike millisBetweenDays.
        return date1.getTime() - date2.getTime();
    }

    /**
     * hours between the two times
     */
    public static int hoursBetween(long millis, long nowMillis) {
        // Subtracts nowMillis from millis, so a past millis yields a negative count, truncated
        // toward zero.
        return millisToHours(millis - nowMillis);
    }

    /**
     * toHours convert to hours
     */
    private static int millisToHours(long millis) {
        return (int) (millis / AN_HOUR);
    }

    /**
     * format: Sunday, 10th August 2014
     */
    public static SpannableString buildDateHeader() {
        Date date = new Date();
        // %tA and %tB use the default locale, so day and month names follow it.
        String day = String.format("%tA", date) + ", ";
        String dayDate = String.format("%td", date);
        String suffix = "th";
        // "12th"   "13th"
        if (dayDate.endsWith("1") && !"11".equals(dayDate)) {
            // "1st"
            suffix = "st";
        } else if (dayDate.endsWith("2") && !"12".equals(dayDate)) {
            // "2nd"
            suffix = "nd";
        } else if (dayDate.endsWith("3") && !"13".equals(dayDate)) {
            // "3rd"
            suffix = "rd";
        }
        String month = String.format("%tB", date);
        String year = String.format("%tY", date);
        String header = day + dayDate + suffix + " " + month + " " + year;
        // %td always gives two digits, so the suffix starts four characters after ", ": in
        // "Sunday, 10th August 2014" the comma is at 6 and "th" sits at 10 to 11; a single-digit
        // day reads like "01st".
        int pos = header.indexOf(", ") + 4;

        SpannableString spannableString = new SpannableString(header);
        SuperscriptSpan superscriptSpan = new SuperscriptSpan();
        spannableString.setSpan(superscriptSpan, pos, pos + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), pos, pos + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected abstract String getMinuteLabel();

    protected abstract String getHourLabel();

    protected abstract String getDayLabel();

    protected abstract String getYearLabel();

    public Date now() {
        Date now = new Date();
        DateUtils.getDateTimeFormat().format(now);
        return now;
    }

    protected String getJustNowText() {
        return getContext().getString(R.string.just_now);
    }

    protected String formatElapsed(long diff) {
        return null;
    }


    public String formatTimestamp(String datetime) {
        return datetime;
    }

    public String formatUnixSeconds(long unixSec) {
        // The multiplication is done in long arithmetic, so large second values do not overflow
        // int.
        final long unixMs = unixSec * 1000;
        String datetime = DateUtils.getDateTimeFormat().format(new Date(unixMs));
        return formatTimestamp(datetime);
    }

    protected void updateLanguage() {
        String language = LanguageManager.getInstance().getLanguage(getContext());
        LocaleUtils.setLocale(getContext(), language);
    }

    public Context getContext() {
        if (context == null) {
            // Falls back lazily to the SDK application context when setContext was never called.
            context = SdkCore.getAppContext();
        }
        return context;
    }

    public long millisSince(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return 0L;
        }
        long diff;
        try {
            Date date = DateUtils.getDateTimeFormat().parse(timestamp);
            long now = System.currentTimeMillis();
            // Positive for past timestamps; a parse failure yields 0, the same as empty input.
            diff = now - date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
        return diff;
    }
}
