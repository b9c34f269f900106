package com.ashokvarma.bottomnavigation;

/**
 * Stand-in for the bottom navigation fork's tab item: the icon and title shown while the tab is
 * selected, the icon (a(int)) and title (c(int)) shown otherwise, the selected colour (b(int)) and
 * an optional badge.
 */
public class d {

    final int activeIcon;
    final int activeTitleRes;
    final String activeTitle;
    int inactiveIcon;
    int inactiveTitleRes;
    int activeColorRes;
    a_2 badge;

    public d(int iconRes, int titleRes) {
        this.activeIcon = iconRes;
        this.activeTitleRes = titleRes;
        this.activeTitle = null;
        this.inactiveIcon = iconRes;
        this.inactiveTitleRes = titleRes;
    }

    public d(int iconRes, String title) {
        this.activeIcon = iconRes;
        this.activeTitleRes = 0;
        this.activeTitle = title;
        this.inactiveIcon = iconRes;
    }

    /**
     * @return the icon resource the tab was made with
     */
    public int a() {
        return activeIcon;
    }

    public d a(int inactiveIconRes) {
        this.inactiveIcon = inactiveIconRes;
        return this;
    }

    public d b(int activeColorRes) {
        this.activeColorRes = activeColorRes;
        return this;
    }

    public d c(int inactiveTitleRes) {
        this.inactiveTitleRes = inactiveTitleRes;
        return this;
    }

    public d a(a_2 badge) {
        this.badge = badge;
        return this;
    }
}
