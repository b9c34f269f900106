/*
 * Fills drawer menu rows, each a text label with a leading icon whose drawable resource id is the
 * item's index, and forwards taps to the base click listener. Two menu entries get a highlight
 * text color.
 */
package com.belvalin.adapters.feed;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.NamedCount;
import com.belvalin.res.R;

public class DrawerMenuAdapter extends BaseListAdapter<NamedCount, DrawerMenuAdapter.DrawerMenuViewHolder> {

    @Override
    public DrawerMenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public DrawerMenuViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        return new DrawerMenuViewHolder(inflateView(viewGroup, R.layout.drawerlayout_menu_item));
    }

    @Override
    protected void bindItem(DrawerMenuViewHolder holder, int position, NamedCount item) {
        holder.titleView.setText(item.label);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.getResources().getDrawable(item.index), null, null, null);
        bindClickListener(holder, item);

        // The default colors are restored first because holders are reused: a row that once showed
        // a highlighted entry would otherwise keep that color.
        holder.titleView.setTextColor(holder.defaultTextColors);
        if (item.index == R.drawable.me_icon_make_money) {
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.prom_toolbar_color));
        }
        if (item.index == R.drawable.me_icon_for_media) {
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.color_4a90e2));
        }
    }

    static class DrawerMenuViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        private final ColorStateList defaultTextColors;

        public DrawerMenuViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.menu_text_tv);
            // These colors are captured once from the inflated layout, before any highlight is
            // applied, so they stay the layout's own colors.
            this.defaultTextColors = titleView.getTextColors();
        }
    }

}
