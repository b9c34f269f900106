package com.dalriro.item;

import android.view.View;

/**
 * A list row that plays media while it is the most visible one: activate starts it, deactivate
 * stops it.
 */
public interface ListItem {

    void activate(View view, int position);

    void deactivate(View view, int position);
}
