/*
 * Bounds a ScrollView's height. It measures the single child with the parent's specs, then reports
 * the child's width and the smaller of the child's height and a maximum read from the max_height
 * attribute.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class MaxHeightScrollView extends ScrollView {
	
	private int maxHeight;

	public MaxHeightScrollView(Context context) {
		this(context, null);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = null;
		try {
			a = context.obtainStyledAttributes(attrs,
					R.styleable.MaxHeightScrollView);
			// If max_height is not set, the maximum defaults to 100dp converted to pixels.
			int defHeight = DeviceInfo.dpToPx(getContext(), 100);
			maxHeight = (int) a.getDimension(
					R.styleable.MaxHeightScrollView_max_height, defHeight);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (a != null) {
				a.recycle();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View v = getChildAt(0);
		v.measure(widthMeasureSpec, heightMeasureSpec);

		final int w = v.getMeasuredWidth();
		// For example, a 300px child with a 200px maximum gives a 200px view. A 150px child gives
		// 150px.
		final int h = Math.min(v.getMeasuredHeight(), maxHeight);

		setMeasuredDimension(w, h);
	}

}
