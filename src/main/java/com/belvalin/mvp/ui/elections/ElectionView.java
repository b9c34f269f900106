/*
 * View callback through which VotePresenter delivers the parsed candidate list.
 */
package com.belvalin.mvp.ui.elections;

import com.belvalin.beans.ScoredItem;
import com.simple.mvp.BaseView;

import java.util.List;

public interface ElectionView extends BaseView {
    void showCandidates(List<ScoredItem> data);
}
