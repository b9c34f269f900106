package com.aspsine.irecyclerview.d;

/**
 * Stand-in for the pull-to-refresh list library's load-more listener (no registry serves the
 * library under these names): called when the list is scrolled to its footer.
 */
public interface a_2 {
    void a();
}
