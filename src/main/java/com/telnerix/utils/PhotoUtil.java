package com.telnerix.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像: 裁剪, 保存到本地header.png, 读取; 以及复制文字、删除缓存目录.
 */
public class PhotoUtil {
	/** 头像文件名, 在应用私有目录(getFileStreamPath)下 */
	private static final String HEADER = "header.png";
	/** 裁剪结果的requestCode */
	private static final int CROP = 3;

	public static boolean HeaderIsExists(Context context) {
		return context.getFileStreamPath(HEADER).exists();
	}

	public static Bitmap getHeader(Context context) {
		return BitmapFactory.decodeFile(context.getFileStreamPath(HEADER).getPath());
	}

	/** 把头像保存为header.png */
	public static void setPicToView(Context context, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(HEADER, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 调用系统裁剪, 150x150, 结果在onActivityResult(3)的"data"里 */
	public static void cropPhoto(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, CROP);
	}

	/** 复制文字到剪贴板 */
	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	/** 删除文件或整个目录 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		file.delete();
	}
}
