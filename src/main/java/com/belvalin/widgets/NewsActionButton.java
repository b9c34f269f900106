/*
 * Draws an action icon with a text label under it, and an optional count badge in a rounded
 * rectangle near the top. Attributes give the sizes, colours, text and drawable. onDraw centres
 * the icon and label vertically, centres the icon over the label when the label is wider, and
 * draws the badge through drawBadge and computeBadgeRect. A single Paint is shared across all
 * text, so each drawing step sets its own size, colour and alignment first.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class NewsActionButton extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF badgeRect = new RectF();
	/**
	 * Used as the badge's top edge in pixels.
	 */
	private int badgeTop = 5;
	private int drawableWidth;
	private int drawableHeight;
	private Drawable actionDrawable;
	private Paint.FontMetricsInt fontMetrics;
	private int actionTextSize;
	private int badgeRadius;
	/**
	 * Given in dp. drawBadge converts it to pixels on each draw.
	 */
	private int badgePadding = 10;
	private String badgeText = "";
	private String actionText = "";
	private int badgeRectColor;
	private int badgeTextColor;
	private int badgeTextSize;
	private boolean drawableOnRight = false;
	private int actionTextColor;
	private int drawablePadding = 4;

	public NewsActionButton(Context context) {
		this(context, null);
	}

	public NewsActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public NewsActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsActionButton);
		try {
			drawableWidth = a.getDimensionPixelSize(R.styleable.NewsActionButton_drawableWidth, -1);
			drawableHeight = a.getDimensionPixelSize(R.styleable.NewsActionButton_drawableHeight, -1);
			actionDrawable = a.getDrawable(R.styleable.NewsActionButton_actionDrawable);
			String positon = a.getString(R.styleable.NewsActionButton_drawableGravity);
			// Any non-empty gravity other than "left" (compared case-insensitively) sets
			// drawableOnRight.
			if (!TextUtils.isEmpty(positon) && !positon.equalsIgnoreCase("left")) {
				drawableOnRight = true;
			} else {
				drawableOnRight = false;
			}
			actionText = a.getString(R.styleable.NewsActionButton_actionText);
			if (actionText == null) {
				actionText = "";
			}
			actionTextSize = a.getDimensionPixelSize(R.styleable.NewsActionButton_badge_actionTextSize, DeviceInfo.spToPx(context, 12));
			actionTextColor = a.getColor(R.styleable.NewsActionButton_actionTextColor, Color.BLACK);
			badgeTextSize = a.getDimensionPixelSize(R.styleable.NewsActionButton_badge_text_size, DeviceInfo.spToPx(context, 9));
			badgeRadius = a.getDimensionPixelSize(R.styleable.NewsActionButton_badge_radius, DeviceInfo.dpToPx(getContext(), 8));
			badgeTop = a.getDimensionPixelSize(R.styleable.NewsActionButton_badge_radius, 5);
			badgeRectColor = a.getColor(R.styleable.NewsActionButton_badge_rect_color, Color.RED);
			badgeTextColor = a.getColor(R.styleable.NewsActionButton_badge_text_color, Color.WHITE);
		} finally {
			a.recycle();
		}
		
		paint.setTextSize(badgeTextSize);
		actionDrawable.setBounds(0, 0, actionDrawable.getIntrinsicWidth(), actionDrawable.getIntrinsicHeight());
		// Replaces the field default of 4 with 5dp in pixels. This value is the gap used twice
		// between the icon and the label.
		drawablePadding = DeviceInfo.dpToPx(getContext(), 5);
	}
	
	/**
	 * The padding is split so that half goes to the left of the text. The baseline centres the
	 * glyphs vertically inside badgeRect.
	 */
	private void drawBadge(Canvas canvas, float offsetX) {
		final int padding = DeviceInfo.dpToPx(getContext(), badgePadding);
		paint.setTextSize(badgeTextSize);

		computeBadgeRect(canvas, padding, offsetX);
		paint.setColor(badgeRectColor);
		canvas.drawRoundRect(badgeRect, badgeRadius, badgeRadius, paint);

		paint.setColor(badgeTextColor);
		float baseLine = (badgeRect.bottom + badgeRect.top - paint.getFontMetricsInt().bottom - paint
				.getFontMetricsInt().top) / 2;
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(badgeText, badgeRect.left + padding / 2f, baseLine, paint);
	}

	/**
	 * The badge starts at 34% of the width, shifted by moveX, and is as wide as its text plus the
	 * padding. If it would run past the right edge, it is shifted left by the overflow. For
	 * example, a width of 100 and moveX of 10 give left 44. A 40px text with 30 padding gives
	 * right 114, so both edges move left by 14, ending at 30 and 100.
	 */
	private void computeBadgeRect(Canvas canvas, int padding, float moveX) {
		int width = getMeasuredWidth();
		float left = width * 0.34f + moveX;
		float right = left + paint.measureText(badgeText) + padding;
		float temp = right - getMeasuredWidth();
		if ((temp) > 0 && getMeasuredWidth() > 0) {
			left = left - temp;
			right = right - temp;
		}

		badgeRect.set(left, badgeTop, right, badgeTop + 1.3f * badgeTextSize);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawable
		int contentHeight = actionDrawable.getIntrinsicHeight() + 2 * drawablePadding + actionTextSize;
		// Centres a block made of icon height, two gaps and text size. For example, a 100px view
		// with a 50px block gives (100−50)/2−5 = 20.
		float moveY = (getMeasuredHeight() - contentHeight) / 2f - 5;// 5为微调参数
		float cX = 0f;
		
		paint.setTextSize(actionTextSize);
		float ptWidth = paint.measureText(actionText);
		if (actionDrawable != null) {
			int dableWidth = actionDrawable.getIntrinsicWidth();
			// When the label is wider than the icon, the icon moves right by half the difference.
			// For example, a 60px label and a 40px icon give cX = 10. The badge receives the same
			// shift.
			if(ptWidth > dableWidth) {
				cX = (ptWidth - dableWidth) / 2f;
				actionDrawable.setBounds(0, 0, dableWidth, actionDrawable.getIntrinsicHeight());
			}
			
			canvas.save();
			canvas.translate(cX, moveY);
			actionDrawable.draw(canvas);
			canvas.restore();
		}
		
		// Text
		fontMetrics = paint.getFontMetricsInt();
		if (!TextUtils.isEmpty(actionText)) {
			paint.setColor(actionTextColor);
			// The label sits below the icon and both gaps, with half the font height added to
			// reach the baseline.
			float baseLine = moveY + actionDrawable.getIntrinsicHeight() + drawablePadding * 2 + (fontMetrics.bottom - fontMetrics.top) / 2f;
			float x = 0f;
			// Only a drawableWidth attribute wider than the label centres the label at half that
			// width. Otherwise the label is drawn left-aligned at x = 0.
			if(drawableWidth > ptWidth) {
				paint.setTextAlign(Paint.Align.CENTER);
				x = drawableWidth * 0.5f;// 文字水平居中显示
			} else {
				paint.setTextAlign(Paint.Align.LEFT);
			}
			canvas.drawText(actionText, x, baseLine, paint);
		}
		
		if (!TextUtils.isEmpty(badgeText)) {
			drawBadge(canvas, cX);
		}
	}
	
	public void setActionDrawable(int resid) {
		actionDrawable = getResources().getDrawable(resid);
		actionDrawable.setBounds(0, 0, actionDrawable.getIntrinsicWidth(), actionDrawable.getIntrinsicHeight());
		// Only the new drawable's bounds area is redrawn.
		invalidate(actionDrawable.getBounds());
	}
	
	public void setActionText(String actionText) {
		this.actionText = actionText;
		invalidate();
	}
	
	public void setActionTextSize(int size){
		this.actionTextSize = size;
		invalidate();
	}
	
	public void setBadgeCount(int count){
		// Counts of zero or below give an empty string, which hides the badge. Counts above 9999
		// show "9999+", so 12000 displays as "9999+".
		badgeText = count > 0 ? (count > 9999? "9999+" : String.valueOf(count)) : "";
		invalidate();
	}
}
