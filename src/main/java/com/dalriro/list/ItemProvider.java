package com.dalriro.list;

import com.dalriro.item.ListItem;

/**
 * Gives the active-item calculator the list item at an adapter position.
 */
public interface ItemProvider {

    /**
     * @return the item at position, or null when that row is not a ListItem or not laid out
     */
    ListItem getListItem(int position);

    int getItemCount();
}
