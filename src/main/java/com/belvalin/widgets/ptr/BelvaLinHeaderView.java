/*
 * A pull-to-refresh header that inflates its own layout and scales, fades and turns a foreground
 * image as the pull progresses, then shows a spinning back image once release or refresh begins.
 * The refreshing flag links these paths: startRotation sets it, onReset clears it, and while it is
 * set onMove leaves the foreground alone. The title text changes with each callback, and
 * reattaching to a window restarts the spin if the header was still refreshing.
 */
package com.belvalin.widgets.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.header.RefreshHeader;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class BelvaLinHeaderView extends RelativeLayout implements RefreshHeader {

    private ImageView foreImage;
    private ImageView backImage;
    private TextView titleText;
    private Animation rotateAnimation;

    /**
     * Set by startRotation and cleared only by onReset(); it stops the spin from being restarted
     * and freezes the pull transform.
     */
    private boolean refreshing = false;

    public BelvaLinHeaderView(final Context context) {
        this(context, null);
    }

    public BelvaLinHeaderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelvaLinHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        inflate(context, R.layout.belvalin_refresh_header_view, this);

        // 8dp is converted to pixels for the device and applied on all four sides.
        int padding = DeviceInfo.dpToPx(context, 8.0F);
        setPadding(padding, padding, padding, padding);

        foreImage = (ImageView) findViewById(R.id.imageView_fore);
        backImage = (ImageView) findViewById(R.id.imageView_back);
        titleText = (TextView) findViewById(R.id.textView);

        // One animation instance is loaded here and reused by every start; onReset cancels it.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_circle_rotate);

        // Hidden until rotation starts; onReset hides it again.
        backImage.setVisibility(View.INVISIBLE);

        setBackgroundResource(R.color.color_f5f5f5);

    }

    private void applyForeTransform(float rotation, float alpha, float scaleX, float scaleY) {
        foreImage.setRotation(rotation);
        foreImage.setAlpha(alpha);
        foreImage.setScaleX(scaleX);
        foreImage.setScaleY(scaleY);

    }

    @Override
    public void onRefresh() {
        titleText.setText(R.string.refreshing);
        startRotation();
    }

    // 也可以说画圆圈
    private void startRotation() {

        // onRefresh() and onReleaseToRefresh() may both call this; the guard keeps a running
        // animation from being restarted.
        if (refreshing) return;

        refreshing = true;

        // Puts the foreground back in its rest pose so it does not stay at a partial pull
        // transform while the back image spins.
        applyForeTransform(0f, 1f, 1f, 1f);
        backImage.setVisibility(View.VISIBLE);
        backImage.startAnimation(rotateAnimation);

    }

    @Override
    public void onStart(boolean isUnderTouch, int status, int lastStatus) {
        titleText.setText(R.string.ptr_pulltorefresh);
    }

    @Override
    public void onMove(final boolean isUnderTouch, final boolean hasMoved, int mIndicator, final float mIndicatorOffset) {
        double offsetPercent = mIndicatorOffset;

        // Only offsets from 0 to 1 change the image; values outside that range leave the last
        // transform in place.
        if (offsetPercent >= 0 && offsetPercent <= 1) {

            if (!refreshing) {
                float percent = mIndicatorOffset;
                // Rotation runs from -360 at no pull to 0 at full pull, while alpha and scale
                // equal the fraction; at 0.5 the image is turned -180 degrees, half transparent
                // and half size.
                applyForeTransform(-360 * (1 - percent), percent, percent, percent);
            }

        }

        // An indicator of 0 resets the header exactly as onReset() does.
        if (mIndicator == 0) {
            onReset();
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
        // Cleared first so a later onReleaseToRefresh() or onRefresh() can start the rotation
        // again.
        refreshing = false;
        rotateAnimation.cancel();
        titleText.setText(R.string.ptr_pulltorefresh);
        backImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReleaseToRefresh() {
        titleText.setText(R.string.ptr_release_to_refresh);
        startRotation();
    }

    @Override
    public boolean isRefreshing() {
        // Answers from the animation's state rather than from the refreshing field.
        return rotateAnimation != null && rotateAnimation.hasStarted() && !rotateAnimation.hasEnded();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (backImage == null) return;

        // if reattached
        if (backImage.isShown() && refreshing) {
            refreshing = false;
            startRotation();
        }

    }
}
