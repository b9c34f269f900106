/*
 * LinearLayout that fills itself from a small abstract Adapter: setAdapter adds one child per
 * candidate by calling createView in position order. The Adapter keeps its own copy of the
 * candidate list, so later changes to the caller's list do not change its count or contents.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvalin.beans.ScoredItem;

import java.util.ArrayList;
import java.util.List;

public class ElectionLayout extends LinearLayout {
    private Adapter adapter;

    public ElectionLayout(Context context) {
        this(context, null);
    }

    public ElectionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void populateViews() {
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.createView(this, i));
        }
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // An empty adapter, or a layout that already has children, adds nothing; to repopulate,
        // callers must remove the existing views first, as ElectionViewHolder.updateCandidates
        // does.
        if (this.adapter.getCount() == 0) return;
        if (getChildCount() > 0) return;
        populateViews();
    }


    public static abstract class Adapter {
        private List<ScoredItem> candidates = new ArrayList<>();

        protected abstract View createView(ViewGroup parent, int position);

        public Adapter(List<ScoredItem> candidates) {
            this.candidates.addAll(candidates);
        }

        public int getCount() {
            return candidates.size();
        }

        public ScoredItem getCandidate(int position) {
            return candidates.get(position);
        }
    }
}
