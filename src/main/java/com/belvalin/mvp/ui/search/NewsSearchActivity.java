/*
 * Runs a paged keyword news search and feeds each page into an embedded list fragment. doSearch
 * and the fragment's pull-to-refresh reset pageIndex and call fetchNews, which asks the presenter
 * for 20 items at offset pageIndex * 20. showNewsList then replaces or extends the adapter's items
 * and advances pageIndex only when a non-empty page arrived. onResume registers a timestamp key
 * with KeyWordUtil and onDestroy unregisters the same key, tying KeyWordUtil's highlight
 * bookkeeping to this screen's lifetime. The fragment reaches the activity by casting
 * getActivity(), so it must be hosted by this activity.
 */
package com.belvalin.mvp.ui.search;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.analytics.LogManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsListPresenter;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;

import java.util.List;

public class NewsSearchActivity extends BaseSearchActivity {

    private SearchFragment searchFragment;
    /**
     * Set once, on the first resume, and then left unchanged, so registering and unregistering
     * with KeyWordUtil always use the same key.
     */
    private long searchStartTime = 0;

    private String sourceOid;

    /**
     * Number of non-empty pages received since the last reset; after two such pages the next
     * load-more asks for offset 40.
     */
    private int pageIndex = 0;
    
    private Handler handler = new Handler(Looper.getMainLooper());

    private void fetchNews(boolean isRefresh, boolean isLoadMore) {
        // 20 items per page
        int position = pageIndex * 20;
        presenter.setIsRefresh(isRefresh);
        presenter.setIsLoadMore(isLoadMore);
        // Page size and offset go to the presenter as strings; with pageIndex 2 these are "20" and
        // "40".
        presenter.fetchNewsWithWords(keyword, sourceOid, null, String.valueOf(20), String.valueOf(position));
    }

    @Override
    protected void doSearch(String keyword) {
        // KeyWordUtil converts an item's highlight tags only while that item is not yet in its
        // current list, so clearing the list lets the new results be converted again.
        KeyWordUtil.clearCurrentItems();
        pageIndex = 0;
        if (searchFragment != null) {
            searchFragment.showLoadingState();
        }
        fetchNews(true, false);
    }

    @Override
    public void showNewsList(List<NewsItem> newsItems, boolean isRefresh, boolean isLoadMore) {
        super.showNewsList(newsItems, isRefresh, isLoadMore);
        if (searchFragment != null) {
            searchFragment.showError();
            NewsListAdapter adapter = searchFragment.getAdapter();
            if (adapter == null) {
                return;
            }
            // A refresh replaces the list; a load-more appends to it.
            if (!isLoadMore) {
                adapter.clearItems();
            }
            if (ListUtils.isNotEmpty(newsItems)) {
                adapter.addItems(newsItems);
                // An empty page leaves pageIndex unchanged, so the next load-more asks for the
                // same offset again.
                pageIndex++;
            }
        }
        if (isRefresh && searchFragment != null) {
            searchFragment.onRefreshComplete();
        }
        if (isLoadMore && searchFragment != null) {
            searchFragment.loadMore();
        }
        LogManager.getInstance().flushSoon();
    }

    @Override
    protected Fragment createFragment() {
        // One fragment instance is reused, but the news source is applied again on every call.
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        searchFragment.setNewsSource(newsSource);
        return searchFragment;
    }

    @Override
    protected void clearResults() {
        // Relies on createFragment having already set searchFragment.
        NewsListAdapter newsListAdapter = searchFragment.getAdapter();
        if (newsListAdapter != null) {
            newsListAdapter.clearItems();
        }
    }

    @Override
    protected void onSearchReset() {
        // Cancels the in-flight request for the current keyword, then stops any visible refresh
        // spinner.
        presenter.cancelFetchNewsWithWords(keyword);
        if (searchFragment != null) {
            searchFragment.showError();
            if (searchFragment.getRecyclerView().isRefreshing()) {
                searchFragment.getRecyclerView().setRefreshing(false);
            }
        }
    }

    @Override
    protected void onPostInit() {
        String keyWord = getIntent().getStringExtra("key_word");
        if(!TextUtils.isEmpty(keyWord)){
            // The keyword field holds the encoded form, while the input box shows the raw text.
            keyword = encodeKeyword(keyWord);
            sourceOid = getIntent().getStringExtra("oid");
            keywordInput.setText(keyWord);
            keywordInput.setSelection(keyWord.length());
            // The search runs 500 ms later; onDestroy removes pending callbacks so it cannot run
            // after the screen is gone.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSearch(keyword);
                }
            }, 500);
        }else{
            showSoftInput();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Uses the key registered in onResume; if the screen was never resumed, the key is 0.
        KeyWordUtil.registerSearch(searchStartTime, false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (searchStartTime == 0) {
            searchStartTime = System.currentTimeMillis();
        }
        // Every resume registers again, which points KeyWordUtil's current list back at this
        // screen's list when several search screens exist.
        KeyWordUtil.registerSearch(searchStartTime, true);
        super.onResume();
    }
    
    public static class SearchFragment extends BaseNewsListFragment {

        @Override
        protected void showPlaceHolders() {
        }

        @Override
        public void onRefresh() {
            // The highlight list is cleared even when the fragment is detached and no fetch
            // follows.
            KeyWordUtil.clearCurrentItems();
            if (isDetached()) {
                return;
            }
            // When online, paging restarts from the first page; when offline, a toast is shown and
            // the refresh ends without fetching.
            if (DeviceInfo.isNetworkAvailable(
                    getActivity().getApplicationContext())) {
                ((NewsSearchActivity) getActivity()).pageIndex = 0;
                ((NewsSearchActivity)getActivity()).fetchNews(true, false);
            } else {
                ToastUtils.showShortToast(getActivity(),
                        R.string.no_network);
                onRefreshComplete();
            }
        }

        @Override
        protected void initPresenter() {
            presenter = new NewsListPresenter();
        }

        @Override
        protected void initAdapter() {
            super.initAdapter();
            adapter.setShowNewsTitle(true);
            adapter.setDisplayMode(4);
            adapter.setShowImages(false);
        }

        @Override
        public void requestLoadMore() {
            if (isDetached()) {
                return;
            }
            // The base class runs before the network check, so its load-more handling starts even
            // when nothing is fetched.
            super.requestLoadMore();
            if (DeviceInfo.isNetworkAvailable(
                    getActivity().getApplicationContext())) {
                ((NewsSearchActivity) getActivity()).fetchNews(false, true);
            } else {
                ToastUtils.showShortToast(getActivity(),
                        R.string.no_network);
                // The offline path calls loadMore without fetching, the same call the activity
                // makes after load-more results arrive.
                loadMore();
            }
        }
    }
}
