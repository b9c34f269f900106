package com.objectlife.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the objectlife side-bar library (not served by a registry): the bubble that shows
 * the letter being touched on a SideBarView, placed at a given height in its parent.
 */
public class SideBarTipsView extends TextView {

    public SideBarTipsView(Context context) {
        this(context, null);
    }

    public SideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * The bubble's height, taken from its layout size while it has not been laid out yet.
     */
    public int getBubbleHeight() {
        if (getHeight() > 0) {
            return getHeight();
        }
        if (getLayoutParams() != null && getLayoutParams().height > 0) {
            return getLayoutParams().height;
        }
        return getMeasuredHeight();
    }

    /**
     * Shows text with the bubble's top at y in the parent.
     */
    public void setText(String text, int y) {
        setText(text);
        setY(y);
    }
}
