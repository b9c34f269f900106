package com.ashokvarma.bottomnavigation;

import android.view.View;

/**
 * Stand-in for the bottom navigation fork's badge (no registry serves the fork under these names):
 * a dot on a tab's icon, shown with g() and hidden with f(); h() tells whether it shows.
 */
public class a_2 {

    private boolean shown;
    private View view;

    public a_2 g() {
        shown = true;
        update();
        return this;
    }

    public a_2 f() {
        shown = false;
        update();
        return this;
    }

    public boolean h() {
        return shown;
    }

    void attach(View badgeView) {
        view = badgeView;
        update();
    }

    private void update() {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
