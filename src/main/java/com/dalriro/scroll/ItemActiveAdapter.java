/*
 * Default listener for ListViewItemActiveCalculator: forwards activation changes to the ListItem
 * itself and ignores callbacks whose item is null.
 */
package com.dalriro.scroll;

import android.view.View;

import com.dalriro.item.ListItem;

public class ItemActiveAdapter implements ListViewItemActiveCalculator.OnItemStateListener<ListItem> {

    @Override
    public void onItemActive(ListItem item, View childView, int position) {
        if (item == null){
            return;
        }
        item.activate(childView,position);
    }

    @Override
    public void onItemInactive(ListItem item, View childView, int position) {
        if (item == null){
            return;
        }
        item.deactivate(childView,position);
    }
}
