package com.objectlife.sidebar;

/**
 * Stand-in for the objectlife side-bar library (not served by a registry): told which letter of a
 * SideBarView the finger is on, and when a touch starts and ends.
 */
public interface OnSideBarTouchListener {

    /**
     * The finger moved onto letter. x and y are in the side bar's coordinates, screenY is the
     * touch point's y on the screen.
     */
    void onSideBarTouch(String letter, int x, int y, int screenY);

    /**
     * True when a touch starts, false when it ends.
     */
    void onSideBarTouchStateChanged(boolean touching);
}
