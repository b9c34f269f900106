package com.belvalin.utils.statusbar;

import android.content.Context;
import android.view.View;

/**
 * The coloured view that StatusBarUtils lays under a translucent status bar; its own type lets
 * StatusBarUtils find it again among the decor view's children.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }
}
