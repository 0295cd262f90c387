package com.telnerix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 新功能引导图: 在页面上盖一张全屏图片, 点击后消失; 每个引导只显示一次.
 */
public class GuideTools {
	private static final String PREFS = "guide";

	/**
	 * @param viewId 页面根布局的id
	 * @param imgId 引导图
	 * @param key 记录"已显示"的键
	 */
	public static void setGuidImage(Activity activity, int viewId, int imgId, String key) {
		SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getBoolean(key, false)) {
			return;
		}
		View view = activity.findViewById(viewId);
		if (view == null) {
			return;
		}
		final ViewGroup root = (ViewGroup) view.getRootView();
		final ImageView guide = new ImageView(activity);
		guide.setScaleType(ImageView.ScaleType.FIT_XY);
		guide.setImageResource(imgId);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				root.removeView(guide);
			}
		});
		root.addView(guide, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sp.edit().putBoolean(key, true).commit();
	}

	/** 同上, 以页面类名作为"已显示"的键 */
	public static void setGuidImage_load(Activity activity, int viewId, int imgId) {
		setGuidImage(activity, viewId, imgId, activity.getClass().getName());
	}
}
