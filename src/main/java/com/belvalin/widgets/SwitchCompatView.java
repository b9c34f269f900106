/*
 * A SwitchCompat that, from every constructor, replaces the tint of its track and thumb drawables
 * with color state lists from resources.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belvalin.res.R;

public class SwitchCompatView extends SwitchCompat {

    public SwitchCompatView(Context context) {
        super(context);

        applyTint();
    }

    public SwitchCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTint();
    }

    public SwitchCompatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTint();
    }

    /**
     * Runs after super has built the drawables, so it works on the track and thumb that
     * SwitchCompat created and overrides any tint set there.
     */
    private void applyTint() {

        // Fix Track tint color state.
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(getTrackDrawable(),
                getResources().getColorStateList(R.color.switch_track_tintcolor));

        // Fix Thumb tint color state.
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(getThumbDrawable(),
                getResources().getColorStateList(R.color.switch_thumb_tintcolor));
    }
}
