package com.telnerix.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.telnerix.R;
import com.telnerix.RongApp;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本APK下载服务。检查版本时先用setApkUrl记下下载地址，界面bindService后
 * 通过DownloadBinder.start()开始下载，通知栏显示进度，完成后打开安装界面。
 */
public class DownloadService extends Service {

	private static final int NOTIFY_ID = 0;
	private static final String CHANNEL_ID = "download";

	private static String apkUrl;

	private NotificationManager notificationManager;
	private DownloadBinder binder = new DownloadBinder();
	private Thread downloadThread;
	private volatile boolean canceled;

	public static void setApkUrl(String url) {
		apkUrl = url;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {

		/** 开始下载；已在下载时不重复开始 */
		public void start() {
			if (downloadThread != null && downloadThread.isAlive()) {
				return;
			}
			canceled = false;
			downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			});
			downloadThread.start();
		}

		public void cancel() {
			canceled = true;
		}

		public void cancelNotification() {
			notificationManager.cancel(NOTIFY_ID);
		}

		public boolean isCanceled() {
			return canceled;
		}
	}

	private void download() {
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getCacheDir();
		}
		File apk = new File(dir, "update.apk");
		boolean done = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int len;
			int count = 0;
			int lastPercent = -1;
			showProgress(0);
			while (!canceled && (len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				count += len;
				int percent = total > 0 ? (int) (count * 100L / total) : 0;
				// 百分比变化时才刷新通知
				if (percent != lastPercent) {
					lastPercent = percent;
					showProgress(percent);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			done = !canceled;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		((RongApp) getApplication()).setDownload(false);
		if (done) {
			notificationManager.notify(NOTIFY_ID, builder().setContentText("下载完成")
					.setAutoCancel(true).build());
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(install);
			} catch (RuntimeException e) {
				// Android 7以上不允许传file://地址，此时只留下完成通知
				e.printStackTrace();
			}
		} else {
			apk.delete();
			notificationManager.cancel(NOTIFY_ID);
		}
		stopSelf();
	}

	private void showProgress(int percent) {
		notificationManager.notify(NOTIFY_ID, builder().setContentText("已下载" + percent + "%")
				.setProgress(100, percent, false).setOngoing(true).build());
	}

	@SuppressWarnings("deprecation")
	private Notification.Builder builder() {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		return builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("正在下载新版本");
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
