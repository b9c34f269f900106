/*
 * Shows a treasure box overlay 2500 ms after showDelayed is called, attached to the bottom-end
 * corner of a FrameLayout container. Only the newest scheduled show is kept, and dismiss cancels
 * it and hides any box already shown. The promotion config decides whether the box appears and
 * whether the guide or the plain box is shown.
 */
package com.belvalin.mvp.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvalin.config.PromotionConfig;
import com.belvalin.mvp.ui.promotion.widgets.TreasureLayout;
import com.belvalin.utils.DeviceInfo;

class TreasureBoxController {
    private TreasureLayout treasureLayout;
    /**
     * Last scheduled show, kept so a new call or dismiss can cancel it before it runs.
     */
    private Runnable pendingShowTask;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Adds the box only when promotions are available and switched on and the container is a
     * FrameLayout; otherwise it returns without changes.
     */
    private void addTreasureView(final ViewGroup container, final int tabCount) {
        if (!PromotionConfig.isPromAvailable())
            return;

        if (!PromotionConfig.isPromSwitchOn())
            return;

        if (container == null || !(container instanceof FrameLayout))
            return;

        final Context context = container.getContext();
        treasureLayout = new TreasureLayout(context);

        final int originalHeight = DeviceInfo.dpToPx(context, 120);
        // The box shrinks by 30 dp for each tab beyond four: 4 tabs give 120 dp (scale 1) and 5
        // tabs give 90 dp (scale 0.75). This value feeds only the scale, because the width is
        // reassigned below.
        int height = DeviceInfo.dpToPx(context, 120 - (tabCount - 4) * 30);
        // Width becomes an equal share of the screen less 24 dp of side margins; the height stays
        // at 120 dp, and the negative bottom margin lets the box overhang the container edge by 30
        // dp.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, originalHeight);
        params.width = (DeviceInfo.getScreenWidth(context) - DeviceInfo.dpToPx(context, 24)) / tabCount;
        params.gravity = Gravity.END | Gravity.BOTTOM;
        params.rightMargin = DeviceInfo.dpToPx(context, 12);
        params.bottomMargin = -DeviceInfo.dpToPx(context, 30);
        // 计算缩放倍数
        final float scale = 1f * height / originalHeight;
        if (originalHeight != height)
            treasureLayout.setScale(scale);
        container.addView(treasureLayout, (FrameLayout.LayoutParams) params);

        //添加引导提示
        if (!PromotionConfig.isShowTreasureGuide()) {
            // The guide flag is set before the guide shows, so it appears once and later calls
            // show the plain box.
            PromotionConfig.markTreasureGuideShown();
            treasureLayout.showGuide();
        } else {
            treasureLayout.show();
        }
    }

    /**
     * Cancels a pending show and hides a box already shown; safe to call before anything was
     * scheduled.
     */
    void dismiss() {
        if (pendingShowTask != null)
            uiHandler.removeCallbacks(pendingShowTask);
        if (treasureLayout != null)
            treasureLayout.dismiss();
    }

    /**
     * Rescheduling replaces any earlier pending show, so repeated calls produce one box 2500 ms
     * after the last call.
     */
    void showDelayed(final ViewGroup container, final int tabCount) {
        if (!PromotionConfig.isPromAvailable())
            return;

        if (pendingShowTask != null)
            uiHandler.removeCallbacks(pendingShowTask);
        pendingShowTask = new Runnable() {
            @Override
            public void run() {
                //定时提示
                addTreasureView(container, tabCount);
            }
        };
        uiHandler.postDelayed(pendingShowTask, 2500);
    }

    /**
     * Drops every posted runnable first, then dismisses the current box.
     */
    void release() {
        uiHandler.removeCallbacksAndMessages(null);
        dismiss();
    }
}
