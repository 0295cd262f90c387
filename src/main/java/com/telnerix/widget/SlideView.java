/*
 * Lets the user drag the view sideways and, on release, calls onDone when the horizontal travel
 * exceeds scale times the width in either direction. The view snaps back to its place on release
 * or cancel. startAnimator separately animates translation and can call onDone when the animation
 * ends.
 */
package com.telnerix.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 可横向滑动的方块: 手指拖动方块, 松手时滑动距离超过宽度的 scale 倍即回调 SlideListener.onDone(),
 * 松手后方块回到原位.
 */
public class SlideView extends TextView {

	/**
	 * Fraction of the width the drag must pass; 0.4 by default.
	 */
	private double scale = 0.4;
	private SlideListener slideListener;
	/**
	 * Raw screen coordinates of the press, so distances are not changed by the view's own
	 * translation.
	 */
	private float downX, downY;

	public interface SlideListener {
		void onDone();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * 触发所需的滑动距离占宽度的比例
	 */
	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setSlideListener(SlideListener slideListener) {
		this.slideListener = slideListener;
	}

	/**
	 * 把方块从 from 滑到 to(单位为自身宽度, 向右为正), done 为 true 时结束后回调 onDone()
	 */
	public void startAnimator(float from, float to, long duration, final boolean done) {
		// from and to are in widths: with width 200, from 0 to 1 animates translationX from 0 to
		// 200 px.
		ValueAnimator animator = ValueAnimator.ofFloat(from * getWidth(), to * getWidth());
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setTranslationX((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (done && slideListener != null) {
					slideListener.onDone();
				}
			}
		});
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			// Returning true on down is needed to receive the following move and up events.
			return true;
		case MotionEvent.ACTION_MOVE:
			// 横向拖动时不让外层的 ScrollView 抢走事件
			if (Math.abs(event.getRawX() - downX) > Math.abs(event.getRawY() - downY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			setTranslationX(event.getRawX() - downX);
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getRawX() - downX;
			setTranslationX(0);
			// With width 200 and scale 0.4, the release must be more than 80 px from the press, to
			// the left or right.
			if (Math.abs(dx) > getWidth() * scale && slideListener != null) {
				slideListener.onDone();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			setTranslationX(0);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
