/*
 * Draws two strings on one line, the left text at the left padding and the right text flush
 * against the right padding. Both share one Paint and one baseline. onMeasure sizes the height
 * from the font metrics and computes the baseline that onDraw uses, so any change to the text size
 * must refresh the metrics and request a new layout.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

/**
 * 消息条目中具有两个字段的通用控件
 * */
public class NewsInfoTextView extends View {
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String leftText = "";
	private String rightText = "";
	private int textSize;
	private int textColor;
	private Paint.FontMetricsInt fontMetrics;
	/**
	 * Set in onMeasure so that the text is vertically centred. onDraw reads it.
	 */
	private int baseline;

	public NewsInfoTextView(Context context) {
		this(context, null);
	}

	public NewsInfoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public NewsInfoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context c, AttributeSet attrs) {
		// With null attrs or in edit mode, fontMetrics keeps the default paint metrics until
		// setTextSize is called, and onMeasure reads it.
		fontMetrics = paint.getFontMetricsInt();
		if (attrs == null || c == null) {
			return;
		}

		if (isInEditMode()) {
			return;
		}
		
		TypedArray typedArray = c.obtainStyledAttributes(attrs,
				R.styleable.NewsInfoTextView);
		try {
			textSize = typedArray.getDimensionPixelSize(R.styleable.NewsInfoTextView_textSize, DeviceInfo.spToPx(c, 11));
			textColor = typedArray.getColor(R.styleable.NewsInfoTextView_textColor, Color.BLACK);
			// getString can return null here. onDraw's TextUtils.isEmpty checks skip null text as
			// well as empty text.
			leftText = typedArray.getString(R.styleable.NewsInfoTextView_leftText);
			rightText = typedArray.getString(R.styleable.NewsInfoTextView_rightText);
		} finally {
			typedArray.recycle();
		}
		
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		fontMetrics = paint.getFontMetricsInt();
	}
	
	/**
	 * EXACTLY takes the given size. AT_MOST takes the content size capped by the given size, so 40
	 * with a limit of 30 gives 30. UNSPECIFIED takes the content size.
	 */
	private static int measureDimension(int measureSpec, int contentSize) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			return size;
		} else if (mode == MeasureSpec.AT_MOST) {
			return Math.min(contentSize, size);
		}
		return contentSize;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (!TextUtils.isEmpty(leftText)) {
			canvas.drawText(leftText, getPaddingLeft(), baseline, paint);
		}
		
		if (!TextUtils.isEmpty(rightText)) {
			// The text is right-aligned by subtracting its measured width from the inner right
			// edge.
			float rightOffset = getMeasuredWidth() - paint.measureText(rightText) - getPaddingRight();
			canvas.drawText(rightText, rightOffset, baseline, paint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The font's top metric is negative, so bottom minus top is the full line height, rounded
		// to the nearest pixel.
		int expectHeight = (int) (fontMetrics.bottom - fontMetrics.top + 0.5f);
		int measuredHeight = measureDimension(heightMeasureSpec, expectHeight);
		setMeasuredDimension(
		        getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
		        measuredHeight);
		// Centres the text vertically. For example, a height of 40 with top −30 and bottom 8 gives
		// (40+30−8)/2 = 31.
		baseline = (int) (1.0f * (getMeasuredHeight() - fontMetrics.top - fontMetrics.bottom) / 2 + 0.5f);  
	}
	
	public void setLeftText(String leftText){
		this.leftText = leftText;
		invalidate();
	}
	
	public void setRightText(String rightText){
		this.rightText = rightText;
		invalidate();
	}
	
	public void setTextColor(int valueColor){
		this.textColor = valueColor;
		paint.setColor(valueColor);
		invalidate();
	}
	
	/**
	 * The metrics are refreshed and a layout is requested because both the measured height and the
	 * baseline depend on the text size. A colour change only needs a redraw.
	 */
	public void setTextSize(int valueSize){
		this.textSize = valueSize;
		paint.setTextSize(valueSize);
		fontMetrics = paint.getFontMetricsInt();
		requestLayout();
		invalidate();
	}

}
