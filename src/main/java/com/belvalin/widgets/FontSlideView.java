/*
 * A horizontal slider with four stops for choosing a font size. The initial stop comes from
 * AppSettings; onSizeChanged spreads the stops evenly between 20 dp paddings and puts the thumb on
 * the selected one. onDraw paints a grey track with ticks, recolors the part up to the selection,
 * writes minus and plus at the ends and draws a round thumb labelled A. A touch near the thumb
 * drags it and rounds to the nearest stop, then snaps onto that stop on release; a touch near
 * another stop jumps there. Each selection is reported through OnSelectListener.
 */
package com.belvalin.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.belvalin.config.AppSettings;
import com.belvalin.utils.DeviceInfo;

public class FontSlideView extends View {
    /**
     * Number of stops; the four-entry labels array and the use of labels[3] assume exactly four.
     */
    private int tickCount = 4;
    private float[] tickPositions;
    /**
     * Only the first and last labels are drawn, at the ends of the track.
     */
    private String labels[] = new String[]{"-", "", "", "+"};

    private Paint linePaint;
    private Paint tickPaint;
    private Paint thumbPaint;
    private Paint thumbBorderPaint;
    private Paint textPaint;
    private Paint labelPaint;

    private float viewWidth;
    private float viewHeight;

    int unselectedColor = Color.parseColor("#bbbbbb");
    int selectedColor = Color.parseColor("#e60033");

    /**
     * Thumb X when the snap animation starts; each frame subtracts the animated offset from it.
     */
    private float startThumbX;
    private float thumbX;
    private float touchDownX;
    /**
     * True while a touch that began within 22 px of the thumb is moving it.
     */
    private boolean dragging;
    private ValueAnimator snapAnimator;

    /**
     * Index of the chosen stop, 0 to 3; it indexes tickPositions directly, so the stored font size
     * must lie in this range.
     */
    private int selectedIndex;
    private float symbolTextSize;
    private float labelTextSize;
    private float labelWidth;
    private float tickSpacing;
    private OnSelectListener onSelectListener;
    private Context context;

    private float horizontalPadding;
    /**
     * Screen width, used when the parent does not fix the width.
     */
    private int defaultWidth;

    public interface OnSelectListener {
        void onSelected(int index);
    }

