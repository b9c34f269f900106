package com.aspsine.irecyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.aspsine.irecyclerview.footer.FooterView;
import com.aspsine.irecyclerview.header.RefreshHeader;
import com.aspsine.irecyclerview.listeners.OnLoadMoreListener;
import com.aspsine.irecyclerview.listeners.OnRefreshListener;

import java.util.List;

/**
 * Stand-in for the pull-to-refresh RecyclerView of a list library that no registry serves under
 * the names this app calls. The adapter is wrapped so that position 0 is the refresh header and the
 * last position the load-more footer (the app's positions are therefore one above its adapter's).
 * Pulling down at the top opens the header; releasing past its height refreshes; scrolling onto
 * the app's last row loads more. At rest the header row is closed and hidden.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_HEADER = Integer.MIN_VALUE + 11;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 12;
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_PULLING = 1;
    private static final int STATUS_RELEASE = 2;
    private static final int STATUS_REFRESHING = 3;

    private final FrameLayout headerContainer;
    private final FrameLayout footerContainer;
    private View headerView;
    private View footerView;
    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int status = STATUS_DEFAULT;
    private int headerHeight;
    private boolean loadingMore;
    private boolean pulling;
    private float lastY;
    private ValueAnimator animator;
    private WrapperAdapter wrapper;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerContainer = new FrameLayout(context);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContainer.setVisibility(View.INVISIBLE);
        footerContainer = new FrameLayout(context);
        footerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            loadingMore = false;
            setFooterStatus(FooterView.Status.GONE);
        }
    }

    public void setRefreshHeaderView(View view) {
        headerView = view;
        headerContainer.removeAllViews();
        if (view != null) {
            headerContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void setLoadMoreFooterView(View view) {
        footerView = view;
        footerContainer.removeAllViews();
        if (view != null) {
            footerContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setFooterStatus(FooterView.Status.GONE);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * true opens the header and starts a refresh (the refresh listener is called); false closes it.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status != STATUS_REFRESHING && refreshEnabled && headerView != null) {
                startRefresh(false);
            }
        } else if (status != STATUS_DEFAULT || headerHeight > 0) {
            if (status == STATUS_REFRESHING && trigger() != null) {
                trigger().onComplete();
            }
            changeStatus(STATUS_DEFAULT, false);
            animateHeaderTo(0);
        }
    }

    /**
     * @return whether a pull can start a refresh
     */
    public boolean canRefresh() {
        return refreshEnabled && headerView != null;
    }

    /**
     * Scrolls back to the top.
     */
    public void scrollToTop() {
        scrollToPosition(0);
    }

    /**
     * Ends a load-more: the footer hides and the next scroll to the end can load again.
     */
    public void loadMoreComplete() {
        loadingMore = false;
        setFooterStatus(FooterView.Status.GONE);
    }

    /**
     * @return whether a refresh is running
     */
    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    /**
     * Shows the scroll bars for a moment (public here so the list's host can call it).
     */
    @Override
    public boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapper != null) {
            wrapper.detach();
        }
        wrapper = adapter == null ? null : new WrapperAdapter(adapter);
        super.setAdapter(wrapper);
    }

    private RefreshHeader trigger() {
        return headerView instanceof RefreshHeader ? (RefreshHeader) headerView : null;
    }

    private void setFooterStatus(FooterView.Status footerStatus) {
        if (footerView instanceof FooterView) {
            ((FooterView) footerView).setStatus(footerStatus);
        } else if (footerView != null) {
            footerView.setVisibility(footerStatus == FooterView.Status.GONE ? View.GONE : View.VISIBLE);
        }
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || loadMoreListener == null || loadingMore || status != STATUS_DEFAULT) {
            return;
        }
        Adapter adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() <= 2) {
            return;
        }
        int last;
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            last = -1;
            for (int p : positions) {
                last = Math.max(last, p);
            }
        } else {
            return;
        }
        // the app's last row is shown (the footer row after it has no height until it loads)
        if (last >= adapter.getItemCount() - 2) {
            loadingMore = true;
            setFooterStatus(FooterView.Status.LOADING);
            loadMoreListener.onLoadMore();
        }
    }

    private int fullHeaderHeight() {
        if (headerView == null) {
            return 0;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = headerView.getMeasuredHeight();
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void startRefresh(boolean underTouch) {
        changeStatus(STATUS_REFRESHING, underTouch);
        if (trigger() != null) {
            trigger().onRefresh();
        }
        animateHeaderTo(fullHeaderHeight());
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void changeStatus(int newStatus, boolean underTouch) {
        if (newStatus == status) {
            return;
        }
        int last = status;
        status = newStatus;
        if (trigger() != null) {
            trigger().onStart(underTouch, newStatus, last);
            if (newStatus == STATUS_RELEASE) {
                trigger().onReleaseToRefresh();
            }
        }
    }

    private void setHeaderHeight(int height, boolean underTouch) {
        headerHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = headerHeight;
        headerContainer.setLayoutParams(lp);
        headerContainer.setVisibility(headerHeight > 0 ? View.VISIBLE : View.INVISIBLE);
        int full = fullHeaderHeight();
        if (status != STATUS_REFRESHING) {
            changeStatus(headerHeight == 0 ? STATUS_DEFAULT
                    : headerHeight < full ? STATUS_PULLING : STATUS_RELEASE, underTouch);
        }
        if (trigger() != null) {
            trigger().onMove(underTouch, true, headerHeight, full > 0 ? headerHeight / (float) full : 0f);
        }
    }

    private void animateHeaderTo(final int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (headerHeight == target) {
            onHeaderSettled();
            return;
        }
        animator = ValueAnimator.ofInt(headerHeight, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setHeaderHeight(target, false);
                    onHeaderSettled();
                }
            }
        });
        animator.start();
    }

    private void onHeaderSettled() {
        if (headerHeight == 0 && status != STATUS_REFRESHING && trigger() != null) {
            trigger().onReset();
        }
    }

    /**
     * The list shows its first row at the top. (The closed header is a row of no height, which the
     * scroll offset does not count as shown, so canScrollVertically(-1) can't tell this.)
     */
    private boolean isHeaderAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            pulling = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshEnabled && headerView != null && status != STATUS_REFRESHING) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    float y = event.getY();
                    float dy = y - lastY;
                    lastY = y;
                    if (isHeaderAtTop() && (dy > 0 || headerHeight > 0)) {
                        if (animator != null) {
                            animator.cancel();
                        }
                        pulling = true;
                        setHeaderHeight(headerHeight + (int) (dy / 2), true);
                        if (headerHeight > 0) {
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (pulling) {
                        pulling = false;
                        if (trigger() != null) {
                            trigger().onRelease();
                        }
                        boolean open = headerHeight > 0;
                        if (status == STATUS_RELEASE) {
                            startRefresh(true);
                        } else {
                            animateHeaderTo(0);
                        }
                        if (open) {
                            return true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            lastY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
            setIsRecyclable(false);
        }
    }

    /**
     * Puts the header before and the footer after the app's rows, and passes every change of the
     * app's adapter on one position further.
     */
    private class WrapperAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;
        private final AdapterDataObserver observer;

        WrapperAdapter(Adapter inner) {
            this.inner = inner;
            observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + 1, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    if (count == 1) {
                        notifyItemMoved(from + 1, to + 1);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            };
            inner.registerAdapterDataObserver(observer);
        }

        void detach() {
            inner.unregisterAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View view = viewType == TYPE_HEADER ? headerContainer : footerContainer;
                ViewParent oldParent = view.getParent();
                if (oldParent instanceof ViewGroup) {
                    ((ViewGroup) oldParent).removeView(view);
                }
                return new FixedHolder(view);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof FixedHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - 1, payloads);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder(holder, position, java.util.Collections.emptyList());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return !(holder instanceof FixedHolder) && inner.onFailedToRecycleView(holder);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
