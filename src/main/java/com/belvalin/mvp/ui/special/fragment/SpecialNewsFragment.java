/*
 * Lists the news of one topic. reportNetworkStats clears the adapter, puts the topic item on top
 * and asks the presenter to load the topic's news. The presenter answers through showNews2, which
 * appends a "no more" footer item, adds the items to the adapter and closes the progress dialog
 * opened in initPresenter. Refresh and load-more are turned off. The hosting activity supplies a
 * scroll listener and reaches the presenter through showLocateFailed to share the topic.
 */
package com.belvalin.mvp.ui.special.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.special.adapter.SpecialNewsAdapter;
import com.belvalin.mvp.ui.special.presenter.SpecialNewsPresenter;
import com.belvalin.mvp.ui.special.view.SpecialNewsView;
import com.belvalin.res.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialNewsFragment extends NewsListFragment implements SpecialNewsView {
    private NewsItem newsItem;
    private ProgressDialog progressDialog;
    private RecyclerView.OnScrollListener scrollListener;
    private SpecialNewsPresenter presenter3;

    // Builds the "no more" placeholder item shown at the end of the list
    private NewsItem scheduleAttach() {
        // Each call builds a new item with the same fixed id; when the fragment is not attached,
        // the title becomes "-  -".
        final NewsItem news = NewsItem.createEmpty();
        news.newsId = "no-id-";
        news.title = String.format("- %s -", isAdded() ? getString(R.string.no_more) : "");
        return news;
    }

    private void addEndItem(List<NewsItem> newsList) {
        final List<NewsItem> list = adapter.getItems();
        NewsItem noMore = scheduleAttach();
        // An earlier footer still in the adapter is removed when NewsItem equality matches it to
        // the new one, so a single footer stays at the end.
        if (list.contains(noMore)) {
            list.remove(noMore);
        }
        // The footer is added to the incoming batch rather than to the adapter, so it lands after
        // the new items.
        newsList.add(noMore);
    }

    public static SpecialNewsFragment newInstance(final NewsItem newsItem) {
        final SpecialNewsFragment fragment = new SpecialNewsFragment();
        fragment.newsItem = newsItem;
        // Kept in the arguments too, so a fragment that the system recreates still has its topic.
        final Bundle args = new Bundle();
        args.putParcelable("news_item", newsItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the topic back and replaces the field set in newInstance; for a recreated fragment
        // this is its only source.
        newsItem = getArguments().getParcelable("news_item");
    }

    /**
     * Returns the presenter, which is null until initPresenter runs.
     */
    public SpecialNewsPresenter showLocateFailed() {
        return presenter3;
    }

    public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override public void showNews2(List<NewsItem> newsList) {
        // Copies the list first so the footer is not added to the caller's list.
        newsList = new ArrayList<NewsItem>(newsList);
        addEndItem(newsList);
        adapter.addItems((List<NewsItem>) newsList);
        reportNewsList();
        DialogUtils.dismissDialogSafely(progressDialog);
    }

    @Override protected NewsListAdapter createAdapter() {
        final NewsListAdapter adapter = new SpecialNewsAdapter();
        adapter.setDisplayMode(4);
        adapter.setShowImages(false);
        return adapter;
    }

    @Override protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        // scrollListener must already be set through setScrollListener, since setting it later
        // never registers it. A fragment that the system recreates has none.
        if (scrollListener != null) recyclerView.addOnScrollListener(scrollListener);
    }

    @Override protected void initPresenter() {
        super.initPresenter();
        presenter3 = new SpecialNewsPresenter();
        presenter3.attach(getActivity(), this);
        setNewsSource("topic");
        progressDialog = new ProgressDialog(getActivity());
        // The dialog stays open until showNews2 dismisses it; the presenter also calls showNews2
        // with an empty list on errors.
        DialogUtils.showDialogSafely(progressDialog);
    }

    @Override protected void reportNetworkStats() {
        adapter.clearItems();
        // The topic item fills position 0, which SpecialNewsAdapter renders with the header
        // holder.
        adapter.addItemToTop(newsItem);
        if (newsItem != null) {
            newsItem.setNewsSource("topic");
        }
        hideLoadMore();
        if (newsItem != null) {
            // The topic's own newsId is the key for the topic news request.
            presenter3.loadSpecialNews(newsItem.newsId);
        }
    }
}
