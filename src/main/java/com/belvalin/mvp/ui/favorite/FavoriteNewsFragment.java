/*
 * Shows the user's bookmarked news in a compact, image-free list driven by FavNewsPresenter.
 * Pull-to-refresh and load-more go to the presenter's server calls, and reportNetworkStats starts
 * the local load. Article events on the main thread keep counts and flags in step, add new
 * bookmarks to the top and drop removed ones. Each finished refresh may schedule a one-time tip
 * dialog.
 */
package com.belvalin.mvp.ui.favorite;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.TipsConfig;
import com.belvalin.dialog.common.CancelFavTipsDialog;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.mvp.ui.favorite.presenter.FavNewsPresenter;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;

/**
 * Fragment displays news marked by user.
 */
public class FavoriteNewsFragment extends BaseNewsListFragment {
    private CancelFavTipsDialog promptDialog;
    private boolean tipPending;

    /**
     * Returns the shared presenter field cast to FavNewsPresenter, so it only works after
     * initPresenter has set it.
     */
    private FavNewsPresenter showLocateFailed() {
        return (FavNewsPresenter) presenter;
    }

    /**
     * Shows the cancel-favourite tip at most once. It needs at least two items, the tip not yet
     * marked shown, and no dialog created or pending yet by this fragment. It appears after a 3000 ms delay.
     */
    private void scheduleAttach() {
        if (adapter.getItems().size() <= 1) {
            return;
        }
        if (TipsConfig.getInstance().isTipsShowed()) {
            return;
        }
        if (promptDialog != null || tipPending) {
            return;
        }

        // Set before posting so that a second refresh finishing inside the 3000 ms delay cannot
        // queue another tip.
        tipPending = true;
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared on every run, even when no dialog appears, so a later refresh can try
                // again; once shown, markTipsShowed makes the TipsConfig check return early from
                // then on.
                tipPending = false;
                if (getActivity() != null) {
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    promptDialog = new CancelFavTipsDialog(getActivity());
                    promptDialog.show();
                    TipsConfig.getInstance().markTipsShowed();
                }
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Fetch from server.
        showLocateFailed().fetchFromServer();
    }

    @Override
    protected void onItemEventExtra(ArticleHolder holder, int pos) {
        // Index 4 carries an article to add; it goes to the top unless an equal item is already
        // listed, so repeated events do not duplicate it.
        if (holder.index == 4 && holder.article != null) {
            NewsItem item = holder.article;
            if (!adapter.getItems().contains(item)) {
                adapter.addItemToTop(holder.article);
            }
            return;
        }

        // Index 5 removes the row syncNewsItemIndex reports; a negative index means the article is
        // not listed and nothing changes.
        int index = syncNewsItemIndex(holder.article);
        if (holder.index == 5 && index >= 0) {
            adapter.removeItemAt(index);
            return;
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new FavNewsPresenter();
        presenter.attach(getActivity(), this);
        setNewsSource("favorite");
    }

    @Override
    protected void reportNetworkStats() {
        super.reportNetworkStats();
        showLocateFailed().loadFavoriteNews();
    }

    @Override
    public String getNewsSource() {
        return "favorite";
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        adapter.setCompactMode(true);
        adapter.setDisplayMode(4);
        adapter.setShowImages(false);
    }

    @Override
    public void requestLoadMore() {
        super.requestLoadMore();
        showLocateFailed().loadOlderNewsFromServer();
    }

    @Override
    public void onEventMainThread(ArticleHolder holder) {
        // Delegate to super.
        super.onEventMainThread(holder);

        // Keep like count synced
        switch (holder.index) {
            case 2:
            case 3:
            case 6:
                // Events 2, 3 and 6 copy like count, hidden flag and comment count onto the
                // matching listed item and redraw the list; unlisted articles are ignored.
                NewsItem item = findNewsItem(holder.article);
                if (item != null) {
                    item.likeCount = holder.article.likeCount;
                    item.hidden = holder.article.hidden;
                    item.commentCount = holder.article.commentCount;
                    adapter.notifyDataSetChanged();
                }

                return;

            case 9:
                item = findNewsItem(holder.article);
                if (item != null) {
                    item.copyFlags(holder.article);
                    item.liked = true;
                }

                return;

            case 4:
            case 5:
                // Events 4 and 5 reuse onItemEventExtra with a position of -1, which that method
                // does not read.
                onItemEventExtra(holder, -1);
                return;
        }
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        scheduleAttach();
    }
}
