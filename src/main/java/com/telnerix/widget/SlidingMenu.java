/*
 * Lays out the menu and the content side by side and scrolls sideways to show one or the other.
 * Scroll position menuWidth hides the menu and 0 shows it. Child widths are forced during measure,
 * and touch handling is switched off, so only toggle moves the view.
 */
package com.telnerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.telnerix.utils.UnitUtils;

/**
 * 侧滑菜单. 唯一的子控件若是含两个子控件的横向 LinearLayout, 则第一个是左侧菜单、第二个是内容,
 * 菜单起初收起, toggle() 打开或收起菜单; 否则这个子控件就是整屏内容, toggle() 不做事.
 * 不能用手指拖动, 只由 toggle() 切换.
 */
public class SlidingMenu extends HorizontalScrollView {

	private int menuWidth;
	private boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
	}

	private boolean hasMenu() {
		if (getChildCount() == 0 || !(getChildAt(0) instanceof LinearLayout)) {
			return false;
		}
		LinearLayout wrapper = (LinearLayout) getChildAt(0);
		return wrapper.getOrientation() == LinearLayout.HORIZONTAL && wrapper.getChildCount() == 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hasMenu()) {
			int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
			// 菜单打开时内容仍露出右边 80dp
			menuWidth = screenWidth - UnitUtils.dip2px(getContext(), 80);
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			View menu = wrapper.getChildAt(0);
			View content = wrapper.getChildAt(1);
			// Writing the children's layout widths before super.onMeasure makes the wrapper
			// measure to menuWidth + screenWidth. At 1080 px and density 3, the menu gets 1080 -
			// 240 = 840 px.
			menu.getLayoutParams().width = menuWidth;
			content.getLayoutParams().width = screenWidth;
		} else {
			menuWidth = 0;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each layout reapplies the scroll for the current state, so a closed menu stays hidden
		// after relayout.
		scrollTo(isOpen ? 0 : menuWidth, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Neither intercepting nor consuming touches leaves them to the children and rules out
		// scrolling by dragging.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	public void toggle() {
		if (menuWidth == 0) {
			return;
		}
		isOpen = !isOpen;
		smoothScrollTo(isOpen ? 0 : menuWidth, 0);
	}
}
