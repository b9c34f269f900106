/*
 * Measures what percentage of a view's height is on screen, from 0 to 100, for choosing the active
 * list row.
 */
package com.dalriro.scroll;

import android.graphics.Rect;
import android.view.View;

public class ViewVisibility {
    //计算view的曝光量
    public static int visiblePercent(View view) {
        Rect trimmedBounds = new Rect();
        int height = (view != null && view.getVisibility() == View.VISIBLE) ? view.getHeight() : 0;

        if (height == 0) {
            return 0;
        }

        if (!view.getLocalVisibleRect(trimmedBounds)) {
            return 0;
        }

        int heightVisible;
        // Top clipping is checked first, so a view clipped at both ends is measured from its top
        // only.
        if (isTopClipped(trimmedBounds)) {
            heightVisible = height - trimmedBounds.top;
        } else if (isBottomClipped(trimmedBounds, height)) {
            heightVisible = trimmedBounds.bottom;
        } else {
            return 100;
        }

        // Integer division rounds down: height 200 with 50 clipped at the top gives 75, and 139
        // visible pixels out of 200 gives 69, under the 70% cutoff.
        return (heightVisible * 100) / height;
    }

    private static boolean isTopClipped(Rect rect) {
        return rect.top > 0;
    }

    private static boolean isBottomClipped(Rect rect, int parentHeight) {
        return rect.bottom > 0 && rect.bottom < parentHeight;
    }
}
