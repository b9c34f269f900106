/*
 * A list view that draws an extra panel beside its vertical scrollbar and moves the panel so its
 * top follows how far the content has scrolled. onScroll records each visible child's height by
 * adapter position, adds up the heights of items scrolled past into scrollOffset, estimates the
 * total scroll range from the recorded heights, and maps one onto the other as panelTop. onLayout
 * places the panel there and dispatchDraw paints it. awakenScrollBars shows the panel with an in
 * animation and schedules a fade-out. The view also counts idle scroll states and records touch-up
 * points.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollBarListView extends LoadMoreListView {

    /**
     * Panel width in pixels (106 dp), set by every constructor; being static, it is shared by all
     * instances. onScroll uses it only as a per-item height estimate when exactly two heights are
     * recorded.
     */
    private static int scrollBarPanelWidth = 0;

    private View scrollBarPanel = null;

    /**
     * Filled lazily in onScroll while zero: the panel's measured height and how far its top can
     * move, which is the view height minus the panel height. onScroll caps panelTop at
     * maxPanelTravel.
     */
    private int panelHeight;
    private int maxPanelTravel;
    private int panelTop = 0;

    private Animation panelInAnimation = null;
    private Animation panelOutAnimation = null;

    private final Handler handler = new Handler();
    /**
     * Starts the out animation; that animation's listener then sets the panel GONE.
     * awakenScrollBars posts it only when a panel exists.
     */
    private final Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (panelOutAnimation != null) {
                scrollBarPanel.startAnimation(panelOutAnimation);
            }
        }
    };

    /**
     * State carried between onScroll calls. lastFirstPosition is the first visible position at the
     * previous call. scrollOffset is the summed height of the items above the current first item.
     * contentScrollOffset adds the hidden part of the first item, the dividers and the top
     * padding. scrollRange is the estimated total scrollable height.
     */
    private int lastFirstPosition;
    private int scrollRange;
    private int scrollOffset;
    private int contentScrollOffset;

    /**
     * Height of the item that was first at the previous call, added to scrollOffset once that item
     * scrolls out; -1 until first set.
     */
    private int firstChildHeight = -1;

    /**
     * Every ACTION_UP point seen by dispatchTouchEvent, in this view's coordinates;
     * getTouchUpRecords hands out this same list.
     */
    private List<Point> touchUpRecords = new ArrayList<Point>();
    private int scrollTime;

    /**
     * Last seen height of each child, keyed by adapter position. onScroll writes it for visible
     * items and reads it for skipped items and for the range estimate; entries are never removed.
     */
    private SparseIntArray childHeights = new SparseIntArray();

    public ScrollBarListView(Context context) {
        this(context, null);
    }

    public ScrollBarListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ScrollBarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scrollBarPanelWidth = DeviceInfo.dpToPx(context, 106.0F);
        applyStyleAttributes(context, attrs);
    }

    /**
     * A missing panel attribute leaves the view without a panel, and missing animation attributes
     * fall back to the bundled scrollbar animations.
     */
    private void applyStyleAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollBarListView);
        int id = a.getResourceId(R.styleable.ScrollBarListView_scrollBarPanel, -1);
        int inAnimationId = a.getResourceId(
                R.styleable.ScrollBarListView_scrollBarPanelInAnimation,
                R.anim.scrollbar_in_animation);
        int outAnimationId = a.getResourceId(
                R.styleable.ScrollBarListView_scrollBarPanelOutAnimation,
                R.anim.scrollbar_out_animation);
        a.recycle();

        if (id != -1) {
            setScrollBarPanel(id);
        }

        int fadeDuration = ViewConfiguration.getScrollBarFadeDuration();

        if (inAnimationId > 0) {
            panelInAnimation = AnimationUtils.loadAnimation(getContext(), inAnimationId);
        }

        if (outAnimationId > 0) {
            panelOutAnimation = AnimationUtils.loadAnimation(getContext(), outAnimationId);
            // The out animation takes the system scrollbar fade duration whatever the resource
            // says.
            panelOutAnimation.setDuration(fadeDuration);

            panelOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (scrollBarPanel != null) {
                        // Hiding the panel here makes the next awakenScrollBars see GONE and
                        // replay the in animation.
                        scrollBarPanel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Right-aligns the panel just left of the vertical scrollbar, at panelTop. Example: view width
     * 1080, panel 300 and scrollbar 12 give a left edge of 768, so the panel spans 768 to 1068. It
     * needs a non-null panel.
     */
    private void layoutPanel() {
        int panelDeltaWidth = getVerticalScrollbarWidth();

        int panelLeft = getMeasuredWidth()
                - scrollBarPanel.getMeasuredWidth()
                - panelDeltaWidth;

        scrollBarPanel.layout(panelLeft,
                panelTop,
                panelLeft + scrollBarPanel.getMeasuredWidth(),
                panelTop + panelHeight);
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        boolean b = super.awakenScrollBars(startDelay, invalidate);

        // The panel reacts only when super actually woke the scrollbars.
        if (b && scrollBarPanel != null) {

            if (scrollBarPanel.getVisibility() == View.GONE) {
                scrollBarPanel.setVisibility(View.VISIBLE);
                if (panelInAnimation != null) {
                    scrollBarPanel.startAnimation(panelInAnimation);
                }
            }

            // Removing the pending fade before reposting pushes the fade-out startDelay later on
            // each call, so the panel stays up while scrolling continues.
            handler.removeCallbacks(fadeOutRunnable);
            handler.postAtTime(fadeOutRunnable,
                    AnimationUtils.currentAnimationTimeMillis() + startDelay
            );
        }

        return b;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (scrollBarPanel != null && scrollBarPanel.getVisibility() == View.VISIBLE) {
            // The panel is inflated without being added as a child, so it is drawn here by hand,
            // after the list items and on top of them.
            drawChild(canvas, scrollBarPanel, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchUpRecords.add(new Point((int) ev.getX(), (int) ev.getY()));
        }

        return super.dispatchTouchEvent(ev);
    }

    public int getScrollTime() {
        return scrollTime;
    }

    public List<Point> getTouchUpRecords() {
        return touchUpRecords;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending fade so the runnable does not run after detach.
        handler.removeCallbacks(fadeOutRunnable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (scrollBarPanel != null) {
            layoutPanel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures the panel with the list's own specs, and only once an adapter is set.
        if (scrollBarPanel != null && getAdapter() != null) {
            measureChild(scrollBarPanel, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (scrollBarPanel == null || totalItemCount <= 0) {
            return;
        }

        int firstPosition = getFirstVisiblePosition();

        // i walks adapter positions while j indexes the matching child. A height is stored when it
        // is new or has changed.
        for (int i = firstPosition, j = 0; i <= getLastVisiblePosition(); i++, j++) {

            if (childHeights.indexOfKey(i) < 0 || getChildAt(j).getHeight() != childHeights.get(i)) {
                childHeights.put(i, getChildAt(j).getHeight());
            }
        }

        // 每次回调不一定只发生一次，因此利用标志变量保存之前的firstVisibleItem值，
        // 只有下一个item超出一屏时，才会被系统回收。
        View headView = getChildAt(0);
        if (headView != null) {
            // Forward scroll: adds the old first item's height plus the heights of positions
            // skipped in between. Example: lastFirstPosition 3, first 6, firstChildHeight 100,
            // positions 5 and 4 at 120 and 80 give 300 more.
            if (lastFirstPosition < firstPosition) {
                int len = 0;
                int diff = firstPosition - lastFirstPosition;

                if (diff != 1) {
                    for (int i = firstPosition - 1; i > lastFirstPosition; i--) {
                        if (childHeights.indexOfKey(i) >= 0) {
                            len += childHeights.get(i);

                        } else {
                            // item height may not be same as previous heights
                            len += headView.getHeight();
                        }
                    }
                }

                scrollOffset = scrollOffset + firstChildHeight + len;
                firstChildHeight = headView.getHeight();

            } else if (firstPosition >= lastFirstPosition) {
                // Only equal positions reach here; at position 0 the offset is re-anchored to 0.
                if (firstPosition == 0) {
                    firstChildHeight = headView.getHeight();
                    scrollOffset = 0;
                }

            } else {
                // Backward scroll: subtracts the new first item's height plus the skipped
                // positions between. Example: last 6, first 4 subtracts the height of position 4
                // and that of position 5.
                int len = 0;
                int diff = lastFirstPosition - firstPosition;
                if (diff != 1) {
                    for (int i = lastFirstPosition - 1; i > firstPosition; i--) {
                        if (childHeights.indexOfKey(i) >= 0) {
                            len += childHeights.get(i);

                        } else {
                            len += headView.getHeight();
                        }
                    }
                }

                scrollOffset = scrollOffset - (headView.getHeight() + len);
                firstChildHeight = headView.getHeight();
            }

            if (firstChildHeight < 0) {
                firstChildHeight = 0;
            }

            // headView.getTop() is zero or negative once the item is partly hidden, so subtracting
            // it adds the hidden part. Example: scrollOffset 300, top -40, divider 2, position 6,
            // padding 0 gives 300 + 40 + 12 = 352.
            contentScrollOffset = scrollOffset
                    - headView.getTop()
                    + (getDividerHeight() * firstPosition)
                    + getPaddingTop();

            lastFirstPosition = firstPosition;
        }

        if (panelHeight == 0) {
            panelHeight = scrollBarPanel.getMeasuredHeight();
        }
        if (maxPanelTravel == 0) {
            maxPanelTravel = getMeasuredHeight() - panelHeight;
        }

        // Range = height at key 0 + average of the other recorded heights * (totalItemCount - 1)
        // - view height. With one or two entries only the key-0 height counts.
        int hlen = childHeights.size();
        // Example: heights {0:200, 1:100, 2:120}, 50 items, view 1000 give average 110 and range
        // 110*49 + 200 - 1000 = 4590. valueAt walks keys in ascending order, and get(0) yields 0
        // when position 0 was never recorded.
        scrollRange = 0;
        if (hlen > 0) {
            int firstHeight = childHeights.get(0);
            if (hlen > 2) {
                int average = 0;
                for (int i = 1; i < hlen; i++) {
                    average += childHeights.valueAt(i);
                }

                average = average / (hlen - 1);

                scrollRange = average * (totalItemCount - 1);
            }

            scrollRange += firstHeight;
            scrollRange -= getMeasuredHeight();
        }

        // Example: 10 items with a width of 318 px adds 318*9.
        if (hlen == 2 && totalItemCount > hlen) {
            scrollRange += (scrollBarPanelWidth * (totalItemCount - 1));
        }

        if (scrollRange != 0) {
            // Scales the content offset into the panel's travel using integer math. Example: 352 *
            // 800 / 4590 gives a panelTop of 61.
            panelTop = contentScrollOffset * maxPanelTravel / scrollRange;
        }

        if (panelTop > maxPanelTravel) {
            panelTop = maxPanelTravel;
        }

        layoutPanel();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Counts each report of the idle state, exposed by getScrollTime.
            scrollTime++;
        }
    }

    public void setScrollBarPanel(int resId) {
        setScrollBarPanel(LayoutInflater.from(getContext()).inflate(resId, this, false));
    }

    public void setScrollBarPanel(View view) {
        scrollBarPanel = view;
        // The panel starts GONE so that the first awakenScrollBars reveals it with the in
        // animation; requestLayout gets it measured and placed.
        scrollBarPanel.setVisibility(View.GONE);

        requestLayout();
    }
}
