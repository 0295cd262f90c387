package com.telnerix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 拨号, 版本号, 日期的小工具.
 */
public class PhoneUtil {

	/** 打开拨号界面 */
	public static void Dial(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		context.startActivity(intent);
	}

	/** 本应用的versionCode, 取不到时为0 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 今天加days天的日期, yyyy-MM-dd */
	public static String getDay(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 日期(yyyy-MM-dd)与今天比较: 早于今天 -1, 今天 0, 晚于今天 1.
	 */
	public static int compareToday(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			Date day = format.parse(date);
			Date today = format.parse(getDay(0));
			return day.compareTo(today);
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
