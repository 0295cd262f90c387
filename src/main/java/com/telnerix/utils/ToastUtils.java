/*
 * Shows a short toast through the application instance, so callers need no Context of their own.
 */
package com.telnerix.utils;

import android.widget.Toast;

import com.telnerix.RongApp;

/**
 * 全局Toast, 用Application的Context.
 */
public class ToastUtils {

	public static void toast(String text) {
		Toast.makeText(RongApp.mInstance, text, Toast.LENGTH_SHORT).show();
	}
}
