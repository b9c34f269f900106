package com.dalriro.list;

import android.view.View;

/**
 * The visible range and child views of a scrolling list.
 */
public interface ListScroller {

    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    int getChildCount();

    View getChildAt(int index);

    int indexOfChild(View view);
}
