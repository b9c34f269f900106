package com.belvalin.mvp.ui.category.touch;

/**
 * A view holder that changes its look while it is being dragged.
 */
public interface ItemSelectionListener {

    void onItemSelected();

    void onItemCleared();
}
