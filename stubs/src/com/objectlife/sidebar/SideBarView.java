/*
 * Lays the letters out as equal-weight rows and takes every touch; the letter index is y times the
 * count over the height, clamped to the list, so 26 letters on a 520-pixel bar touched at y 130
 * give index 6, reported only when it changes.
 */
package com.objectlife.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the objectlife side-bar library (not served by a registry): an A-Z index column.
 * Each letter is a TextView sharing the height equally; touching or dragging over the column
 * reports the letter under the finger to the OnSideBarTouchListener.
 */
public class SideBarView extends LinearLayout {

    private final List<String> letters = new ArrayList<>();
    private OnSideBarTouchListener listener;
    private int lastIndex = -1;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnSideBarTouchListener(OnSideBarTouchListener listener) {
        this.listener = listener;
    }

    public void setLetters(List<String> letters) {
        this.letters.clear();
        if (letters != null) {
            this.letters.addAll(letters);
        }
        removeAllViews();
        for (String letter : this.letters) {
            TextView tv = new TextView(getContext());
            tv.setText(letter);
            tv.setGravity(Gravity.CENTER);
            addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty() || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastIndex = -1;
                if (listener != null) {
                    listener.onSideBarTouchStateChanged(true);
                }
                report(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                report(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastIndex = -1;
                if (listener != null) {
                    listener.onSideBarTouchStateChanged(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void report(MotionEvent event) {
        int index = (int) (event.getY() * letters.size() / getHeight());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        if (index != lastIndex && listener != null) {
            lastIndex = index;
            listener.onSideBarTouch(letters.get(index), (int) event.getX(), (int) event.getY(),
                    (int) event.getRawY());
        }
    }
}
