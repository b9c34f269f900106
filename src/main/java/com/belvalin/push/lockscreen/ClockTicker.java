/*
 * Drives the lock-screen clock. run() loops on a background thread, re-reading the system time
 * about once a second and posting updateClockRunnable to the activity's UI thread, which formats
 * the time into two-digit strings and calls updateClock. The calendar field is volatile because
 * the ticking thread writes it and the UI thread reads it. The activity is held weakly, and stop()
 * ends the loop and drops the reference, so any updates still pending do nothing.
 */
package com.belvalin.push.lockscreen;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ClockTicker implements Runnable {
    private String monthText;
    private String dayText;
    private String hourText;
    private String minuteText;

    private volatile Calendar calendar;

    private WeakReference<LockScreenActivity> activityRef;

    /**
     * Checked once per tick, so after requestStop the loop exits after at most one more sleep.
     */
    private volatile boolean running = true;

    /**
     * Pads to two digits, e.g. 7 becomes "07" and 12 stays "12".
     */
    private String formatTwoDigits(Object number) {
        return String.format("%02d", number);
    }

    public ClockTicker(LockScreenActivity activity) {
        this.activityRef = new WeakReference<LockScreenActivity>(activity);
    }

    private void postUpdate() {
        LockScreenActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(updateClockRunnable);
        }
    }

    private LockScreenActivity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    public void stop() {
        requestStop();
        activityRef = null;
    }

    public void requestStop() {
        running = false;
    }

    @Override
    public void run() {
        // The time is read again from the system clock on every tick.
        calendar = Calendar.getInstance();

        // The first update is posted at once, so the clock shows the time before the first
        // one-second sleep ends.
        postUpdate();

        while (running) {
            try {
                Thread.sleep(1000);

                calendar = Calendar.getInstance();

                postUpdate();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private Runnable updateClockRunnable = new Runnable() {
        @Override
        public void run() {
            Calendar calendar = ClockTicker.this.calendar;
            // Calendar.MONTH is zero-based, so January (0) becomes "01".
            monthText = formatTwoDigits(calendar.get(Calendar.MONTH) + 1);
            dayText = formatTwoDigits(calendar.get(Calendar.DATE));
            hourText = formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
            minuteText = formatTwoDigits(calendar.get(Calendar.MINUTE));

            LockScreenActivity activity = getActivity();
            if(activity != null) {
                activity.updateClock(monthText, dayText, hourText, minuteText);
            }
        }
    };

}
