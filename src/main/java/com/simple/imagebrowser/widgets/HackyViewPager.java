/*
 * Extends ViewPager so that swipe paging can be switched off and page changes animate over a fixed
 * 200 ms. At construction, reflection replaces the pager's private scroller field with a
 * FixedSpeedScroller; if the lookup or the assignment throws, the exception is caught and the
 * default scroller stays in place. Both touch hooks check scrollEnabled, which setScrollEnable
 * sets, before delegating to ViewPager. When it is off they return false, so the pager neither
 * intercepts nor consumes touches.
 */
package com.simple.imagebrowser.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class HackyViewPager extends ViewPager {
    /**
     * Defaults to true, so paging works until setScrollEnable(false) is called.
     */
    private boolean scrollEnabled = true;

    public HackyViewPager(Context context) {
        super(context);
        initScroller();
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // Swaps ViewPager's private scroller for one with a fixed scroll duration
    private void initScroller() {
        try {
            // This depends on ViewPager declaring a field with exactly this name; if it does not,
            // getDeclaredField throws NoSuchFieldException, which the catch below absorbs.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this, new FixedSpeedScroller(getContext()));
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is on, the superclass result is returned; the listed exceptions from it, and
        // the disabled case, both fall through to false.
        try {
            if (scrollEnabled) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException ex) {
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (scrollEnabled) {
                return super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnabled = scrollEnable;
    }

    /**
     * Being an inner, non-static class, each instance holds a reference to its enclosing pager.
     */
    public class FixedSpeedScroller extends Scroller {

        public FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        /**
         * Any scroll started through this overload lasts 200 ms, whatever duration the caller
         * passed in or the distance to travel.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, 200);
        }
    }
}
