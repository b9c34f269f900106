/*
 * A down stores the touch point and edgeAt picks the tracked edge; a move is intercepted once its
 * pull away from that edge passes the touch slop and beats the sideways movement. onTouchEvent
 * then shifts the content by the pull, and UP or CANCEL calls settle, which animates it back to 0
 * or off-screen and finishes the activity only in the latter case.
 */
package com.belvalin.widgets.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Hosts an activity's content and finishes the activity when the content is dragged away from one
 * of the tracked edges (ViewDragHelper.EDGE_* flags): a drag that starts within the edge size of
 * such an edge moves the content, and a release past a third of the way slides it out.
 */
public class AllSwipeLayout extends FrameLayout {

    private final int touchSlop;
    private Activity activity;
    private View contentView;
    private int edgeFlags = ViewDragHelper.EDGE_LEFT;
    private int edgeSize;
    /**
     * One EDGE_* flag chosen at the last down, or 0 when it was outside every tracked zone; 0
     * turns off dragging for the whole gesture.
     */
    private int trackedEdge;
    private boolean dragging;
    private float downX;
    private float downY;

    public AllSwipeLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the activity's content into this layout and this layout into the window.
     */
    public void attachToActivity(Activity activity) {
        // Takes the decor view's first child out and re-parents it here, then puts this layout in
        // its place, so that content moves by contentView's translation. Call once per activity,
        // after setContentView.
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    /**
     * Checks left, right, top, bottom in that order, so in a corner with left and top both
     * tracked, left wins.
     */
    private int edgeAt(float x, float y) {
        int[] edges = {ViewDragHelper.EDGE_LEFT, ViewDragHelper.EDGE_RIGHT, ViewDragHelper.EDGE_TOP,
                ViewDragHelper.EDGE_BOTTOM};
        boolean[] near = {x < edgeSize, x > getWidth() - edgeSize, y < edgeSize, y > getHeight() - edgeSize};
        for (int i = 0; i < edges.length; i++) {
            if ((edgeFlags & edges[i]) != 0 && near[i]) {
                return edges[i];
            }
        }
        return 0;
    }

    /**
     * Distance moved away from the tracked edge, never below 0.
     */
    private float pulled(float x, float y) {
        switch (trackedEdge) {
            case ViewDragHelper.EDGE_LEFT:
                // Left edge, down at x 10, now at x 300: pull 290; back at x 0 gives 0, not -10.
                return Math.max(0, x - downX);
            case ViewDragHelper.EDGE_RIGHT:
                return Math.max(0, downX - x);
            case ViewDragHelper.EDGE_TOP:
                return Math.max(0, y - downY);
            case ViewDragHelper.EDGE_BOTTOM:
                return Math.max(0, downY - y);
            default:
                return 0;
        }
    }

    private boolean horizontal() {
        return trackedEdge == ViewDragHelper.EDGE_LEFT || trackedEdge == ViewDragHelper.EDGE_RIGHT;
    }

    private void moveContent(float distance) {
        if (contentView == null) {
            return;
        }
        // Right and bottom pulls move the content the negative way: a right-edge pull of 100 gives
        // translationX -100.
        float sign = trackedEdge == ViewDragHelper.EDGE_RIGHT || trackedEdge == ViewDragHelper.EDGE_BOTTOM ? -1 : 1;
        if (horizontal()) {
            contentView.setTranslationX(sign * distance);
        } else {
            contentView.setTranslationY(sign * distance);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                trackedEdge = edgeAt(downX, downY);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (trackedEdge != 0) {
                    float along = pulled(ev.getX(), ev.getY());
                    float across = horizontal() ? Math.abs(ev.getY() - downY) : Math.abs(ev.getX() - downX);
                    // With slop 24, moving 30 right and 10 down from the left edge starts a drag;
                    // a mostly vertical move is left to the child.
                    if (along > touchSlop && along > across) {
                        dragging = true;
                        // Returning true sends the rest of the gesture to onTouchEvent and a
                        // cancel to the child.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down; claiming it on a tracked edge lets the
                // later moves arrive here.
                return trackedEdge != 0;
            case MotionEvent.ACTION_MOVE:
                if (trackedEdge != 0) {
                    dragging = true;
                    moveContent(pulled(event.getX(), event.getY()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float size = horizontal() ? getWidth() : getHeight();
                    // Slides out only for an UP past a third of the size; a cancel always springs
                    // back. Width 1080: pull 361 closes, 360 returns.
                    settle(pulled(event.getX(), event.getY()) > size / 3 && event.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void settle(final boolean out) {
        if (contentView == null) {
            return;
        }
        float sign = trackedEdge == ViewDragHelper.EDGE_RIGHT || trackedEdge == ViewDragHelper.EDGE_BOTTOM ? -1 : 1;
        // A full width or height in the drag direction puts the content wholly off-screen.
        float target = out ? sign * (horizontal() ? getWidth() : getHeight()) : 0;
        android.view.ViewPropertyAnimator animation = contentView.animate().setDuration(200);
        if (horizontal()) {
            animation.translationX(target);
        } else {
            animation.translationY(target);
        }
        animation.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Finishes only after the slide, and with no window animation, so nothing animates
                // over content already gone; isFinishing avoids a second finish.
                if (out && activity != null && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        }).start();
    }
}
