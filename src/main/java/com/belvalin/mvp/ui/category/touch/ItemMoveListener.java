/*
 * Receives the from and to adapter positions of a dragged item, so the implementer can move it in
 * its data.
 */
package com.belvalin.mvp.ui.category.touch;

public interface ItemMoveListener {

    void onItemMoved(int fromPosition, int toPosition);
}
