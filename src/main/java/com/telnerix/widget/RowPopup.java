/*
 * Shows a vertical list of text rows inside a scroll view, as a popup of the size given to the
 * constructor. Each addAction appends one row; tapping a row dismisses the popup and then reports
 * the item with its index. Being focusable and touchable outside, with a background set, lets a
 * touch outside close it.
 */
package com.telnerix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.UnitUtils;

import java.util.List;

/**
 * 下拉选择框: 每个 ActionItem 一行, 点某一行回调 OnItemOnClickListener 并关闭.
 */
public class RowPopup extends PopupWindow {

	private Context context;
	private LinearLayout rowsLl;
	private OnItemOnClickListener itemOnClickListener;

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	/**
	 * width and height set the popup's own size; rows beyond that height scroll inside the
	 * ScrollView.
	 */
	public RowPopup(Context context, int width, int height) {
		super(width, height);
		this.context = context;
		rowsLl = new LinearLayout(context);
		rowsLl.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(rowsLl);
		setContentView(scrollView);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.added_widget_popup_bg)));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addAction(final ActionItem item) {
		// The index is the number of rows already added, so rows are numbered 0, 1, 2 in the order
		// addAction is called.
		final int position = rowsLl.getChildCount();
		TextView row = new TextView(context);
		row.setText(item.name);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		row.setTextColor(context.getResources().getColor(R.color.added_widget_text));
		int pad = UnitUtils.dip2px(context, 12);
		// Horizontal padding is twice the vertical: 24dp at the sides, 12dp at top and bottom.
		row.setPadding(pad * 2, pad, pad * 2, pad);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is already closed when the listener runs.
				dismiss();
				if (itemOnClickListener != null) {
					itemOnClickListener.onItemClick(item, position);
				}
			}
		});
		rowsLl.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void addActions(List<ActionItem> items) {
		for (ActionItem item : items) {
			addAction(item);
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}

	/**
	 * 在 anchor 下方弹出
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
