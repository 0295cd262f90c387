/*
 * Hosts the settings screen: back, about-us, clear-cache, logout and check-for-update actions,
 * plus a label showing whether a newer build exists. A silent version check runs once at creation;
 * a manual check either shows the update dialog or a toast. Accepting the update sets the app-wide
 * download flag and starts and binds DownloadService, whose binder is told to start once
 * connected. The same start-and-bind runs again from onResume and onNewIntent while the flag is
 * set, gated by isDestroy. onDestroy unbinds, and it stops the service only when the binder
 * reports it was canceled.
 */
package com.telnerix.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.db.PortController;
import com.telnerix.db.ShipCompanyController;
import com.telnerix.db.UserController;
import com.telnerix.service.DownloadService;
import com.telnerix.utils.ActivityCollector;
import com.telnerix.utils.Constants;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.PhotoUtil;
import com.telnerix.utils.ToastUtils;
import com.telnerix.widget.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private RelativeLayout aboutUsRL;
	private TextView tv_clear_cache;
	private RelativeLayout logoutRl;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean save;
	private LinearLayout rl_setting_checknew;
	private LoadingDialog dialog;
	private TextView tv_setting_version;
	/**
	 * True until onStop runs, so a start-and-bind from onResume, onNewIntent or the dialog happens
	 * only while the screen has not been stopped since it last resumed.
	 */
	private boolean isDestroy = true;
	private RongApp app;
	/**
	 * Set only by onServiceConnected; onDestroy reads it to decide whether to stop the service.
	 */
	private DownloadService.DownloadBinder binder;
	private boolean isBinded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initializeView();
		setOnClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds DownloadService whenever the app still has a download pending; on a resume that
		// follows onStop the flag is false, so this is skipped once.
		if(isDestroy && app.isDownload()) {
			Intent it = new Intent(this,
					DownloadService.class);
			startService(it);
			bindService(it, conn,
					BIND_AUTO_CREATE);
		}
		// Re-arms the gate after the check, so later dialog clicks and new intents may bind again.
		isDestroy = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(isDestroy && app.isDownload()) {
			Intent it = new Intent(this,
					DownloadService.class);
			startService(it);
			bindService(it, conn,
					BIND_AUTO_CREATE);
		}
	}
	
	private void initializeView() {
		dialog = new LoadingDialog(this);
		// Must run before onResume, which reads app.isDownload().
		app = (RongApp) getApplication();
		preferences = this.getSharedPreferences("loginInfo",
				MODE_PRIVATE);
		editor = preferences.edit();
		//版本号
		tv_setting_version = (TextView) findViewById(R.id.tv_setting_version);
		//左上角结束
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		//标题：设置
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("设置");
		//关于我们
		aboutUsRL = (RelativeLayout) findViewById(R.id.aboutUsRL);
		//登出
		logoutRl = (RelativeLayout) findViewById(R.id.logoutRl);
		//检查版本
		rl_setting_checknew = (LinearLayout) findViewById(R.id.rl_setting_checknew);
		//清除缓存
		tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
	}
	
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		logoutRl.setOnClickListener(this);
		tv_clear_cache.setOnClickListener(this);
		aboutUsRL.setOnClickListener(this);
		rl_setting_checknew.setOnClickListener(this);
		// Silent check on entry: its result only updates the version label, with no dialog or
		// toast.
		checkVersion(true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.mTitleLeftRL://返回
			finish();
			break;
		case R.id.aboutUsRL://关于我们
			Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_clear_cache:
			// Wipes the cache directory and the user, port and ship-company tables, then drops two
			// login keys while keeping the rest of loginInfo; commit writes synchronously before
			// the toast.
			PhotoUtil.deleteFile(new File(Constants.CACHEROOTPATH));
			UserController.deleteAll();
			PortController.deleteAll();
			ShipCompanyController.deleteAll();
			editor.remove("myInvitationCode");
			editor.remove("isInvited");
			editor.putBoolean("isFirst", false);
			editor.commit();
			ToastUtils.toast("缓存已清空");
			break;
		case R.id.rl_setting_checknew:
			checkVersion(false);
			break;
		case R.id.logoutRl://注销
			logout();
			break;
		}
	}


	/**
	 * 检查版本
	 * @param first 第一次检查
	 */
	private void checkVersion(final boolean first) {
		String url = "http://api.freightapp.example:9001/app/appversion/detail?appType=Android";
		// The loading dialog opens in onStart and is dismissed on both failure and success, so it
		// never outlives the request.
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (dialog != null) {
					dialog.show();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("data");
					// Compares integer build codes: a server version of 12 against a local code of
					// 11 counts as newer; equal or lower counts as up to date.
					int newVersion = Integer.parseInt(jsonObject.getString("version"));
					if (newVersion > PhoneUtil.getVerCode(SettingActivity.this)) {
						// The download link is stored before any dialog appears, so
						// DownloadService already has it when the user accepts.
						DownloadService.setApkUrl(jsonObject.getString("link"));
						// first selects the silent label path used at startup; false is the manual
						// button path, which prompts or toasts.
						if (first) {
							tv_setting_version.setText("有新的版本,请注意更新!");
						} else {
							showUpdateDialog();
						}
					}else {
						if (first) {
							tv_setting_version.setText("当前已是最新版本!");
						} else {
							ToastUtils.toast("当前已是最新版本!");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 登出
	 */
	private void logout() {
		PhotoUtil.deleteFile(new File(Constants.CACHEROOTPATH));
		deleteFile("header.png");
		UserController.deleteAll();
		// When "save" is true, the username and the flag survive the clear so the login form can
		// be refilled; otherwise every key is removed.
		save = preferences.getBoolean("save", false);
		if(save){
			editor.clear();
			// Reads the username before RongApp.user is nulled a few lines later; moving this
			// below that reset would dereference null.
			editor.putString("username", RongApp.user.getUsername());
			editor.putBoolean("save", save);
		}else {
			editor.clear();
		}
		editor.putBoolean("isFirst", false);
		editor.commit();
		// Resets the static session state shared across activities.
		RongApp.isLogin = false;
		RongApp.user=null;
		RongApp.selfId=null;
		RongApp.isConnectRong=false;
		
		
		// Closes every tracked activity, then opens SelectActionActivity as the new entry screen.
		ActivityCollector.finishAll();
		Intent in = new Intent(SettingActivity.this, SelectActionActivity.class);
		startActivity(in);
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("检测到新版本");
		builder.setMessage("是否下载更新?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Setting the flag first lets onResume and onNewIntent rebind later if this screen
				// comes back.
				app.setDownload(true);
				if (isDestroy && app.isDownload()) {
					Intent it = new Intent(SettingActivity.this,
							DownloadService.class);
					startService(it);
					bindService(it, conn,
							BIND_AUTO_CREATE);
				}
			}
		})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Marks the screen as stopped so the next onResume skips one rebind.
		isDestroy = false;
	}

	ServiceConnection conn = new ServiceConnection() {
		/** 服务被断开的时候调用 **/
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		/** 服务被绑定成功之后调用 **/
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			isBinded = true;
			// The download begins only after the binder arrives, not on startService alone.
			binder.start();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only if a connection was made; unbinding a never-bound connection would throw.
		if(isBinded) {
			unbindService(conn);
		}
		if(binder != null && binder.isCanceled()) {
			stopService(new Intent(this, DownloadService.class));
		}
	}
	
	
}
