/*
 * Keeps at most one prebuilt web view per type, original and quick, in a static pool so a detail
 * screen can skip construction. obtain hands out the pooled view and removes it, or builds a new
 * one on the application context when none is pooled. recycleAll clears the pooled views and
 * empties the pool.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.util.SparseArray;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.widgets.web.NewsWebView;

public final class NewsWebViewPool {

	private static final int TYPE_ORIGINAL = 1;
	private static final int TYPE_QUICK = 2;

	private static SparseArray<NewsWebView> viewPool = new SparseArray<NewsWebView>();

	private static NewsWebView obtain(int type) {
		NewsWebView view = viewPool.get(type);
		if (view != null) {
			viewPool.remove(type);
			return view;
		}
		if (type == TYPE_QUICK) {
			return new QuickView(BelvaLinApp.getInstance());
		} else {
			return new OriginNewsView(BelvaLinApp.getInstance());
		}
	}

	public static void prepare() {
		// Refills only an empty pool: after obtainQuickView takes its view the size is 1, so
		// prepare does nothing and the quick slot stays empty until recycleAll.
		if (viewPool.size() > 0) {
			return;
		}
		OriginNewsView origin = new OriginNewsView(BelvaLinApp.getInstance());
		viewPool.put(TYPE_ORIGINAL, origin);
		QuickView quickView = new QuickView(BelvaLinApp.getInstance());
		viewPool.put(TYPE_QUICK, quickView);
	}

	public static OriginNewsView obtainOriginView() {
		return (OriginNewsView) obtain(TYPE_ORIGINAL);
	}

	public static QuickView obtainQuickView() {
		return (QuickView) obtain(TYPE_QUICK);
	}

	public static void recycleAll() {
		// Views already handed out are not cleared here; an exception from clearAll ends the loop,
		// but the pool is still emptied.
		try {
			for (int i = 0; i < viewPool.size(); i++) {
				NewsWebView view = viewPool.valueAt(i);
				if (view != null) {
					view.clearAll();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewPool.clear();
	}
}
