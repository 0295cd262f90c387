package com.telnerix.utils;

import android.os.Environment;

/**
 * 常量: 缓存目录和头像临时文件.
 */
public class Constants {
	/** 图片缓存根目录, 以"/"结尾, 调用处在后面加子目录名 */
	public static final String CACHEROOTPATH = Environment
			.getExternalStorageDirectory().getPath() + "/telnerix/cache/";
	/** 拍照头像的临时文件 */
	public static final String HEADERPATH = Environment
			.getExternalStorageDirectory().getPath() + "/telnerix_header.jpg";
}
