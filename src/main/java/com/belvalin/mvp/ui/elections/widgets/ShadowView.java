/*
 * Draws a circle filled in the election progress color, with a gray shadow offset 3 pixels down
 * and to the right.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvalin.res.R;

public class ShadowView extends View {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint shadow layers on shapes are drawn only by software rendering on many Android
        // versions, so the view switches to a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        paint.setColor(getResources().getColor(R.color.election_progresscolor));
        paint.setShadowLayer(3.0f, 3.0f, 3.0f, Color.GRAY);
        // The center and the radius are both half the width minus 3, which leaves room on the
        // right and bottom for the 3-pixel shadow offset; a width of 40 gives center (17, 17) and
        // radius 17.
        float radius = getMeasuredWidth() / 2 - 3.0f;
        canvas.drawCircle(radius, radius, radius, paint);
    }
}
