/*
 * Shows a single-line text with a clear button beside it, and the button's visibility follows the
 * text. setText shows the button for non-empty text and hides it for null or empty text. Tapping
 * clear empties the text through that same setText and then calls the ClearListener.
 */
package com.telnerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.UnitUtils;

/**
 * 选择结果行: 左边显示所选内容, 右边一个清除按钮.
 * 内容本身不可点, 点击交给外层的行(打开选择页面); 设了非空内容后清除按钮出现,
 * yincang(false) 可把它藏起来, 点清除则内容置空并回调 ClearListener.
 */
public class ItemClear extends LinearLayout {

	private TextView textTv;
	private TextView clearTv;
	private ClearListener clearListener;

	public interface ClearListener {
		void clear();
	}

	public ItemClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		textTv = new TextView(context);
		textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textTv.setTextColor(getResources().getColor(R.color.added_widget_text));
		textTv.setSingleLine(true);
		// Zero width with weight 1 lets the text take all the space the clear button leaves.
		addView(textTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		clearTv = new TextView(context);
		clearTv.setText(R.string.added_widget_clear);
		clearTv.setTextColor(getResources().getColor(R.color.added_widget_hint));
		int pad = UnitUtils.dip2px(context, 8);
		clearTv.setPadding(pad, 0, pad, 0);
		clearTv.setVisibility(View.GONE);
		clearTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This resolves to ItemClear.setText, so the button hides itself before the
				// listener runs.
				setText("");
				if (clearListener != null) {
					clearListener.clear();
				}
			}
		});
		addView(clearTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		textTv.setText(text);
		yincang(text != null && text.length() > 0);
	}

	/**
	 * Returns an empty string after a clear.
	 */
	public String getText() {
		return textTv.getText().toString();
	}

	/**
	 * 显示(true)或隐藏(false)清除按钮
	 */
	public void yincang(boolean show) {
		clearTv.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setClearListener(ClearListener clearListener) {
		this.clearListener = clearListener;
	}
}
