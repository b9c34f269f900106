/*
 * Common base for the category grid's view holders, giving each a bind hook that takes an item and
 * the edit mode, and does nothing unless a subclass overrides it.
 */
package com.belvalin.mvp.ui.category.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.beans.ChannelItem;

public abstract class BaseCategoryHolder extends RecyclerView.ViewHolder {

    public BaseCategoryHolder(View itemView) {
        super(itemView);
    }

    public void bind(ChannelItem items, boolean editMode) {

    }
}
