/*
 * Renders the report reasons as rows with a title and a check icon that follows each NamedFlag's
 * enabled field, and forwards row taps to a single ItemClickListener.
 */
package com.belvalin.mvp.ui.report.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.list.BaseListAdapter;
import com.belvalin.beans.NamedFlag;
import com.belvalin.res.R;

public class ReportAdapter extends BaseListAdapter<NamedFlag, ReportViewHolder> {
    /**
     * Set by the activity; while it is null, row taps are ignored.
     */
    private ItemClickListener listener;

    @Override
    protected ReportViewHolder createViewHolder(ViewGroup parent, NamedFlag item) {
        View view = inflate(R.layout.item_report_item, parent);
        return new ReportViewHolder(view);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on every bind, so after notifyDataSetChanged each row redraws its check state from its
     * flag. Each bind also gives the row a new click listener tied to its current item.
     */
    @Override
    protected void bindViewHolder(ReportViewHolder holder, int index, NamedFlag item) {
        holder.titleView.setText(item.name);

        if (item.enabled) {
            holder.showChecked();
        } else {
            holder.showUnchecked();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ReportAdapter.this.listener != null) {
                    ReportAdapter.this.listener.onItemClick(item);
                }
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(NamedFlag namedFlag);
    }
}
