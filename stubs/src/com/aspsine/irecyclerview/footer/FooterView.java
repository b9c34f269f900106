package com.aspsine.irecyclerview.footer;

/**
 * Stand-in for the pull-to-refresh list library's load-more footer: a footer view passed to
 * XRecyclerView.setLoadMoreFooterView that implements this is told the load-more status.
 */
public interface FooterView {

    /**
     * Load-more status: GONE hides the footer, LOADING shows progress, ERROR and THE_END end it.
     */
    enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    void setStatus(Status status);
}
