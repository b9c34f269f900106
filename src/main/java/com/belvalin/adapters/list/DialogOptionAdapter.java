/*
 * A single-choice list of string options for a dialog. selectedPosition records the chosen row,
 * and each bind shows only that row as checked. A row click reports the old and new positions to
 * the listener before storing the new position.
 */
package com.belvalin.adapters.list;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.viewholder.base.TitleImageViewHolder;
import com.belvalin.res.R;

import java.util.List;

public class DialogOptionAdapter extends BaseListAdapter<String, TitleImageViewHolder> {

    /**
     * -1 means no row is selected, so the first click reports an oldPosition of -1.
     */
    private int selectedPosition = -1;
    private OnOptionSelectedListener onItemSelectedListener = null;

    public DialogOptionAdapter(List<String> items) {
        mItems.addAll(items);
    }

    @Override
    protected TitleImageViewHolder createViewHolder(ViewGroup parent, String tag) {
        return new TitleImageViewHolder(inflate(R.layout.custom_dialog_item, parent));
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnItemSelectedListener(OnOptionSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    protected void bindViewHolder(TitleImageViewHolder holder, final int position, String info) {
        final TitleImageViewHolder holder2 = holder;
        // Re-tags the row with its holder, matching what the base getView does for newly built
        // rows.
        holder2.itemView.setTag(holder2);
        String text = mItems.get(position);
        holder2.titleView.setText(text);

        // The click stores the new position but does not call notifyDataSetChanged. The check
        // marks only change on the next bind, unless the listener triggers a redraw.
        holder2.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(selectedPosition, position);
                }
                selectedPosition = position;
            }
        });
        // Only the selected row is checked; every other row is unchecked, whatever state its
        // reused holder had.
        if (position == selectedPosition) {
            holder2.showChecked();
        } else {
            holder2.showUnchecked();
        }
    }

    public interface OnOptionSelectedListener {

        /**
         * 
         * @param oldPosition
         *            old seleced item.
         * @param newPosition
         *            current click item.
         */
        void onItemSelected(int oldPosition, int newPosition);
    }

}
