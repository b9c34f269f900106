/*
 * Shows a paged list of media that the user can subscribe to. onCreateView wires the recycler
 * view, its load-more footer and the subscribe listener, then attaches two presenters.
 * MediaListPresenter delivers pages to showMediaList, and SubscribePresenter sends each toggle to
 * the server. The adapter is made in the constructor and outlives the view, so a fragment that
 * already holds items skips the first fetch on a new view.
 */
package com.belvalin.mvp.ui.subscribe.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.footer.FooterView;
import com.aspsine.irecyclerview.listeners.OnLoadMoreListener;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.subscribe.adapter.MediaAdapter;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.view.MediaListView;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.res.R;
import com.belvalin.utils.ListUtils;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.pulse.BelvaLinFooter;

import java.util.List;

public class MediaListFragment extends Fragment implements MediaListView, SubscribeView {
    XRecyclerView recyclerView;
    ProgressBar progressBar;
    BelvaLinFooter footer;
    private SubscribePresenter subscribePresenter;
    private MediaListPresenter mediaListPresenter;
    /**
     * Created once per fragment instance rather than per view, so items already loaded stay across
     * onCreateView calls.
     */
    MediaAdapter adapter;

    public MediaListFragment() {
        adapter = new MediaAdapter();
    }

    /**
     * Left empty, so subscribe results don't change this list; SubscribePresenter still shows its
     * toast and posts its event.
     */
    @Override
    public void showSubscribeState(String mediaId, boolean subscribed) {
    }

    @Override
    public void showMediaList(List<NewsMedia> medias) {
        progressBar.setVisibility(View.GONE);
        // A null or empty page adds nothing, but the progress bar and footer are still hidden, so
        // loading ends either way.
        if (!ListUtils.isEmpty(medias)) {
            adapter.addItems(medias);
        }
        footer.setStatus(FooterView.Status.GONE);
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bs) {
        View contentView = inflater.inflate(R.layout.media_list_fragment, container, false);
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.news_recycler_view);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        footer = new BelvaLinFooter(getActivity());
        recyclerView.setLoadMoreFooterView(footer);
        // Refresh is off, so pages arrive only through the first fetch and load-more.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load more pages on from the id of the last media shown.
                int count = adapter.getItemCount();
                // An empty adapter sends "", the same start value that onCreateView uses for the
                // first fetch.
                mediaListPresenter.fetchMediaList(count == 0 ? "" : adapter.getItems().get(count - 1).id);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setSubscribeListener(new MediaAdapter.SubscribeListener() {
            @Override
            public void onSubscribeChanged(int position, boolean newStatus) {
                // position is read against the adapter when the callback runs, so that row must
                // still be at that index. Subscriptions are keyed by iconTag, as elsewhere.
                String mediaId = adapter.getItem(position).iconTag;
                if (newStatus) {
                    subscribePresenter.subscribe(mediaId);
                } else {
                    subscribePresenter.unSubscribe(mediaId);
                }
            }
        });
        // The listeners above use both presenters, which are only assigned here; those listeners
        // fire on later main-thread events, after onCreateView has returned.
        subscribePresenter = new SubscribePresenter();
        subscribePresenter.attach(getContext(), this);
        mediaListPresenter = new MediaListPresenter();
        mediaListPresenter.attach(getContext(), this);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        // Only an empty adapter starts the first fetch, and in that case the progress bar stays
        // until showMediaList hides it.
        if (adapter.getItemCount() == 0) {
            mediaListPresenter.fetchMediaList("");
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Both presenters are detached here, and the next onCreateView creates and attaches new
        // ones.
        subscribePresenter.detach();
        mediaListPresenter.detach();
        super.onDestroyView();
    }
}
