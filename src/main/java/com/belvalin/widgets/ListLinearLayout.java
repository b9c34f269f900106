/*
 * A linear layout that builds its children from a BaseAdapter without recycling rows. On every
 * data change it removes all children and asks the adapter for each item again, handing back the
 * view it returned last time at that position, and puts a grey 1 px divider between consecutive
 * items. A DataSetObserver registered in setAdapter triggers each rebuild.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class ListLinearLayout extends LinearLayout {
    private BaseAdapter adapter;

    /**
     * Last view produced for each position, passed back to getView as its convertView; cleared on
     * detach and on adapter change.
     */
    private final SparseArray<View> viewCache = new SparseArray<View>();

    DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            refreshViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();

            refreshViews();
        }
    };

    public ListLinearLayout(final Context context) {
        super(context);
    }

    public ListLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ListLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Divider is 1 px tall and full width minus the given dp margins.
     */
    public static View createDividerView(final Context context, final float leftDpi, final float rightDpi) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = DeviceInfo.dpToPx(context, leftDpi);
        params.rightMargin = DeviceInfo.dpToPx(context, rightDpi);
        View divider = new View(context);
        divider.setId(R.id.news_divide_line_view);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.parseColor("#DCDCDC"));
        return divider;
    }

    private void refreshViews() {
        if (adapter == null) {
            return;
        }
        this.removeAllViews();

        final int itemsCount = adapter.getCount();

        for (int i = 0; i < itemsCount; ++i) {
            View cacheView = viewCache.get(i, null);
            View currentView = adapter.getView(i, cacheView, this);

            this.addView(currentView);
            // No divider after the last item; an empty adapter leaves the layout empty.
            if (i < itemsCount - 1) {
                this.addView(createDividerView(this.getContext(), 57.0f, 15.0f));
            }
            viewCache.put(i, currentView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewCache.clear();
    }

    public void setAdapter(final BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        viewCache.clear();
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
            // Fires the observer so the first build happens right away.
            this.adapter.notifyDataSetChanged();
        }
    }
}
