/*
 * Builds one plain-text ACTION_SEND intent from the stored title, text and link, and launches it
 * through the system chooser. getInstance must run first. It reuses one shared instance and
 * overwrites its fields, so the last getInstance call decides what later open or shareSingle calls
 * send. share returns the same instance so a call to open can follow it.
 */
package com.telnerix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享: 把标题、文字和链接交给系统分享(Intent.ACTION_SEND), 由用户在选择框里选应用; 不接第三方SDK.
 */
public class Share {
	private static Share instance;
	private String title;
	private String content;
	private String url;

	private Share() {
	}

	public static Share getInstance(Context context, String title, String content, String url) {
		if (instance == null) {
			instance = new Share();
		}
		instance.title = title;
		instance.content = content;
		instance.url = url;
		return instance;
	}

	/** 准备分享面板, 随后调用open */
	public Share share(Activity activity) {
		return this;
	}

	/** 打开分享选择框 */
	public void open(Activity activity, boolean forceLogin) {
		activity.startActivity(Intent.createChooser(buildIntent(), title));
	}

	/** 分享到指定平台; 平台名只显示在选择框标题上 */
	public void shareSingle(Activity activity, SHARE_MEDIA media) {
		activity.startActivity(Intent.createChooser(buildIntent(), title + " - " + media));
	}

	private Intent buildIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text extra joins content and url with one space; a null content or url appears as
		// the word null.
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		return intent;
	}
}
