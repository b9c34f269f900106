package com.aspsine.irecyclerview.listeners;

/**
 * Stand-in for the pull-to-refresh list library's refresh listener: called when a refresh starts,
 * by a pull past the header height or by setRefreshing(true).
 */
public interface OnRefreshListener {
    void onRefresh();
}
