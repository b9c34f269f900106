/*
 * Shows a drawable scaled to cover the view's padded area with its top edge pinned. Both
 * constructors switch the scale type to MATRIX, and after every layout pass the matrix is rebuilt
 * from the current size and drawable. Unlike center crop, only horizontal overflow is centered;
 * vertical overflow is cut from the bottom.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCenterCropImageView extends android.support.v7.widget.AppCompatImageView {

    public TopCenterCropImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCenterCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void applyTopCenterCrop() {

        final Matrix m = getImageMatrix();

        final int pwidth  = getWidth()  - this.getPaddingLeft() - this.getPaddingRight();
        final int pheight = getHeight() - this.getPaddingTop() - this.getPaddingBottom();

        if (getDrawable() == null) return;

        final int dwidth  = getDrawable().getIntrinsicWidth();
        final int dheight = getDrawable().getIntrinsicHeight();

        float scale;

        // Comparing aspect ratios by cross-multiplying avoids a division, and the larger of the
        // two scales is picked so both sides cover the area. Example: a 200x100 drawable in a
        // 100x100 area gives 20000 > 10000, so scale is 1, scaled width is 200, and the shift is
        // -50.
        if (dwidth * pheight > dheight * pwidth) {
            //scale the image with the view height
            scale = (float) pheight / (float) dheight;
        } else {
            scale = (float) pwidth / (float) dwidth;
        }

        m.setScale(scale, scale);

        // 对比ScaleType.CENTER_CROP，只对x进行平移
        if (dwidth * scale > pwidth) {
            m.postTranslate(-(dwidth * scale - pwidth)/2, 0);
        }

        setImageMatrix(m);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyTopCenterCrop();
    }



}
