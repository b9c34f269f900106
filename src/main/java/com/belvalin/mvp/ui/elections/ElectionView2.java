package com.belvalin.mvp.ui.elections;

/**
 * The vote row of the election header, told by VotePresenter how a vote went.
 */
public interface ElectionView2 {

    /**
     * True when the vote was counted; false or null when it was not.
     */
    void onVoteResult(Boolean success);
}
