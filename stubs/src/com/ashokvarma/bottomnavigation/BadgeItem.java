package com.ashokvarma.bottomnavigation;

import android.view.View;

/**
 * Stand-in for the bottom navigation fork's badge (no registry serves the fork under these names):
 * a dot on a tab's icon, shown from the start; hide() hides it, show() shows it again, isHidden()
 * tells whether it is hidden (as MainNavigator uses it: hidden after a home refresh or a video-tab
 * click).
 */
public class BadgeItem {

    private boolean shown = true;
    private View view;

    public BadgeItem hide() {
        shown = false;
        update();
        return this;
    }

    public BadgeItem show() {
        shown = true;
        update();
        return this;
    }

    public boolean isHidden() {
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
