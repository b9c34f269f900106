package com.astuetz;

/**
 * Stand-in for the tab strip fork's style provider (no registry serves the fork under these
 * names): a() the selected tab's text colour, b() the other tabs' text colour, c() the indicator
 * colour, a(position) a tap on the tab that is already selected.
 */
public interface a_2 {
    int a();

    int b();

    int c();

    void a(int position);
}
