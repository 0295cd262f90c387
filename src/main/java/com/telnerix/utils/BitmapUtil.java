package com.telnerix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取本地图片资源.
 */
public class BitmapUtil {

	/**
	 * 以较省内存的方式读取资源图片.
	 *
	 * @param rgb565 true 用RGB_565(大背景图, 无透明), false 用ARGB_8888(带透明的图标)
	 */
	public static Bitmap readBitMap(Context context, int resId, boolean rgb565) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = rgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}
}
