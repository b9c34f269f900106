package com.aspsine.irecyclerview.header;

/**
 * Stand-in for the pull-to-refresh list library's refresh-header callbacks. A header view passed to
 * XRecyclerView.setRefreshHeaderView that implements this follows the pull:
 * status codes are 0 hidden, 1 pulling, 2 pulled past the header height, 3 refreshing.
 */
public interface RefreshHeader {

    /**
     * The refresh has started.
     */
    void onRefresh();

    /**
     * The status changed (the stand-in passes the new and the last status code).
     */
    void onStart(boolean underTouch, int status, int lastStatus);

    /**
     * The header moved: indicator is its shown height in pixels, offset that height over the
     * header's full height (0 to 1, above 1 when pulled further).
     */
    void onMove(boolean underTouch, boolean moved, int indicator, float offset);

    /**
     * The finger left the screen during a pull.
     */
    void onRelease();

    /**
     * The refresh finished; the header is closing.
     */
    void onComplete();

    /**
     * The header is fully closed again.
     */
    void onReset();

    /**
     * The pull went past the header height: releasing now refreshes.
     */
    void onReleaseToRefresh();

    /**
     * @return true while the header is animating its refresh indicator
     */
    boolean isRefreshing();
}
