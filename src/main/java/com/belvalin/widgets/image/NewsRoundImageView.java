/*
 * Draws the image view's drawable clipped to a rectangle with rounded corners. onDraw turns the
 * drawable into a bitmap, paints the rounded path into an offscreen layer, and then draws the
 * bitmap scaled to cover the view using SRC_IN, so only pixels inside the path survive. cornerType
 * selects which corners updateCornerRadii rounds, with borderRadius as the radius; both come from
 * XML attributes and survive instance state saves. On layout and size changes, the image matrix is
 * also set to the same cover scale.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvalin.res.R;

/**
 * 圆角矩形图片
 */

public class NewsRoundImageView extends ImageView {
    /**
     * ARGB_8888 keeps the alpha channel. It is used only for drawables that are not already
     * BitmapDrawables.
     */
    private final static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * 圆角类型
     */
    protected int cornerType = 0;
    /**
     * Paints the light grey rounded mask; its transfer mode is switched to SRC_IN only while the
     * bitmap is drawn.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 圆角大小
     */
    protected int borderRadius = 20;
    private Path path = new Path();
    private RectF bounds = new RectF();
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Eight radii as x/y pairs for the top-left, top-right, bottom-right and bottom-left corners,
     * the order Path.addRoundRect uses; all start at zero.
     */
    protected float[] cornerRadii = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};

    public NewsRoundImageView(Context context) {
        this(context, null);
        if (isInEditMode()) {
        }
    }

    public NewsRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (isInEditMode()) {
        }
    }

    public NewsRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsRoundImageView);
        cornerType = a.getInt(R.styleable.NewsRoundImageView_corner_type, 0);
        // Read as an integer attribute that defaults to 10. It replaces the field's 20 everywhere
        // except edit mode, where the constructor returns before this line.
        borderRadius = a.getInt(R.styleable.NewsRoundImageView_borderRadius, 10);
        a.recycle();

        paint.setColor(Color.LTGRAY);
        setScaleType(ScaleType.MATRIX);
    }

    private Bitmap scaleBitmap(Bitmap src) {
        // Resizes to the cover scale without filtering, creating a new bitmap on every call and so
        // on every draw.
        final float scale = computeFitScale();
        Bitmap result = Bitmap.createScaledBitmap(src,
                (int) (src.getWidth() * scale),
                (int) (src.getHeight() * scale),
                false);
        return result;
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            // ColorDrawables have no intrinsic size, so they are painted into a 2x2 bitmap that
            // computeFitScale later enlarges. Other drawables without a positive size make
            // createBitmap throw; that is caught below and returns null, and onDraw then draws
            // nothing.
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void updateImageMatrix() {
        if (getDrawable() == null) {
            return;
        }

        Matrix matrix = getImageMatrix();
        final float scale = computeFitScale();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    private float computeFitScale() {
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (getDrawable() == null) {
            return 1f;
        }

        final int bitmapWidth = getDrawable().getIntrinsicWidth();
        final int bitmapHeight = getDrawable().getIntrinsicHeight();
        // Example: a 300x200 view returns 150, so the 2x2 bitmap grows to 300x300 and covers it.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            // No intrinsic size, as with a ColorDrawable painted into 2x2 pixels.
            return Math.max(viewWidth, viewHeight) / 2f;
        }
        // Cover scale: the axis with the smaller ratio is fitted and the other overflows. Example:
        // a 600x300 bitmap in a 300x200 view gives 120000 > 90000, so the scale is 200/300, about
        // 0.67, for a 400x200 result whose rightmost 100 pixels fall outside the layer.
        if (bitmapWidth * viewHeight > bitmapHeight * viewWidth) {
            return (viewHeight / (float) bitmapHeight);
        }
        return viewWidth / (float) bitmapWidth;
    }

    protected void updateCornerRadii() {
        // The top-left pair is always set. Type 0 adds top-right and bottom-right, type 2 adds
        // top-right, and any other type adds bottom-left.
        cornerRadii[0] = borderRadius;
        cornerRadii[1] = borderRadius;

        if (cornerType == 0) {
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;
            cornerRadii[4] = borderRadius;
            cornerRadii[5] = borderRadius;
        } else if (2 == cornerType) { // 上两角角生效
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;
        } else {
            cornerRadii[6] = borderRadius;
            cornerRadii[7] = borderRadius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();

        Bitmap bmp = drawableToBitmap(getDrawable());
        if (bmp == null) {
            return;
        }

        updateCornerRadii();

        bounds.set(0, 0, w, h);
        // The offscreen layer makes SRC_IN composite against the mask alone instead of against
        // whatever is already on the canvas; restoreToCount then blends the result back.
        int layerId = canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        path.reset();
        path.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        canvas.drawPath(path, paint);

        paint.setXfermode(xfermode);

        bmp = scaleBitmap(bmp);
        // Drawn at the origin, so any overflow from the cover scale is cut at the right or bottom
        // rather than centered.
        canvas.drawBitmap(bmp, 0, 0, paint);
        // Cleared so the next draw paints the mask normally.
        paint.setXfermode(null);

        canvas.restoreToCount(layerId);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        updateImageMatrix();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Unwraps the parent's state saved under state_instance, then reads back the radius
            // and corner type stored by onSaveInstanceState.
            super.onRestoreInstanceState(((Bundle) state)
                    .getParcelable("state_instance"));
            borderRadius = bundle.getInt("state_border_radius");
            cornerType = bundle.getInt("type");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("state_instance", super.onSaveInstanceState());
        bundle.putInt("state_border_radius", borderRadius);
        bundle.putInt("type", cornerType);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateImageMatrix();
    }

    public void setBorderRadius(int borderRadius) {
        // Redraws only when the radius actually changes. setCornerType below does not redraw, so a
        // new type shows at the next draw.
        if (this.borderRadius != borderRadius) {
            this.borderRadius = borderRadius;
            invalidate();
        }
    }

    public void setCornerType(int type) {
        this.cornerType = type;
    }

}
