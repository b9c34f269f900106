/*
 * Extends a ListView so it asks for more rows when the user scrolls to the end. The constructors
 * add a footer holding a progress bar and register this object as the list's own scroll listener.
 * Any listener set from outside is kept and sent every scroll event first. When the last row comes
 * into view during a scroll or fling, onScroll shows the progress bar, sets the loading flag and
 * calls the load-more listener. The caller must call finishLoadMore when its data arrives, because
 * no further request is made until then.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belvalin.res.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * Used only once, in init, to inflate the footer.
	 */
	private LayoutInflater inflater;

	private ProgressBar progressBar;

	/** 监听滑动事件 **/
	private OnScrollListener scrollListener;

	/** 监听加载更多事件 **/
	private OnLoadMoreListener loadMoreListener;

	/** 最近一次的滑动状态 **/
	private int lastScrollState = 0;

	/**
	 * True from the moment a load is requested until finishLoadMore runs. This keeps repeated
	 * onScroll callbacks from sending duplicate requests.
	 */
	private boolean loading = false;

	/** 是否允许加载更多的内容 **/
	private boolean loadMoreEnabled = true;

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/* Add Footer to ListView */
		View footer = inflater.inflate(
				R.layout.load_more_footer, this, false);
		progressBar = (ProgressBar) footer
				.findViewById(R.id.load_more_progressBar);
		addFooterView(footer);
		// Calls the super method because this class overrides setOnScrollListener to only store
		// the outside listener. Without this call no scroll events would reach this class.
		super.setOnScrollListener(this);
	}

	/**
	 * 加载更多
	 */
	public void loadMore() {
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * Clears the loading flag so the next scroll to the end can trigger another request, and hides
	 * the footer spinner.
	 */
	public void finishLoadMore() {
		loading = false;
		progressBar.setVisibility(View.GONE);
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

		// With no load-more listener the footer logic is skipped entirely, and only the forwarding
		// above takes place.
		if (null == loadMoreListener) {
			return;
		}

		// 如果没有填充整个页面，则隐藏footer脚步局
		if (visibleItemCount == totalItemCount) {
			progressBar.setVisibility(View.GONE);
			return;
		}

		// totalItemCount includes the footer, so this is true once the footer is visible. For
		// example, first 10 plus visible 5 is at least a total of 15.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		// The non-idle check means only user scrolls and flings trigger a load. onScroll calls
		// that come from layout while the list is idle do not.
		if (!loading && loadMore && lastScrollState != SCROLL_STATE_IDLE
				&& loadMoreEnabled) {
			progressBar.setVisibility(View.VISIBLE);
			loading = true;
			loadMore();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			view.invalidateViews();
		}
		// Recorded before forwarding, so onScroll always sees the latest state.
		lastScrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	/**
	 * 设置是否允许加载更多
	 * **/
	public void setLoadMoreStates(boolean isFinsh) {
		// A value of false stops new load requests but leaves any load already in progress
		// running.
		loadMoreEnabled = isFinsh;
	}

	/**
	 * 为ListView设置事件监听器
	 **/
	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		loadMoreListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

}
