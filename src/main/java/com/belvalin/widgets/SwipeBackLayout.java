/*
 * Wraps an activity's window content so that a rightward horizontal drag slides the content to the
 * right and, past a quarter of the width, finishes with activity.onBackPressed. attachToActivity
 * moves the decor view's first child into this layout and puts this layout into the decor.
 * onInterceptTouchEvent claims a drag once it moves right beyond touch slop and stays within slop
 * vertically. onTouchEvent then scrolls the content with the finger and, on release, starts a
 * Scroller either back to 0 or out. computeScroll steps that Scroller, reports progress to
 * SlideListener and triggers the back press at the end of a slide-out. ViewPagers found in the
 * hierarchy keep their drags unless they are on page 0.
 */
package com.belvalin.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.belvalin.utils.DebugLog;
import com.belvalin.res.R;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    private static final String logTag = "SwipeBackLayout";

    /**
     * Rebuilt on every layout; findViewPagerAt tests them in this order.
     */
    private List<ViewPager> viewPagers = new LinkedList<ViewPager>();

    private View contentView;
    private Activity activity;
    private Scroller scroller;
    private Drawable shadow;

    /**
     * Raw screen coordinates of the ACTION_DOWN, and lastRawX the previous raw x used for per-move
     * deltas.
     */
    private int startX;
    private int startY;
    private int lastRawX;
    private int touchSlop;
    private int layoutWidth;

    private boolean isSwiping;
    private boolean isFinishing;
    private boolean disableSwipe = false;

    private SlideListener slideListener;
    private SlideStrategy slideStrategy;
    private float contentWidth = 0;

    InterceptListener interceptListener;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        shadow = getResources().getDrawable(R.drawable.shadow_left);
        shadow.setAlpha(150);
    }

    /**
     * Returns the first collected pager whose on-screen rectangle contains the event's raw point,
     * or null.
     */
    private ViewPager findViewPagerAt(List<ViewPager> viewPagers, MotionEvent ev) {

        if (viewPagers == null || viewPagers.size() == 0) {
            return null;
        }

        Rect hitRect = new Rect();
        int[] location = new int[2];
        for (ViewPager vp : viewPagers) {
            vp.getLocationOnScreen(location);
            hitRect.set(location[0], location[1], location[0] + vp.getWidth(),
                    location[1] + vp.getHeight());
            if (hitRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return vp;
            }
        }

        return null;
    }

    /**
     * Depth-first search; it does not descend into a ViewPager, so nested pagers are not
     * collected.
     */
    private void collectViewPagers(List<ViewPager> viewPagers, ViewGroup viewGroup) {

        View child;
        for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
            child = viewGroup.getChildAt(i);
            if (child instanceof ViewPager) {
                viewPagers.add((ViewPager) child);

            } else if (child instanceof ViewGroup) {
                collectViewPagers(viewPagers, (ViewGroup) child);
            }
        }
    }

    private boolean isEdgeSwipe(MotionEvent event) {
        if (slideStrategy == null) {
            return false;
        }

        return slideStrategy.fromEdgeSwipeBack(event);
    }

    /**
     * Animates scrollX back to 0 over 350 ms. Example: scrollX -200 starts at -200 with dx 200.
     */
    private void settle() {
        int destX = contentView.getScrollX();
        scroller.startScroll(contentView.getScrollX(), 0, -destX, 0,
                350);
        postInvalidate();
    }

    /**
     * Reports abs(scrollX) / width, with the width cached on first use. Example: -270 over 1080
     * gives 0.25.
     */
    private void notifySlide() {
        if (contentWidth == 0) {
            contentWidth = contentView.getWidth();
        }

        float x = Math.abs(contentView.getScrollX());
        if (slideListener != null) {
            slideListener.onSlide(x / contentWidth);
        }
    }

    private void setContentView(View contentView) {
        // The scrolled content is the parent of the given view
        this.contentView = (View) contentView.getParent();
    }

    public void slideOut() {
        isFinishing = true;
        // Ends one pixel short of a full width. Example: width 1080, scrollX -300 give destX 780
        // and dx -779, so the scroll ends at -1079.
        int destX = layoutWidth + contentView.getScrollX();

        scroller.startScroll(contentView.getScrollX(), 0, -destX + 1, 0,
                350);
        postInvalidate();
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowBackground });
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        // The old decor child is now inside this layout, which takes its place in the decor.
        decor.addView(this);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame applies the Scroller position and posts another invalidate until the
            // animation ends; the frame that finishes still returns true, so the finish check
            // below runs.
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();

            notifySlide();

            if (scroller.isFinished()) {
                if (isFinishing) {
                    activity.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && contentView != null) {
            // The shadow sits in the strip just left of contentView's left edge, which comes into
            // view as the scroll goes negative.
            int left = contentView.getLeft() - shadow.getIntrinsicWidth();
            int right = left + shadow.getIntrinsicWidth();
            int top = contentView.getTop();
            int bottom = contentView.getBottom();
            shadow.setBounds(left, top, right, bottom);
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // A ViewPager that is not on its first page handles the event itself
        ViewPager vp = findViewPagerAt(viewPagers, ev);
        if (vp != null && vp.getCurrentItem() != 0) {
            return super.onInterceptTouchEvent(ev);
        }

        // Disabled swipes and edge swipes claimed by the strategy fall back to the default
        // handling.
        if (disableSwipe || isEdgeSwipe(ev)) {
            return super.onInterceptTouchEvent(ev);
        }

        // Custom interceptor
        if (interceptListener != null && interceptListener.intercept(ev)) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Setting lastRawX here makes the first move delta count from the down point.
                lastRawX = startX = (int) ev.getRawX();
                startY = (int) ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int moveDistance = (int) ev.getRawX() - startX;
                int verticalMoveDistance = (int) ev.getRawY() - startY;
                // Only a rightward drag is claimed; a leftward or mostly vertical one is not.
                if (moveDistance > touchSlop
                        && Math.abs(verticalMoveDistance) < touchSlop) {
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            layoutWidth = getWidth();
        }
        // Pagers are recollected on each layout and searched in that order.
        viewPagers.clear();
        collectViewPagers(viewPagers, this);
        DebugLog.logDebug(logTag, "swipe layout Layout : ViewPager size = " + viewPagers.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swipe disabled, a swipe already under way still runs to its end.
        if (disableSwipe && !isSwiping) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int currentRawX = (int) event.getRawX();
                // delta is positive when moving left. Example: lastRawX 500 and current 520 give
                // -20, so scrollX drops by 20 and the content moves right.
                int delta = lastRawX - currentRawX;
                lastRawX = currentRawX;

                int moveDistance = currentRawX - startX;
                int verticalMoveDistance = (int) event.getRawY() - startY;
                if (moveDistance > touchSlop
                        && Math.abs(verticalMoveDistance) < touchSlop) {
                    isSwiping = true;
                }

                // A finger left of the start point moves nothing, though lastRawX is already
                // updated.
                if (moveDistance < 0) {
                    break;
                }

                // Keep tracking finger
                if (isSwiping == true) {
                    contentView.scrollBy(delta, 0);
                    notifySlide();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {

                isSwiping = false;
                // Example: width 1080 slides out once scrollX reaches -270.
                if (contentView.getScrollX() <= -layoutWidth / 4) {
                    isFinishing = true;
                    slideOut();
                    return true;
                }

                settle();
                isFinishing = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isSwiping = false;
                isFinishing = false;
                settle();
                break;
            }
            // Other actions, such as ACTION_DOWN, are consumed so that later moves arrive here.
            default: {
                return true;
            }
        }

        return true;
    }

    public void setDisableSwipe(boolean disableSwipe) {
        this.disableSwipe = disableSwipe;
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setOnSlideListener(SlideListener lis) {
        slideListener = lis;
    }

    public void setSlideStrategy(SlideStrategy slideStrategy) {
        this.slideStrategy = slideStrategy;
    }

    /**
     * 拖动滑过的距离与内容视图宽度的比， 初始为 0;
     */
    public interface SlideListener {
        void onSlide(float slideOffset);
    }

    /**
     * Returning true makes onInterceptTouchEvent return false for that event.
     */
    public interface InterceptListener {
        boolean intercept(MotionEvent ev);
    }

    /**
     * Returning true makes the layout leave the event to the default interception.
     */
    public interface SlideStrategy {
        boolean fromEdgeSwipeBack(MotionEvent event);
    }
}
