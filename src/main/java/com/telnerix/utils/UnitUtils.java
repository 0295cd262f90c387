/*
 * Converts dp to pixels by density, rounding to nearest: 10dp at density 2.75 gives 27.5, rounded
 * to 28.
 */
package com.telnerix.utils;

import android.content.Context;

/**
 * 单位换算.
 */
public class UnitUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
