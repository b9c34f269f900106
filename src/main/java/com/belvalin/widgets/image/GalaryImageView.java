/*
 * Lays out the gallery as one large cell on the left, two columns wide and the full measured
 * height, and further cells stacked in the third column, each half of the height less one gap. It
 * reuses MultiImageView's loading and shader drawing but replaces the per-index geometry:
 * computeScale and getCachedScale pick cover scales from the cell size, and drawItem places each
 * cell from its index instead of from a layout rect. cellWidth is shared state. computeScale and
 * fitBitmap write it whenever they get a non-null bitmap, and drawItem reads it, so cells are
 * placed from the last width computed.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.belvalin.utils.BitmapCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * 图片集图片显示方式定义，通过图片尺寸自动设置布局
 */
public class GalaryImageView extends MultiImageView {

    /**
     * Centering offsets that fitBitmap finds for the first cell and for the second; applyMatrix
     * adds them only when hasFixedScale holds.
     */
    private float firstOffsetX;
    private float firstOffsetY;
    private float secondOffsetX;
    private float secondOffsetY;
    float secondScale = 1.0f;
    /**
     * Scale that fitBitmap computes at layout for the first cell, alongside secondScale;
     * getFixedScale returns them.
     */
    private float firstScale;
    private int cellWidth;
    // 第一张图片占两列，其余图片占一列
    private int columnCount = 3;

    public GalaryImageView(Context context) {
        super(context);
    }

    public GalaryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalaryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean hasFixedScale(Bitmap bitmap) {
        return false; // 不使用fixed scale策略
    }

    /**
     * View左边靠两宽
     */
    private int getCellWidth(int index) {
        // Example: a cellWidth of 108 makes the first cell 216 wide and every other cell 108.
        if (index == 0) {
            return cellWidth * 2;
        }
        return cellWidth;
    }

    /**
     * The first cell takes the whole measured height. Each other cell gets half of what remains
     * after one gap, so two stack in the third column. Example: a height of 201 with a gap of 3
     * gives 99 per small cell.
     */
    private int getCellHeight(int index) {
        if (index == 0) {
            return getMeasuredHeight();
        }
        return (getMeasuredHeight() - gap) / 2;
    }

    private float getFixedScale(int index) {
        if (index == 0) {
            return firstScale;
        }
        return secondScale;
    }

    /**
     * Fallbacks used before a bitmap arrives or when a stored scale is not positive: 2 for the
     * large cell, 1.5 for the others.
     */
    private float getDefaultScale(int index) {
        if (index == 0) {
            return 2f;
        }
        return 1.5f;
    }

    @Override
    protected float computeScale(int index, Bitmap bitmap) {
        if (bitmap == null) {
            return getDefaultScale(index);
        }
        // Column width is the content width less two gaps, split three ways. Example: a width of
        // 330 with no padding and a gap of 3 gives 108, so the first cell is 216 wide.
        cellWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - 2 * gap) / columnCount;
        int displayWidth = getCellWidth(index);
        int displayHeight = getCellHeight(index);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Cover scale: the aspect ratios are compared by cross-multiplying, and the axis that
        // leaves the other overflowing is fitted. Example: a 400x300 bitmap in a 216x200 cell
        // gives 80000 > 64800, so the scale is 200/300, about 0.67, and the width of about 267
        // overflows.
        if (bitmapWidth * displayHeight > bitmapHeight * displayWidth) {
            return displayHeight / (float) bitmapHeight;
        }
        return displayWidth / (float) bitmapWidth;
    }

    @Override
    protected float getCachedScale(Bitmap bitmap, int index) {
        float scale;
        if (hasFixedScale(bitmap)) {
            scale = getFixedScale(index);
        } else {
            // No scale is stored until the bitmap for this index has arrived.
            Float stored = scales.get(index);
            // hasFixedScale returns false, so the scale stored by putBitmap is used, and a missing
            // entry becomes 0 and takes the default below.
            scale = stored != null ? stored : 0f;
        }

        if (scale <= 0) {
            return getDefaultScale(index);
        }
        return scale;
    }

    @Override
    protected ImageSize getTargetSize(int index) {
        return super.getTargetSize(index);
    }

    @Override
    protected int getRadiusCenterX() {
        // The count badge sits half a margin from the right edge, closer than the base class
        // places it.
        return getWidth() - badgeRadius - (badgeMargin / 2);
    }

    @Override
    protected void drawItem(Canvas canvas, int index, Bitmap bitmap) {
        canvas.save();

        int rectRight = getCellWidth(index);
        int rectBottom = getCellHeight(index);
        int offsetLeft = 0;
        int offsetTop = 0;
        // Cells after the first start one gap to the right of the two-column cell and stack
        // downward, each one cell height plus a gap below the previous one; index 1 starts at the
        // top.
        if (index != 0) {
            offsetLeft = cellWidth * 2 + gap;
            offsetTop = (index - 1) * (rectBottom + gap);
            rectRight = rectRight + gap + 2;
        }

        canvas.translate(offsetLeft, offsetTop);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), rectRight, rectBottom, bitmapPaint);

        canvas.restore();
    }

    /**
     * Precomputes the scale and centering offsets for the first two cells from the current width;
     * other indexes get scale 1 and no offsets. A null bitmap yields the default scale and leaves
     * cellWidth unchanged.
     */
    protected float fitBitmap(int index, Bitmap bitmap) {
        if (bitmap == null) {
            return getDefaultScale(index);
        }
        cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * gap) / columnCount;
        int displayWidth = getCellWidth(index);
        int displayHeight = getCellHeight(index);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = 1f;

        if (index == 0) {
            // Same cover test as computeScale. The overflowing axis is centered by half the
            // excess, rounded, which comes out negative, and only the offset on that axis is
            // written.
            if (bitmapWidth * displayHeight > displayWidth * bitmapHeight) {
                scale = displayHeight / (float) bitmapHeight;
                firstOffsetX = Math.round((displayWidth - bitmapWidth * scale) * 0.5f);
            } else {
                scale = displayWidth / (float) bitmapWidth;
                firstOffsetY = Math.round((displayHeight - bitmapHeight * scale) * 0.5f);
            }
        }

        if (index == 1) {
            // The second cell only shrinks. A bitmap larger than the cell on either axis is fitted
            // inside it by the smaller ratio, otherwise it keeps scale 1, and then it is centered.
            // Example: 216x96 in a 108x96 cell gives min(0.5, 1) = 0.5 and offsets of 0 and 24.
            if (bitmapWidth > displayWidth || bitmapHeight > displayHeight) {
                float scaleXY = displayWidth / (float) bitmapWidth;
                float scaleYX = displayHeight / (float) bitmapHeight;
                scale = Math.min(scaleXY, scaleYX);
            }
            secondOffsetX = Math.round((displayWidth - bitmapWidth * scale) * 0.5f);
            secondOffsetY = Math.round((displayHeight - bitmapHeight * scale) * 0.5f);
        }

        return scale;
    }

    @Override
    protected void applyMatrix(Bitmap bitmap, int index) {
        if (hasFixedScale(bitmap)) {
            switch (index) {
                case 0:
                    matrix.postTranslate(firstOffsetX, firstOffsetY);
                    break;
                case 1:
                case 2:
                    matrix.postTranslate(secondOffsetX, secondOffsetY);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Recomputed after every layout so the fixed scales follow the current size; BitmapCache
        // supplies the bitmaps for indexes 0 and 1.
        firstScale = fitBitmap(0, BitmapCache.getBitmap(0));
        secondScale = fitBitmap(1, BitmapCache.getBitmap(1));
    }

}
