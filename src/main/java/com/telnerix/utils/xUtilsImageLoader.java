/*
 * Creates a new BitmapUtils on each call, with its disk cache under cachePath. The same resource
 * is shown while an image loads and when loading fails.
 */
package com.telnerix.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 用xUtils BitmapUtils加载网络图片, 磁盘缓存在指定目录.
 */
public class xUtilsImageLoader {
	private Context context;

	public xUtilsImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * @param cachePath 磁盘缓存目录
	 * @param defaultResId 加载中和加载失败时显示的图片
	 */
	public BitmapUtils getBitmapUtil(String cachePath, int defaultResId) {
		BitmapUtils bitmapUtils = new BitmapUtils(context, cachePath);
		bitmapUtils.configDefaultLoadingImage(defaultResId);
		bitmapUtils.configDefaultLoadFailedImage(defaultResId);
		return bitmapUtils;
	}
}
