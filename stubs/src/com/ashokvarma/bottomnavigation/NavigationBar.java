package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bottom navigation fork's bar (no registry serves the fork under these names;
 * the served com.ashokvarma.android:bottom-navigation-bar 2.x names it BottomNavigationBar and has
 * no getNavigationItems, getItemTab, updateResource, tab animator or inactive title):
 * a row of equal tabs built from the added items by initialise(); a tap selects a tab and tells
 * the listener, a tap on the selected tab reports a reselect.
 */
public class NavigationBar extends FrameLayout {

    /**
     * Tab selection callbacks: a tab selected, the tab left, the selected tab tapped again.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final LinearLayout row;
    private final List<BottomNavigationItem> items = new ArrayList<>();
    private final List<NavigationTab> tabs = new ArrayList<>();
    private int firstSelected;
    private int selected = -1;
    private int inactiveColorRes;
    private OnTabSelectedListener listener;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public NavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    public void clearAll() {
        items.clear();
        tabs.clear();
        row.removeAllViews();
        selected = -1;
    }

    public NavigationBar setFirstSelectedPosition(int position) {
        firstSelected = position;
        return this;
    }

    /**
     * Builds the tabs and selects the first-selected position without telling the listener.
     */
    public void initialise() {
        tabs.clear();
        row.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            NavigationTab tab = new NavigationTab(getContext());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            tabs.add(tab);
            row.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selected = items.isEmpty() ? -1 : Math.max(0, Math.min(firstSelected, items.size() - 1));
        updateResource();
    }

    public List<BottomNavigationItem> getNavigationItems() {
        return items;
    }

    public NavigationTab getItemTab(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public void selectTab(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int old = selected;
        selected = position;
        updateResource();
        if (listener == null) {
            return;
        }
        if (old == position) {
            listener.onTabReselected(position);
        } else {
            if (old >= 0) {
                listener.onTabUnselected(old);
            }
            listener.onTabSelected(position);
        }
    }

    public int getCurrentSelectedPosition() {
        return selected;
    }

    /**
     * Only the fixed mode (every tab the same width, titles always shown) is drawn.
     */
    public NavigationBar setMode(int mode) {
        return this;
    }

    /**
     * Only the static background (setBarBackgroundColor) is drawn.
     */
    public NavigationBar setBackgroundStyle(int style) {
        return this;
    }

    public NavigationBar setBarBackgroundColor(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
        return this;
    }

    public NavigationBar setInActiveColor(int colorRes) {
        inactiveColorRes = colorRes;
        return this;
    }

    public NavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Draws every tab again from its item's resources, e.g. after a language change.
     */
    public void updateResource() {
        int inactiveColor = inactiveColorRes != 0 ? getResources().getColor(inactiveColorRes) : 0xFF888888;
        for (int i = 0; i < tabs.size(); i++) {
            BottomNavigationItem item = items.get(i);
            int activeColor = item.activeColorRes != 0 ? getResources().getColor(item.activeColorRes) : 0xFF000000;
            tabs.get(i).bind(item, i == selected, activeColor, inactiveColor);
        }
    }
}
