/*
 * Draws a filled white right triangle whose right angle sits at the bottom-right of a 90dp square,
 * with legs along the bottom and right edges. The path is built once in the constructor in pixels
 * and only painted in onDraw, so it does not follow the view's measured size.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.belvalin.utils.DeviceInfo;

public class TriangleView extends View {

    private int size;
    private Paint paint;
    private Path path;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        size = DeviceInfo.dpToPx(ctx, 90f);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
        // Vertices run bottom-left, bottom-right, top-right; close() adds the diagonal back to the
        // start.
        path.moveTo(0, size);
        path.lineTo(size, size);
        path.lineTo(size, 0);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

}
