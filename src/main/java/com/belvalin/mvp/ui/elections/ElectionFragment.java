/*
 * A news list screen that also shows election candidates and shares the vote result. VotePresenter
 * fills the ElectionAdapter through showCandidates, first from its file cache, then from the
 * network, and again on each refresh. onEventMainThread receives ValueHolder events: 1 reloads the
 * data and opens the share dialog once the candidates arrive, while other values share directly
 * after a short delay. Sharing draws the list item at adapter position 1 into a bitmap and sets it
 * as the ShareManager content. The bitmap then goes to a dialog or to SocialPresenter.
 */
package com.belvalin.mvp.ui.elections;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.analytics.model.ValueHolder;
import com.belvalin.beans.ScoredItem;
import com.belvalin.dialog.election.ElectionShareDialog;
import com.belvalin.mvp.ui.elections.adapter.ElectionAdapter;
import com.belvalin.mvp.ui.elections.adapter.ElectionViewHolder;
import com.belvalin.mvp.ui.elections.prefs.ElectionPrefs;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.utils.BitmapUtils;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.ShareManager;
import com.belvalin.res.R;

import java.io.File;
import java.util.List;

public class ElectionFragment extends NewsListFragment implements ElectionView {

    private SocialPresenter socialPresenter;
    VotePresenter votePresenter = new VotePresenter();
    /**
     * Set by a value-1 event and cleared after the delayed share, so the dialog opens only for the
     * candidate load that follows that event.
     */
    private boolean pendingShare = false;

    // destination: 1 shows the share dialog, 2 shares to WhatsApp, 3 shares to Facebook
    private void shareVoteResult(int destination) {

        // Position 1 is taken to hold the election card; if it is not laid out or is another
        // holder type, nothing is shared.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(1);

        if (holder instanceof ElectionViewHolder) {
            ElectionViewHolder electionHolder = (ElectionViewHolder) holder;

            // The share buttons are hidden so they stay out of the captured image, and they are
            // shown again below.
            electionHolder.hideShareLayout();

            // The drawing cache holds a bitmap of the item as currently drawn; it is destroyed at
            // the end whether or not anything was shared.
            electionHolder.itemView.setDrawingCacheEnabled(true);
            electionHolder.itemView.buildDrawingCache();

            // Scaled to 90% in both directions; for example, a 1000x600 cache gives 900x540.
            Bitmap bmp = BitmapUtils.scaleBitmap(electionHolder.itemView.getDrawingCache(), 0.9f, 0.9f);
            if (bmp != null) {

                ShareManager.getInstance().setShareContent(getActivity(),
                        getActivity().getString(
                                R.string.voted_title,
                                ElectionPrefs.getVotedParty(getActivity())
                        ),
                        getActivity().getString(
                                R.string.go_vote
                        ),
                        bmp
                );

                if (destination == 1) {
                    ElectionShareDialog shareDialog = new ElectionShareDialog(getActivity());
                    shareDialog.setResultBitmap(bmp);
                    shareDialog.show();
                } else {
                    // Both direct shares need an existing image file from ShareManager; without
                    // one, the request does nothing.
                    File f = ShareManager.getInstance().getShareImageFile();
                    if (destination == 2 && f != null && f.exists()) {
                        socialPresenter.shareElectionToWhatsApp(f, "https://app.appsflyer.com/YOUR_APP_ID?pid=UP");
                    } else if (destination == 3 && f != null && f.exists()) {
                        socialPresenter.shareImageToFacebook(f);
                    }
                }
            }

            electionHolder.showShareLayout();
            electionHolder.itemView.destroyDrawingCache();
        }
    }

    @Override public void onRefresh() {
        super.onRefresh();
        votePresenter.fetchElectionData();
    }

    @Override
    public void showCandidates(List<ScoredItem> data) {
        if (ListUtils.isNotEmpty(data)) {
            if (adapter instanceof ElectionAdapter) {
                ((ElectionAdapter) adapter).setCandidates(data);
                // The share is posted 50 ms later instead of running here, so the capture happens
                // after setCandidates has returned.
                if (pendingShare) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override public void run() {
                            shareVoteResult(1);
                            // Cleared only after the share has run, so a second candidate load
                            // before then would post another share.
                            pendingShare = false;
                        }
                    }, 50);
                }
            }
        }
    }

    @Override
    protected NewsListAdapter createAdapter() {
        return new ElectionAdapter();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // loadCacheData shows cached candidates and then starts a network fetch itself.
        votePresenter.attach(getActivity(), this);
        votePresenter.loadCacheData();
        socialPresenter = new SocialPresenter(getActivity());
        // Attached with a null view because this presenter is used only for its share calls.
        socialPresenter.attach(getActivity(), null);
        return view;
    }

    public void onEventMainThread(ValueHolder holder) {
        // 1 is posted after a successful vote: reload the data, then show the share dialog
        if (holder.value == 1) {
            pendingShare = true;
            votePresenter.fetchElectionData();
        } else {
            // Other values go to shareVoteResult after 10 ms on the list's handler; values other
            // than 2 and 3 set the share content but share nothing.
            recyclerView.postDelayed(new Runnable() {
                @Override public void run() {
                    shareVoteResult(holder.value);
                }
            }, 10);
        }
    }

}
