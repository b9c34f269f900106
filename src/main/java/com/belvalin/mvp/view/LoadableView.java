/*
 * Marks a refreshable view that can also load more items on demand.
 */
package com.belvalin.mvp.view;

public interface LoadableView extends RefreshableView {
    void loadMore();
}
