/*
 * Builds slide-in TranslateAnimations that end at the view's own position and slow down as they
 * arrive. The three public factories differ only in where the slide starts.
 */
package com.telnerix.animation;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 二货团页面各方块的进场动画, 参数为时长(毫秒).
 */
public class TranslateAnimations {

	/**
	 * 从右侧(自身宽度之外)滑入原位
	 */
	public static Animation inFromRightAnimation(int duration) {
		// X starts one full width of the view to the right, and Y does not move.
		return build(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, duration);
	}

	/**
	 * 从屏幕左侧滑入原位
	 */
	public static Animation inFromLeftAnimation(int duration) {
		// X starts one parent width to the left, so the view enters from beyond the parent's left
		// edge.
		return build(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0f, duration);
	}

	/**
	 * 从左上方滑入原位
	 */
	public static Animation TopFromLeftAnimation(int duration) {
		// Starts one parent width to the left and one view height above.
		return build(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, -1f, duration);
	}

	private static Animation build(int xType, float fromX, int yType, float fromY, int duration) {
		// Every animation ends at offset 0 on both axes, which is the view's laid-out position.
		TranslateAnimation animation = new TranslateAnimation(xType, fromX, Animation.RELATIVE_TO_SELF, 0f,
				yType, fromY, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}
}
