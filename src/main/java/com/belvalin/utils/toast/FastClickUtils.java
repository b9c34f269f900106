/*
 * Flags clicks or taps that arrive less than 500 ms apart, keeping separate static timestamps for
 * clicks and taps that every caller shares; it can also briefly disable a view's clicks.
 */
package com.belvalin.utils.toast;

import android.util.Log;
import android.view.View;

public class FastClickUtils {

    private static long lastClickTime = -1, lastTapTime = -1;
    private static boolean clickFast, tapFast;

    public static void disableClickTemporarily(final View view) {
        if (null == view) {
            return;
        }
        view.setClickable(false);
        // Clicks come back 100 ms later, through the view's message queue.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 100);
    }

    /**
     * 判断此次点击事件发生的时间和上次点击事件发生时间的间隔时间是否小于0.5秒
     *
     * @return 如果这次点击事件和上一次点击事件发生的时间间隔太小, 则认为是快速点击, 返回 true
     */
    public static boolean isFastClick() {
        clickFast = checkFastClick(lastClickTime);
        // Updated even when the click was fast, so each click is measured against the one just
        // before it.
        lastClickTime = System.currentTimeMillis();
        return clickFast;
    }

    /**
     * The first call sees lastTime -1, so the delta is huge and the result is false. Calls 300 ms
     * apart return true, 600 ms apart return false, and a delta of 0 within one millisecond
     * returns false.
     */
    private static boolean checkFastClick(long lastTime) {
        long cur = System.currentTimeMillis();
        long delta = cur - lastTime;
        Log.e("", "### isFastClick cur : " + System.currentTimeMillis() + ", start : " + lastTime + ", diff : " + delta);
        return 0 < delta && delta < 500;
    }

    public static boolean isFastTap() {
        tapFast = checkFastClick(lastTapTime);
        lastTapTime = System.currentTimeMillis();
        return tapFast;
    }
}
