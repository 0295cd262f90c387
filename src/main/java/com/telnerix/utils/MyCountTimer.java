package com.telnerix.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 获取验证码按钮的倒计时: 计时中显示"重新获取(59)"且不可点, 结束后恢复原文字.
 */
public class MyCountTimer extends CountDownTimer {
	private TextView btn;
	private int endStrRid;

	/**
	 * @param btn 获取验证码的按钮
	 * @param endStrRid 倒计时结束后显示的文字
	 */
	public MyCountTimer(long millisInFuture, long countDownInterval, TextView btn, int endStrRid) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setText("重新获取(" + millisUntilFinished / 1000 + ")");
	}

	@Override
	public void onFinish() {
		btn.setText(endStrRid);
		btn.setEnabled(true);
	}

	/** 当前时间, yyyy-MM-dd HH:mm:ss */
	public static String getSimpleDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
