/*
 * Extends a video player container that takes every touch for itself. A tap within touchSlop
 * reports a click. A drag to the right of more than 100px animates the view sideways and then
 * sends a video-closed event. onLayout stores the view's bounds in hitRect, and the slide
 * animation lays the view out relative to those bounds.
 */
package com.belvalin.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.utils.DeviceInfo;

public class MiniPlayerViewContainer extends PlayerViewContainer {

	public interface OnVideoClickListener {
		void onVideoClick(View v);
	}

	/**
	 * Set to 10dp in pixels. Movement below this on both axes counts as a tap.
	 */
	private float touchSlop;

	private OnVideoClickListener videoClickListener; 

	private float downX;

	private float downY;

	private Rect hitRect = new Rect();

	public MiniPlayerViewContainer(Context context) {
		this(context, null);

	}

	public MiniPlayerViewContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MiniPlayerViewContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = DeviceInfo.dpToPx(context, 10);
	}

	/**
	 * Each animation step calls layout() with hitRect moved horizontally by the animated value, so
	 * the view slides sideways while its top and bottom stay fixed.
	 */
	private void snapBack(MotionEvent event) {

		ValueAnimator animator = ValueAnimator
				.ofFloat(Math.abs(downX - event.getX()));
		animator.setDuration(100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator step) {
				float translation = (Float) step.getAnimatedValue();
				layout((int) (hitRect.left + translation), hitRect.top,
						(int) (hitRect.right + translation), hitRect.bottom);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Sent on end, which also follows a cancel, so the close happens once even if the
				// slide is interrupted.
				MiniVideoController.sendVideoClosedEvent();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();

	}

	/**
	 * Returning true sends every gesture to this view's onTouchEvent, so child views never receive
	 * touches.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		getHitRect(hitRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The down position is saved so that ACTION_UP can compare against it. Returning true here
		// keeps the rest of the gesture coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (Math.abs(downX - event.getX()) < touchSlop
					&& Math.abs(downY - event.getY()) < touchSlop) {
				if (null != videoClickListener) {
					videoClickListener.onVideoClick(this);
					return true;
				}
			} else if ((downX - event.getX()) < 0 && Math.abs(downX - event.getX()) > 100) {
				snapBack(event);
			} 
		}
		// Touches are consumed even when no listener is set or the drag is too short.
		return true;
	}

	public void setVideoClickListener(OnVideoClickListener listener) {
		this.videoClickListener = listener;
	}

}
