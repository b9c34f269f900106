/*
 * Shows a loading drawable that spins around the vertical axis until it is hidden. showLoading
 * restores the drawable, makes the view visible and starts an endless spin. hideLoading fades the
 * view out; once the fade ends, it hides the view, drops the drawable and then forwards the end
 * event to the caller's listener. Both return the started animator so callers can hold or cancel
 * it.
 */
package com.belvalin.widgets.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.res.R;

public class LoadingImageView extends ImageView {
    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.belvalin_loading);
    }

    private static ObjectAnimator startSpin(View v) {
        v.setRotationY(0);
        v.setAlpha(1f);
        // With a single value, the animator runs from the current rotationY, reset to 0 above, to
        // -360: one full turn every 1500 ms, starting again from 0 each time.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotationY", -360f);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(1500);
        animator.start();
        return animator;
    }

    private static ObjectAnimator startFade(View v) {
        v.setAlpha(1f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.start();
        return animator;
    }

    public ObjectAnimator showLoading() {
        setImageResource(R.drawable.belvalin_loading);
        setVisibility(VISIBLE);
        return startSpin(this);
    }

    public ObjectAnimator hideLoading(final AnimatorListenerAdapter listener) {
        ObjectAnimator animator = startFade(this);
        // Cleanup runs before the caller's listener, so that listener sees the view already gone
        // and without a drawable; a null listener is allowed.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                clearAnimation();
                setImageDrawable(null);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });

        return animator;
    }

    /**
     * Puts rotation and alpha back to their resting values so a later showLoading starts upright
     * and opaque.
     */
    public void resetState() {
        setRotationY(0);
        setAlpha(1f);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
