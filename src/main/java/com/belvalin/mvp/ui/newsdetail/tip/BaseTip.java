/*
 * Shows a one-shot tip anchored to a view. It inflates a stub, records the view, calls the
 * positionTip hook and slides and fades the tip in over 800 ms. Five seconds later it fades out if
 * still visible. Subclasses override positionTip to place parts of the tip and must call super,
 * which makes the view visible and makes a tap hide it.
 */
package com.belvalin.mvp.ui.newsdetail.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewStub;

public class BaseTip {

    protected View tipView;

    /**
     * Returns null without inflating when the stub or anchor is null.
     */
    public View inflateAndShow(ViewStub viewStub, View anchor) {
        if(viewStub == null || anchor == null) return null;
        View view = viewStub.inflate();
        showTip(view,anchor);
        return view;
    }

    /**
     * Affects only the view most recently passed to showTip.
     */
    public void hide() {
        if(tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    protected void playEntranceAnimation(View tipView) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(tipView, "translationY", 15f, 0f),
                ObjectAnimator.ofFloat(tipView, "alpha", 0f, 1.0f)
        );
        set.setDuration(800);
        set.start();
    }

    public void showTip(final View tipView,View anchor) {

        this.tipView = tipView;

        int[] location = new int[2];
        // Fills location with the anchor's window x and y; subclasses use location[0] for
        // horizontal placement.
        anchor.getLocationInWindow(location);

        positionTip(tipView,location,anchor);

        // Animate tip view in
        playEntranceAnimation(tipView);

        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the fade for a tip the user already tapped away.
                if(tipView.getVisibility() == View.VISIBLE) {
                    playHideAnimation(tipView);
                }
            }
        }, 5000);
    }

    protected void positionTip(final View tipView,int[] location,View anchor) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
            }
        });
    }

    protected void playHideAnimation(final View tipView) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(tipView, "alpha", 1.0f, 0f));
        set.setDuration(600);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                tipView.setVisibility(View.GONE);
            }
        });
        set.start();
    }

}
