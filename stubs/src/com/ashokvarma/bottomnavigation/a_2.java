package com.ashokvarma.bottomnavigation;

import android.view.View;

/**
 * Stand-in for the bottom navigation fork's badge (no registry serves the fork under these names):
 * a dot on a tab's icon, shown from the start; g() hides it, f() shows it again, h() tells whether
 * it is hidden (as MainNavigator uses it: hidden after a home refresh or a video-tab click).
 */
public class a_2 {

    private boolean shown = true;
    private View view;

    public a_2 g() {
        shown = false;
        update();
        return this;
    }

    public a_2 f() {
        shown = true;
        update();
        return this;
    }

    public boolean h() {
        return !shown;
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
