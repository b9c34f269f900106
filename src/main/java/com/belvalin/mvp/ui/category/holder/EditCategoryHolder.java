/*
 * Holds the edit toggle button, whose label shows the "done" string while edit mode is on and the
 * "edit" string otherwise; the item passed in is unused.
 */
package com.belvalin.mvp.ui.category.holder;

import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.res.R;

public class EditCategoryHolder extends BaseCategoryHolder {

    public TextView editButton;

    public EditCategoryHolder(View itemView) {
        super(itemView);

        editButton = (TextView) itemView.findViewById(R.id.tv_btn_edit);
    }

    @Override
    public void bind(ChannelItem items, boolean editMode) {
        editButton.setText(editMode ? R.string.done_ : R.string.edit);
    }
}
