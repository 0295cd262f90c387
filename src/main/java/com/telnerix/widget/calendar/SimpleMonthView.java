/*
 * Draws a header row of seven weekday names, then the days of the current month in a seven-column
 * grid starting on Sunday, each row rowHeight tall. Days added with addCheckDays get an accent
 * circle with contrasting text, today gets accent text, and other days get normal text. The month
 * is read from the clock at each draw.
 */
package com.telnerix.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telnerix.R;
import com.telnerix.utils.UnitUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 签到日历: 画出本月的日期格(星期日开头), 已签到的日子画上圆点底色.
 */
public class SimpleMonthView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Needs at least seven entries; index 0 is drawn in the Sunday column.
	 */
	private final String[] weekDays;
	/**
	 * Day-of-month numbers with no month attached, kept without duplicates.
	 */
	private final List<Integer> checkDays = new ArrayList<Integer>();
	private final int rowHeight;

	public SimpleMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		weekDays = getResources().getStringArray(R.array.added_widget_week_days);
		rowHeight = UnitUtils.dip2px(context, 36);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	/**
	 * 标记本月已签到的日子(几号)
	 */
	public void addCheckDays(List<Integer> days) {
		for (Integer day : days) {
			if (!checkDays.contains(day)) {
				checkDays.add(day);
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 星期行加最多 6 行日期
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), rowHeight * 7);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / 7f;
		// Adding half of minus (ascent plus descent) to a centre y puts the middle of the text on
		// that y.
		float textOffset = -(paint.descent() + paint.ascent()) / 2;

		paint.setColor(getResources().getColor(R.color.added_widget_hint));
		for (int i = 0; i < 7; i++) {
			canvas.drawText(weekDays[i], cellWidth * i + cellWidth / 2, rowHeight / 2f + textOffset, paint);
		}

		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Columns start at Sunday, so offset is 0 to 6; a month starting on a Wednesday gives 3.
		int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		float radius = Math.min(cellWidth, rowHeight) * 0.4f;

		for (int day = 1; day <= daysInMonth; day++) {
			int cell = offset + day - 1;
			float cx = cellWidth * (cell % 7) + cellWidth / 2;
			// Row 0 is the header, so dates start at row 1. With offset 3, day 1 is cell 3 (column
			// 3, row 1) and day 5 is cell 7 (column 0, row 2). The last cell is at most 6 + 31 - 1
			// = 36, in row 6, which fits the 7-row height.
			float cy = rowHeight * (cell / 7 + 1) + rowHeight / 2f;
			if (checkDays.contains(day)) {
				paint.setColor(getResources().getColor(R.color.added_widget_accent));
				canvas.drawCircle(cx, cy, radius, paint);
				// The numbers of checked days use the popup background colour so they stand out on
				// the circle.
				paint.setColor(getResources().getColor(R.color.added_widget_popup_bg));
			} else if (day == today) {
				paint.setColor(getResources().getColor(R.color.added_widget_accent));
			} else {
				paint.setColor(getResources().getColor(R.color.added_widget_text));
			}
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, paint);
		}
	}
}
