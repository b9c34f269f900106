/*
 * Header row that shows one score bar and one vote button per candidate, plus share buttons.
 * updateCandidates is the entry point on every bind: it copies the list, empties both
 * ElectionLayouts, rebuilds their children through adapters that reuse views cached by position,
 * recomputes the highest score, resizes the bars and applies the stored vote state for the current
 * language. A vote click disables all buttons and goes to VotePresenter; onVoteResult shows the
 * voted state on success and re-enables the buttons either way. The share buttons post a
 * ValueHolder on the default EventBus.
 */
package com.belvalin.mvp.ui.elections.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvalin.analytics.model.ValueHolder;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.ScoredItem;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.elections.ElectionView2;
import com.belvalin.mvp.ui.elections.VotePresenter;
import com.belvalin.mvp.ui.elections.prefs.ElectionPrefs;
import com.belvalin.mvp.ui.elections.widgets.CandidateView;
import com.belvalin.mvp.ui.elections.widgets.ElectionLayout;
import com.belvalin.mvp.ui.elections.widgets.VoteView;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectionViewHolder extends NewsViewHolder implements ElectionView2 {
    public ElectionLayout candidateLayout;
    public ElectionLayout voteLayout;
    private LinearLayout voteShareLayout;
    private View voteBottomLine;
    private List<ScoredItem> candidates = new ArrayList<>();
    private float maxRate;
    /**
     * These caches outlive removeAllViews in updateCandidates, so a rebind reuses the same views
     * and only calls setCandidate on them again.
     */
    private Map<Integer, CandidateView> candidateViews = new HashMap<>();
    private Map<Integer, VoteView> voteViews = new HashMap<>();
    private View votedTextView;
    private VotePresenter votePresenter = new VotePresenter(this);

    public ElectionViewHolder(View view, List<ScoredItem> candidates) {
        super(view);
        this.candidates.clear();
        this.candidates.addAll(candidates);
        candidateLayout = (ElectionLayout) findViewOrNull(R.id.election_layout);
        voteLayout = (ElectionLayout) findViewOrNull(R.id.vote_layout);
        votedTextView = findViewOrNull(R.id.voted_tv);
        voteShareLayout = (LinearLayout) findViewOrNull(R.id.vote_share_layout);
        voteBottomLine = findViewOrNull(R.id.vote_buttom_line);
        // Each share button posts a new ValueHolder on the default EventBus; its value, 2 here and
        // 3 below, is the only thing that tells the two buttons apart.
        findViewOrNull(R.id.whatsapp_vote_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValueHolder valueHolder = new ValueHolder();
                valueHolder.value=2;
                EventBus.getDefault().post(valueHolder);
            }
        });
        findViewOrNull(R.id.fb_vote_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValueHolder valueHolder = new ValueHolder();
                valueHolder.value=3;
                EventBus.getDefault().post(valueHolder);
            }
        });
    }


    /**
     * The stored flag is per language: English reads en_voted and Hindi reads hi_voted; any other
     * language, or no stored vote, leaves the buttons as they are.
     */
    private void syncVoteState() {
        if (LanguageManager.getInstance().isEnglish(getContext()) && (ElectionPrefs.isEnVoted(getContext()))) {
            showVoted();
        } else if (LanguageManager.getInstance().isHindi(getContext()) && ElectionPrefs.isHiVoted(getContext())) {
            showVoted();
        }
    }

    private void setupAdapters() {
        // Each ElectionLayout.Adapter copies candidates; because updateCandidates has just removed
        // every child, setAdapter adds one view per candidate, or none when the list is empty.
        candidateLayout.setAdapter(new ElectionLayout.Adapter(candidates) {
            @Override
            protected View createView(ViewGroup parent, int position) {
                CandidateView candidateView = candidateViews.get(position);
                if (candidateView == null) {
                    candidateView = new CandidateView(parent.getContext());
                    // Width 0 with weight 1 leaves the width to the layout weights, giving every
                    // candidate column the same share.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    linearLayoutParams.weight = 1;
                    candidateView.setLayoutParams(linearLayoutParams);
                    candidateViews.put(position, candidateView);
                }
                candidateView.setCandidate(getCandidate(position));
                return candidateView;
            }
        });

        voteLayout.setAdapter(new ElectionLayout.Adapter(candidates) {
            @Override
            protected View createView(ViewGroup parent, int position) {
                VoteView voteView = voteViews.get(position);
                if (voteView == null) {
                    voteView = new VoteView(parent.getContext());
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.weight = 1;
                    voteView.setLayoutParams(linearLayoutParams);
                    voteView.setVoteListener(voteListener);
                    voteViews.put(position, voteView);
                }
                voteView.setCandidate(getCandidate(position));
                return voteView;
            }
        });
        // maxRate has to be ready before refreshCandidateBars, which scales every bar against it.
        maxRate = findMaxRate();
    }

    /**
     * Starts from 0, so no candidates, or only non-positive scores, give 0; scores 40, 35 and 25
     * give 40.
     */
    private float findMaxRate() {
        float maxRate = 0;
        for (ScoredItem candidate : candidates) {
            if (candidate.score > maxRate) {
                maxRate = candidate.score;
            }
        }
        return maxRate;
    }

    VoteView.VoteListener voteListener = new VoteView.VoteListener() {
        @Override
        public void onVote(ScoredItem candidate) {
            // All buttons stay disabled until onVoteResult re-enables them, so a second vote
            // cannot start while one is pending.
            setVoteButtonsEnabled(false);
            votePresenter.vote(getContext(),candidate.url);
        }
    };

    /**
     * Hides each vote button and shows the share row; the voted label is made visible inside the
     * loop, so it changes only when vote views exist.
     */
    private void showVoted() {
        for (int i = 0; i < voteLayout.getChildCount(); i++) {
            VoteView voteView = (VoteView) voteLayout.getChildAt(i);
            voteView.hideVoteButton();
            votedTextView.setVisibility(View.VISIBLE);
        }
        voteShareLayout.setVisibility(View.VISIBLE);
    }

    public void hideShareLayout() {
        voteShareLayout.setVisibility(View.GONE);
        voteBottomLine.setVisibility(View.GONE);


    }

    public void showShareLayout() {
        voteShareLayout.setVisibility(View.VISIBLE);
        voteBottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * Each bar is scaled against the highest score, with 80dp converted to pixels as the tallest
     * height; see CandidateView.updateBarHeight.
     */
    public void refreshCandidateBars() {
        for (int i = 0; i < candidateLayout.getChildCount(); i++) {
            CandidateView candidateView = (CandidateView) candidateLayout.getChildAt(i);
            candidateView.updateBarHeight(maxRate, DeviceInfo.dpToPx(getContext(), 80f));
        }
    }

    /**
     * Content comes from updateCandidates, which ElectionAdapter.bindItem calls; the news item is
     * not used here.
     */
    @Override
    public void bind(int position, NewsItem news) {
    }

    @Override
    public void onVoteResult(Boolean status) {
        // A null or false status leaves the vote buttons visible; in every case they are
        // re-enabled afterwards.
        if(status!=null && status==true) {
            showVoted();
        }
        setVoteButtonsEnabled(true);
    }

    public void updateCandidates(List<ScoredItem> candidates) {
        this.candidates.clear();
        this.candidates.addAll(candidates);
        // Removing the children first is required, because ElectionLayout.setAdapter adds nothing
        // while the layout still has children.
        candidateLayout.removeAllViews();
        voteLayout.removeAllViews();
        setupAdapters();
        refreshCandidateBars();
        syncVoteState();
    }

    public void setVoteButtonsEnabled(boolean enabled) {
        for (int i = 0; i < voteLayout.getChildCount(); i++) {
            VoteView voteView = (VoteView) voteLayout.getChildAt(i);
            voteView.setVoteButtonEnable(enabled);
        }
    }
}
