/*
 * One candidate's vote cell: a name label, an optional party logo and a vote button. A click logs
 * an analytics event and, once both a listener and a candidate are set, passes the candidate to
 * VoteListener.onVote; the holder disables or hides the button through setVoteButtonEnable and
 * hideVoteButton.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.ScoredItem;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VoteView extends RelativeLayout {
    private ImageView partyImageView;
    ScoredItem candidate;
    private TextView nameTextView;
    private View voteButton;
    VoteListener listener;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.up_vote_layout, this, true);
        if (isInEditMode()) {
            return;
        }
        partyImageView = (ImageView) findViewById(R.id.party_imageview);
        nameTextView = (TextView) findViewById(R.id.up_name_tv);
        voteButton = findViewById(R.id.vote_btn);
        voteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("click_up_vote");
                // A click before setCandidate or setVoteListener is logged but otherwise ignored.
                if (listener != null && candidate != null) {
                    listener.onVote(candidate);
                }
            }
        });
    }

    public void hideVoteButton() {
        // Nothing in this class makes the button visible again once it has been hidden.
        voteButton.setVisibility(GONE);
    }

    public void setCandidate(ScoredItem candidate) {
        this.candidate = candidate;
        // The name comes from the url field, the same field ElectionViewHolder passes to the
        // presenter when a vote is made.
        nameTextView.setText(candidate.url);
        // Setting GONE in the else branch matters because views are reused by position, and a
        // reused view could otherwise keep showing an earlier candidate's logo.
        if (!TextUtils.isEmpty(candidate.source)) {
            partyImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(candidate.source, partyImageView, ImageOptions.getUpPartyOptions());
        }else {
            partyImageView.setVisibility(View.GONE);
        }
    }

    public void setVoteButtonEnable(boolean enable) {
        voteButton.setEnabled(enable);
    }

    public void setVoteListener(VoteListener listener) {
        this.listener = listener;
    }

    public interface VoteListener {
        void onVote(ScoredItem candidate);
    }
}
