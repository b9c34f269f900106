package com.aspsine.irecyclerview.listeners;

/**
 * Stand-in for the pull-to-refresh list library's load-more listener (no registry serves the
 * library): called when the list is scrolled to its footer.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
