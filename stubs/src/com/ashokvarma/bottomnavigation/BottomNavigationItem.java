package com.ashokvarma.bottomnavigation;

/**
 * Stand-in for the bottom navigation fork's tab item: the icon and title shown while the tab is
 * selected, the icon (setInactiveIconResource) and title (setInactiveTitleResource) shown otherwise,
 * the selected colour (setActiveColorResource) and an optional badge.
 */
public class BottomNavigationItem {

    final int activeIcon;
    final int activeTitleRes;
    final String activeTitle;
    int inactiveIcon;
    int inactiveTitleRes;
    int activeColorRes;
    BadgeItem badge;

    public BottomNavigationItem(int iconRes, int titleRes) {
        this.activeIcon = iconRes;
        this.activeTitleRes = titleRes;
        this.activeTitle = null;
        this.inactiveIcon = iconRes;
        this.inactiveTitleRes = titleRes;
    }

    public BottomNavigationItem(int iconRes, String title) {
        this.activeIcon = iconRes;
        this.activeTitleRes = 0;
        this.activeTitle = title;
        this.inactiveIcon = iconRes;
    }

    /**
     * @return the icon resource the tab was made with
     */
    public int getIconResource() {
        return activeIcon;
    }

    public BottomNavigationItem setInactiveIconResource(int inactiveIconRes) {
        this.inactiveIcon = inactiveIconRes;
        return this;
    }

    public BottomNavigationItem setActiveColorResource(int activeColorRes) {
        this.activeColorRes = activeColorRes;
        return this;
    }

    public BottomNavigationItem setInactiveTitleResource(int inactiveTitleRes) {
        this.inactiveTitleRes = inactiveTitleRes;
        return this;
    }

    public BottomNavigationItem setBadgeItem(BadgeItem badge) {
        this.badge = badge;
        return this;
    }
}
