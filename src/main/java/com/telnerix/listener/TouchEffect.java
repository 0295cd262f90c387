package com.telnerix.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时把控件调暗, 松开或取消时恢复. 不消费事件, 点击照常触发.
 */
public class TouchEffect implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.6f);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1f);
			break;
		default:
			break;
		}
		return false;
	}
}
