package com.belvalin.mvp.ui.promotion.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.mvp.ui.promotion.checkin.PromotionActivity;
import com.belvalin.mvp.ui.promotion.util.PromotionAnalytics;
import com.belvalin.res.R;

/**
 * The treasure box that the main screen lays over its bottom bar while the campaign runs: a box
 * image, and on first show a "make money" tip above it. Tapping it opens the check-in page.
 */
public class TreasureLayout extends FrameLayout {

    private final TextView guideView;

    public TreasureLayout(Context context) {
        super(context);
        ImageView boxView = new ImageView(context);
        boxView.setImageResource(R.drawable.me_icon_make_money);
        boxView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(boxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));

        guideView = new TextView(context);
        guideView.setText(R.string.make_money);
        guideView.setVisibility(GONE);
        addView(guideView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionAnalytics.logEvent("treasure_click");
                PromotionActivity.start(getContext(), null, null);
                dismiss();
            }
        });
    }

    /**
     * Scales the box about its bottom right corner, where it is anchored.
     */
    public void setScale(final float scale) {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setPivotX(right - left);
                setPivotY(bottom - top);
            }
        });
        setScaleX(scale);
        setScaleY(scale);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Shows the box with its tip.
     */
    public void showGuide() {
        guideView.setVisibility(VISIBLE);
        show();
    }

    /**
     * Takes the box off the screen.
     */
    public void dismiss() {
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
