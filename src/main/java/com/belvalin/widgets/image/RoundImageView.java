/*
 * Rounded image view whose type 0 rounds all four corners; type 2 and the other types behave as in
 * NewsRoundImageView.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角矩形图片
 */

public class RoundImageView extends NewsRoundImageView {
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void updateCornerRadii() {
        // Type 0 sets all eight radius entries, adding the bottom-left pair that the parent's type
        // 0 leaves alone; type 2 rounds the top two corners, and any other type rounds top-left
        // and bottom-left.
        cornerRadii[0] = borderRadius;
        cornerRadii[1] = borderRadius;

        if (cornerType == 0) {      // 四角生效
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;
            cornerRadii[4] = borderRadius;
            cornerRadii[5] = borderRadius;
            cornerRadii[6] = borderRadius;
            cornerRadii[7] = borderRadius;
        } else if (2 == cornerType) { // 上两角角生效
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;
        } else {
            cornerRadii[6] = borderRadius;
            cornerRadii[7] = borderRadius;
        }
    }
}
