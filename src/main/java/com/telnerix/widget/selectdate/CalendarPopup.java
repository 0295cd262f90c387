/*
 * Builds a focusable popup with a spinner-style DatePicker above a full-width confirm button.
 * Tapping confirm first dismisses the popup and then, if a listener was set, hands it the picked
 * date with a 1-based month.
 */
package com.telnerix.widget.selectdate;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telnerix.R;

/**
 * 选择日期的弹出框: 日期选择器加一个"确定"按钮, 确定后经 DateListener 交回所选日期.
 */
public class CalendarPopup extends PopupWindow {

	/**
	 * Read only inside the confirm click, so it may be set or replaced at any time before the tap;
	 * null means the pick is dropped.
	 */
	private DateListener dateListener;

	public interface DateListener {
		void setdate(CustomDate date);
	}

	public CalendarPopup(Context context, int width, int height) {
		super(width, height);
		LinearLayout contentLl = new LinearLayout(context);
		contentLl.setOrientation(LinearLayout.VERTICAL);
		// 滚轮式的日期选择器
		final DatePicker datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
		contentLl.addView(datePicker);
		Button confirmBtn = new Button(context);
		confirmBtn.setText(R.string.added_widget_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Picking the fifth of March gives getMonth() 2, which is passed on as month 3.
				if (dateListener != null) {
					// DatePicker 的月份从 0 开始
					dateListener.setdate(new CustomDate(datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth()));
				}
			}
		});
		contentLl.addView(confirmBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(contentLl);
		// The background drawable is set before the touch flags so the outside-touch setting has a
		// window background to act on.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.added_widget_popup_bg)));
		setFocusable(true);
		// With focus the popup takes key input, including back, and a touch outside it dismisses
		// it.
		setOutsideTouchable(true);
	}

	public void setDateListener(DateListener dateListener) {
		this.dateListener = dateListener;
	}
}
