/*
 * A news list fragment for items that came from a push. Pull-to-refresh and load-more are switched
 * off, the footer is hidden, and a list passed to setPendingItems is shown on the first onResume
 * only. When a push id is set, each detail intent the list builds also carries that id and the
 * text PushUtils derives from it.
 */
package com.belvalin.mvp.ui.push.framents;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.push.PushUtils;

import java.util.List;

public class PushNewsFragment extends NewsListFragment {

	/**
	 * An empty string means no push, and putListExtras then adds no push extras.
	 */
	private String pushId = "";

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	@Override
	protected void putListExtras(Intent intent, NewsItem selected) {

		super.putListExtras(intent, selected);
		if (!TextUtils.isEmpty(pushId)) {
			intent.putExtra("push_id", pushId);
			intent.putExtra("push_sdk",
					PushUtils.getText(pushId));
		}
	}

	private List<NewsItem> pendingItems;
	private boolean pushHandled = false;

	@Override
	protected void initRecyclerView(View view) {
		super.initRecyclerView(view);
		recyclerView.setRefreshEnabled(false);
		recyclerView.setLoadMoreEnabled(false);
	}

	@Override
	protected void initAdapter() {
		super.initAdapter();
		adapter.setFooterStyle(4);
		adapter.setFooterVisible(false);
	}

	@Override
	public void requestLoadMore() {
		onFetchStart();
	}

	public void setPendingItems(List<NewsItem> items) {
		pendingItems = items;
	}

	@Override
	protected void showPlaceHolders() {
	}

	@Override
	public void onRefreshComplete() {
		recyclerView.setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pushHandled)
			return;
		// The flag is set before the null checks, so a later resume never applies items, even if
		// the adapter or the list was still null on the first one.
		pushHandled = true;
		if (pendingItems != null && adapter != null)
			adapter.setItems(pendingItems);
	}
}
