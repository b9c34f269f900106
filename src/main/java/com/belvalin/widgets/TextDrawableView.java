/*
 * Extends a text view so its compound drawables can be rescaled to a configured width or height,
 * keeping their aspect ratio, and paints a rounded count badge over the content. Attributes are
 * read once in the constructors, which rescale the drawables present at that moment and fix the
 * badge paint's text size. setBadgeCount stores the badge text and invalidates; onDraw then runs
 * the normal text drawing and, when there is text, has layoutBadge fill badgeRect before drawBadge
 * paints into it with the shared badgePaint.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

/**
 * A TextView that can resize its compound drawables and
 * draws a rounded badge with a count near the top.
 */
public class TextDrawableView extends AppCompatTextView {

    /**
     * Target drawable size in pixels from attributes; -1 or any value of zero or less leaves that
     * dimension unconstrained.
     */
    private int drawableWidth, drawableHeight;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt by layoutBadge on each draw and read by drawBadge straight after, in view pixel
     * coordinates.
     */
    private final RectF badgeRect = new RectF();
    private int badgeRadius, badgeRectColor, badgeTextColor;
    private int badgeY = 5, badgeTextSize = DeviceInfo.spToPx(BelvaLinApp.getInstance(), 10);
    private int badgePadding = 10;
    /**
     * Empty means onDraw skips the badge entirely; setBadgeCount is the only method that changes
     * it.
     */
    private String badgeText = "";

    public TextDrawableView(Context context) {
        this(context, null);
    }

    public TextDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TextDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Rescales each non-null compound drawable from its current bounds, keeping the height/width
     * ratio, and height wins when both are set: bounds 40x20 (ratio 0.5) with drawableWidth 60
     * become 60x30, but drawableHeight 50 then overrides that to 100x50. Only right and bottom
     * move, so each drawable stays anchored at its top-left.
     */
    private void applyDrawableSize() {
        Drawable[] drawables = getCompoundDrawables();

        for (Drawable d : drawables) {
            if (d == null) {
                continue;
            }

            Rect dw = d.getBounds();
            final float scale_h = (float) dw.height() / (float) dw.width();
            float scaled_w = dw.width(), scaled_h = dw.height();

            if (drawableWidth > 0) {
                scaled_w = drawableWidth;
                scaled_h = drawableWidth * scale_h;
            }

            if (drawableHeight > 0) {
                scaled_h = drawableHeight;
                scaled_w = drawableHeight / scale_h;
            }

            dw.right = dw.left + Math.round(scaled_w);
            dw.bottom = dw.top + Math.round(scaled_h);

            d.setBounds(dw);
        }
        // Setting the same drawables again makes the view take up their changed bounds and lay out
        // its text around them.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsActionButton);

        try {
            drawableWidth = a.getDimensionPixelSize(R.styleable.NewsActionButton_drawableWidth, -1);
            drawableHeight = a.getDimensionPixelSize(R.styleable.NewsActionButton_drawableHeight, -1);
            badgeTextSize = a.getDimensionPixelSize(R.styleable.NewsActionButton_badge_text_size, DeviceInfo.spToPx(context, 9));
            badgeRadius = a.getDimensionPixelSize(R.styleable.NewsActionButton_badge_radius, DeviceInfo.dpToPx(getContext(), 8));
            badgeY = a.getDimensionPixelSize(R.styleable.NewsActionButton_badge_radius, 5);

            badgeRectColor = a.getColor(R.styleable.NewsActionButton_badge_rect_color, Color.RED);
            badgeTextColor = a.getColor(R.styleable.NewsActionButton_badge_text_color, Color.WHITE);
        } finally {
            a.recycle();
        }

        // Only drawables that exist at construction are rescaled; ones set later, such as through
        // setActionDrawable, keep their intrinsic bounds.
        if (drawableWidth > 0 || drawableHeight > 0) {
            applyDrawableSize();
        }

        // badgeTextSize also sets the badge height in layoutBadge, so text and box stay
        // proportional.
        badgePaint.setTextSize(badgeTextSize);
    }

    private void drawBadge(Canvas canvas) {
        final int paddingPx = DeviceInfo.dpToPx(getContext(), badgePadding);

        layoutBadge(canvas, paddingPx);

        badgePaint.setColor(badgeRectColor);
        canvas.drawRoundRect(badgeRect, badgeRadius, badgeRadius, badgePaint);
        badgePaint.setColor(badgeTextColor);

        // Centres the text vertically from the font metrics: with a rect spanning 5 to 18, metrics
        // top -10 and bottom 3, the baseline is (5 + 18 - 3 + 10) / 2 = 15.
        final float badgeTextBaseY = (badgeRect.top +
                badgeRect.bottom - badgePaint.getFontMetricsInt().bottom - badgePaint.getFontMetricsInt().top) / 2;

        // Half the padding goes on the left; the other half is the slack left on the right by
        // layoutBadge's width.
        canvas.drawText(badgeText, badgeRect.left + paddingPx / 2f, badgeTextBaseY, badgePaint);
    }

    private void layoutBadge(Canvas canvas, int paddingPx) {
        float badgeX = getMeasuredWidth() / 2f;

        if (drawableWidth > 0 && badgeText.length() <= 3) {
            badgeX += drawableWidth / 4f;
        }

        // Despite its name this is the right edge: left position plus text width plus the full
        // padding.
        float badgeW = badgeX + badgePaint.measureText(badgeText) + paddingPx;

        // keep the badge inside the view's width
        if (badgeW > getMeasuredWidth() && getMeasuredWidth() > 0) {
            // With a measured width of 200 and a right edge of 230, over is 30, so the right edge
            // becomes 200 and the left moves back by 30, keeping the badge width. The
            // measured-width check skips this before the view has been measured.
            float over = badgeW - getMeasuredWidth();
            badgeW -= over;
            badgeX -= over;
        }

        // Height is 1.3 times the text size, leaving room above and below the glyphs.
        badgeRect.set(badgeX, badgeY, badgeW, badgeY + badgeTextSize * 1.3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(badgeText)) {
            drawBadge(canvas);
        }
    }

    public void setActionDrawable(int imgId) {
        setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imgId), null, null);
    }

    public void setBadgeCount(int number) {
        // Counts of zero or less clear the badge, and counts above 9999 show "9999+", so the text
        // never exceeds five characters; invalidate schedules the redraw that paints it.
        badgeText = (number > 0 ? (number > 9999 ? "9999+" : String.valueOf(number)) : "");
        invalidate();
    }

}