    public void setOnSelectListener(final OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public FontSlideView(final Context context) {
        this(context, null);
    }

    public FontSlideView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.symbolTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());  //字母＋和－的大小
        this.labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());  // 字母A的大小
        this.horizontalPadding = DeviceInfo.dpToPx(this.context, 20);
        initPaints();
        selectedIndex = AppSettings.getInstance().getFontSize();
        // Width of the minus sign at symbol size, used to center both end labels over their ticks.
        labelWidth = textPaint.measureText(labels[0]);
        defaultWidth = DeviceInfo.getScreenWidth(context);
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(unselectedColor);
        linePaint.setStrokeWidth(5.0f);
        linePaint.setAntiAlias(true);

        tickPaint = new Paint();
        tickPaint.setColor(unselectedColor);
        tickPaint.setStrokeWidth(3.0f);
        tickPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(selectedColor);
        thumbPaint.setAntiAlias(true);

        thumbBorderPaint = new Paint();
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(2.0f);
        thumbBorderPaint.setColor(Color.WHITE);
        thumbBorderPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        labelPaint.setTypeface(font);
        labelPaint.setStrokeWidth(2.0f);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(symbolTextSize);
    }

    /**
     * Selects the first tick within 10 dp plus 22 px of the tap on both axes, skipping the already
     * selected one, and moves the thumb there without animation. Example: at density 2 a tap 40 px
     * from a tick is accepted, since 40 - 20 <= 22. tickPositions exists only after onSizeChanged.
     */
    private void handleTapAt(final float x, final float y) {
        for (int i = 0; i < tickPositions.length; i++) {
            if (Math.abs(x - tickPositions[i]) - DeviceInfo.dpToPx(this.context, 10) <= 22.0F
                    && Math.abs(y - viewHeight / 2) - DeviceInfo.dpToPx(this.context, 10) <= 22.0F
                    && selectedIndex != i) {
                if (onSelectListener != null) {
                    onSelectListener.onSelected(i);
                }
                selectedIndex = i;
                thumbX = tickPositions[i];
                // Ends any drag so the following move and up events leave the thumb on the tapped
                // tick.
                dragging = false;
                invalidate();
                return;
            }
        }
    }


    private void drawTicks(Canvas canvas) {

        float centerY = viewHeight / 2;

        linePaint.setColor(unselectedColor);
        canvas.drawLine(horizontalPadding, centerY, viewWidth - horizontalPadding, centerY, linePaint);
        tickPaint.setColor(unselectedColor);
        for (int i = 0; i < tickCount; i++) {
            // Each tick runs from 2 px below to 14 px above the track.
            canvas.drawLine(tickPositions[i], centerY + 2, tickPositions[i], centerY - 14, tickPaint);
        }

        // Repaints the track and ticks up to the selection in the selected color over the grey
        // ones; at index 0 everything stays grey.
        if (selectedIndex > 0) {
            linePaint.setColor(selectedColor);
            canvas.drawLine(horizontalPadding, centerY, tickPositions[selectedIndex], centerY, linePaint);
            tickPaint.setColor(selectedColor);
            for (int i = 0; i < selectedIndex + 1; i++) {
                canvas.drawLine(tickPositions[i], centerY + 2, tickPositions[i], centerY - 14, tickPaint);
            }
        }

        canvas.drawText(labels[0], tickPositions[0] - labelWidth / 2, centerY - 20, textPaint);
        // The plus sign is shifted a further 8 px left of the centered position.
        canvas.drawText(labels[3], tickPositions[3] - labelWidth / 2 - 8, centerY - 20, textPaint);
    }

    private void drawThumb(Canvas canvas) {
        // Thumb radius 22 px with a 23 px white ring; the same 22 px bounds the drag and tap hit
        // tests.
        canvas.drawCircle(thumbX, viewHeight / 2, 22, thumbPaint);
        canvas.drawCircle(thumbX, viewHeight / 2, 23, thumbBorderPaint);
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // The label baseline sits at the center plus the font's bottom metric, which lowers the A
        // toward the middle.
        canvas.drawText("A", thumbX, viewHeight / 2 + fontMetrics.bottom, labelPaint);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        drawTicks(canvas);
        drawThumb(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Without an exact width the screen width is used, capped by an AT_MOST limit.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, defaultWidth);
            } else {
                width = defaultWidth;
            }
        }


        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Height defaults to 132 px in the same way.
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, 132);
            } else {
                height = 132;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        tickPositions = new float[tickCount];
        // Spreads the ticks evenly between the paddings, e.g. width 1080 with 60 px padding gives
        // spacing 320 and ticks at 60, 380, 700 and 1020.
        tickSpacing = (viewWidth - horizontalPadding * 2) / (tickCount - 1);
        for (int i = 0; i < tickCount; i++) {
            tickPositions[i] = horizontalPadding + i * tickSpacing;
        }
        // Puts the thumb on the selected tick whenever the size changes.
        thumbX = tickPositions[selectedIndex];
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                // Only a down within 22 px of the thumb horizontally starts a drag; the tap check
                // still runs for any down.
                dragging = Math.abs(touchDownX - thumbX) <= 22;
                handleTapAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves outside the padded track are ignored, so the thumb keeps its last
                    // position.
                    if (event.getX() >= horizontalPadding && event.getX() <= viewWidth - horizontalPadding) {
                        thumbX = event.getX();
                        // Rounds to the nearest tick by counting half spacings: with spacing 320
                        // and padding 60, x 550 gives (int)(490 / 160) = 3, then (3 + 1) / 2 = 2.
                        selectedIndex = ((int) ((event.getX() - horizontalPadding) / (tickSpacing / 2)) + 1) / 2;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Offset of the finger from the selected tick; positive means right of it.
                    float dx = event.getX() - horizontalPadding - selectedIndex * tickSpacing;
                    // Past either end tick no snap runs, and the selection is reported at once.
                    if ((selectedIndex == 0 && dx < 0) ||
                            (selectedIndex == labels.length - 1 && dx > 0)) {
                        if (onSelectListener != null) {
                            onSelectListener.onSelected(selectedIndex);
                        }
                        return true;
                    }

                    startThumbX = thumbX;
                    // Animates toward dx and subtracts it from the start X, landing the thumb on
                    // the tick in 100 ms. Example: thumb at 550 over tick 700 gives dx -150 and
                    // ends at 700.
                    snapAnimator = ValueAnimator.ofFloat(dx);
                    snapAnimator.setInterpolator(new AccelerateInterpolator());
                    snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(final ValueAnimator animation) {
                            float val = (Float) animation.getAnimatedValue();
                            thumbX = startThumbX - val;
                            invalidate();
                        }
                    });
                    snapAnimator.setDuration(100);
                    snapAnimator.start();

                    // The new index is reported when the snap starts, not when it ends.
                    if (onSelectListener != null) {
                        onSelectListener.onSelected(selectedIndex);
                    }
                }
                return true;
        }
        // Every touch event is consumed, including other action types.
        return true;
    }
}
