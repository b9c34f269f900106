package com.belvalin.mvp.ui.main.widgets;

import android.animation.ObjectAnimator;
import android.view.View;

import com.belvalin.utils.DeviceInfo;

/**
 * Draws the eye to a bottom tab (the video tab while its badge is new): the tab shakes sideways a
 * few times, by a tenth of a tab's width.
 */
public class VideoTabTipsAnimator {
    private final int tabCount;

    public VideoTabTipsAnimator(int tabCount) {
        this.tabCount = Math.max(tabCount, 1);
    }

    public void start(View tabView) {
        if (tabView == null) {
            return;
        }
        float shift = DeviceInfo.getScreenWidth(tabView.getContext()) / (float) tabCount / 10f;
        ObjectAnimator animator = ObjectAnimator.ofFloat(tabView, "translationX",
                0, -shift, shift, -shift, shift, 0);
        animator.setDuration(800);
        animator.setStartDelay(500);
        animator.start();
    }
}
