/*
 * Binds only the channel name into its label, and ignores the edit mode.
 */
package com.belvalin.mvp.ui.category.holder;

import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.res.R;

public class ChannelNameHolder extends BaseCategoryHolder {

    public TextView nameText;

    public ChannelNameHolder(View itemView) {
        super(itemView);

        nameText = (TextView) itemView.findViewById(R.id.tv_channel_name);
    }

    @Override
    public void bind(ChannelItem items, boolean editMode) {
        nameText.setText(items.name);
    }
}
