/*
 * Hosts one of four page fragments in a shared content frame and switches between them from four
 * bottom tabs, keeping the title, the right-hand title button and the tab icons in step with the
 * page shown. Every switch builds a fresh fragment transaction, calls showImg to mark all four
 * tabs unselected, then marks the chosen tab and commits. The first page comes from the "back" and
 * "module" intent extras, and returning from login can change the page again in onActivityResult.
 * On start it asks the server for a newer app version, and it fetches the gold count when logged
 * in. An accepted update starts and binds DownloadService; onDestroy unbinds it, cancels the
 * download and recycles the cached tab bitmaps.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.db.DBController;
import com.telnerix.fragment.FirstPageFragment;
import com.telnerix.fragment.IndividualCenterFragment;
import com.telnerix.fragment.OrderFragment;
import com.telnerix.fragment.TwoCargoGroupFragment;
import com.telnerix.service.DownloadService;
import com.telnerix.utils.BitmapUtil;
import com.telnerix.utils.GuideTools;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 主界面
 * 
 */
public class HomeMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView titleTv;
	/**
	 * Shown when the version-check request starts and dismissed when it fails or succeeds.
	 */
	private LoadingDialog dialog;// 正在加载小对话框
	// 左侧
	private RelativeLayout mTitleLeftRL;

	// 右侧
	private RelativeLayout mTitleRightRL;
	private ImageView mTitleRightImage;

	private FragmentManager manager;
	/**
	 * Shared by every page switch; each switch begins a new transaction here and commits it,
	 * because a committed transaction cannot be committed again.
	 */
	private FragmentTransaction transaction;

	// frame_content
	private FrameLayout frame_content;

	// Fragment
	private FirstPageFragment firstPageFragment;
	private TwoCargoGroupFragment twoCargoGroupFragment;
	private OrderFragment applicationFragment;
	private IndividualCenterFragment individualCenterFragment;

	// 底层tab
	private RelativeLayout mHomeFirstPageRL, mHomeHuohuoRL, mHomeApplicationRL,
			mHomeIndividualCenterRL;

	private ImageView mHomeFirstPageImage, mHomeHuohuoImage,
			mHomeApplicationImage, mHomeIndividualCenterImage;

	/**
	 * Tab icon pairs: the names without "1" are the selected icons and the names ending in "1" are
	 * the unselected ones used by showImg. All are loaded once in initializeView and recycled in
	 * onDestroy.
	 */
	private Bitmap first, first1, chat, chat1, application, application1,
			individual, individual1, bg, tochat;
	private Drawable drawable;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast, compared in
	 * onKeyDown.
	 */
	private long lastTime;

	private String module;

	private RongApp app;
	private DownloadService.DownloadBinder binder;
	/**
	 * Starts true, is cleared in onStop and is set again at the end of onResume. So onResume and
	 * onNewIntent start the download service only before the first onStop, not when coming back
	 * from the background.
	 */
	private boolean isDestroy = true;
	/**
	 * Set when DownloadService connects and cleared when the connection is lost; onDestroy calls
	 * unbindService only while it is set.
	 */
	private boolean isBinded;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The inflated root is kept in a field so onDestroy can clear its drawing cache.
		view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.activity_home, null);
		setContentView(view);
		initializeView();
		// Having no network only raises a toast; start-up goes on.
		if (!WorkUtil.isNetworkAvailable(HomeMainActivity.this)) {
			ToastUtils.toast("连接网络失败,请检查网络");
		}
		setOnClickListener();
		new ArrayList<>();
		// The gold count is fetched only for a logged-in user, using RongApp.selfId as the uid.
		if (RongApp.isLogin)
			getGold(RongApp.selfId);
	}

	/**
	 * setBackground exists only from API 16, and the annotation silences the lint warning for that
	 * call.
	 */
	@SuppressLint("NewApi")
	private void initializeView() {
		checkVersion();
		dialog = new LoadingDialog(HomeMainActivity.this);
		frame_content = (FrameLayout) findViewById(R.id.frame_content);
// 设置frame_content背景
		bg = BitmapUtil.readBitMap(HomeMainActivity.this, R.drawable.iv_home_bg00,true);
		drawable = new BitmapDrawable(bg);
		frame_content.setBackground(drawable);

		app = (RongApp) getApplication();
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("首页");
		// 装载Fragment
		firstPageFragment = new FirstPageFragment();
		applicationFragment = new OrderFragment();
		individualCenterFragment = new IndividualCenterFragment();
		twoCargoGroupFragment = new TwoCargoGroupFragment();

		// 获取底部四个Tab的View
		mHomeFirstPageImage = (ImageView) findViewById(R.id.mHomeFirstPageImage);
		mHomeHuohuoImage = (ImageView) findViewById(R.id.mHomeHuohuoImage);
		mHomeApplicationImage = (ImageView) findViewById(R.id.mHomeApplicationImage);
		mHomeIndividualCenterImage = (ImageView) findViewById(R.id.mHomeIndividualCenterImage);
		mHomeFirstPageRL = (RelativeLayout) findViewById(R.id.mHomeFirstPageRL);
		mHomeHuohuoRL = (RelativeLayout) findViewById(R.id.mHomeHuohuoRL);
		mHomeApplicationRL = (RelativeLayout) findViewById(R.id.mHomeApplicationRL);
		mHomeIndividualCenterRL = (RelativeLayout) findViewById(R.id.mHomeIndividualCenterRL);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleLeftRL.setVisibility(View.INVISIBLE);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);

		first = BitmapUtil.readBitMap(HomeMainActivity.this,
				R.drawable.mhome_firstpage_selected,false);
		first1 = BitmapUtil.readBitMap(HomeMainActivity.this,
				R.drawable.mhome_firstpage_unselected,false);
		chat = BitmapUtil.readBitMap(HomeMainActivity.this,
				R.drawable.iv_two_cargo_group,false);
		chat1 = BitmapUtil.readBitMap(HomeMainActivity.this,
				R.drawable.iv_two_cargo_group_un,false);
		application = BitmapUtil.readBitMap(HomeMainActivity.this,
				R.drawable.mhome_application_selected,false);
		application1 = BitmapUtil.readBitMap(HomeMainActivity.this,
				R.drawable.mhome_application_unselected,false);
		individual = BitmapUtil.readBitMap(HomeMainActivity.this,
				R.drawable.mhome_individual_selected,false);
		individual1 = BitmapUtil.readBitMap(HomeMainActivity.this,
				R.drawable.mhome_individual_unselected,false);
		tochat = BitmapUtil.readBitMap(HomeMainActivity.this,
				R.drawable.to_firends_list_selected,false);

		manager = getSupportFragmentManager();

		// An intent with back=101 opens straight on the personal-center tab. Any other value,
		// including the default 0 when the extra is absent, uses the module branch.
		if (101 == getIntent().getIntExtra("back", 0)) {
			transaction = manager.beginTransaction();
			showImg();
			mTitleRightRL.setClickable(false);
			titleTv.setText("我的");
			mHomeIndividualCenterImage
					.setImageBitmap(individual);
			mTitleRightImage.setVisibility(View.INVISIBLE);
			if (!individualCenterFragment.isAdded()) {
				transaction.replace(R.id.frame_content,
						individualCenterFragment);
			}
			transaction.commit();
		} else {
			transaction = manager.beginTransaction();
			// Compared as "chat", "CRM" or "home"; calling equals on the literal keeps a missing
			// extra (null) from throwing, and null falls through to the home page.
			module = getIntent().getStringExtra("module");
			showImg();
            if ("chat".equals(module)) {
                mTitleRightRL.setClickable(false);
                transaction.replace(R.id.frame_content, twoCargoGroupFragment);
                mHomeHuohuoImage
                        .setImageBitmap(chat);
                mTitleRightImage.setVisibility(View.GONE);
                transaction.replace(R.id.frame_content, twoCargoGroupFragment);
                titleTv.setText("二货团");
                mHomeHuohuoImage.setImageBitmap(chat);
            } else if ("CRM".equals(module)) {
                transaction.replace(R.id.frame_content,
                        applicationFragment);
                titleTv.setText("跟踪");
                // Only the tracking page makes the right title button clickable; onClick then
                // opens TrackOrderActivity.
                mTitleRightRL.setClickable(true);
                mHomeApplicationImage
                        .setImageBitmap(application);
                mTitleRightImage.setVisibility(View.VISIBLE);
                mTitleRightImage
                        .setImageBitmap(BitmapUtil.readBitMap(
                                HomeMainActivity.this,
                                R.drawable.iv_order001,false));
            } else if ("home".equals(module)) {
                titleTv.setText("首页");
                mTitleRightRL.setClickable(false);
                transaction.replace(R.id.frame_content, firstPageFragment);
                mHomeFirstPageImage.setImageBitmap(first);
                mTitleRightImage.setVisibility(View.GONE);
                mTitleRightImage.setImageBitmap(BitmapUtil
                        .readBitMap(HomeMainActivity.this,
                                R.drawable.iv_search,false));
            } else {
                mTitleRightRL.setClickable(false);
                transaction.replace(R.id.frame_content, firstPageFragment);
                mTitleRightImage.setVisibility(View.GONE);
                mTitleRightImage.setImageBitmap(BitmapUtil
                        .readBitMap(HomeMainActivity.this,
                                R.drawable.iv_search,false));
                mHomeFirstPageImage.setImageBitmap(first);
                mHomeFirstPageImage.setImageBitmap(first);
                mHomeHuohuoImage.setImageBitmap(chat1);
                mHomeApplicationImage.setImageBitmap(application1);
                mHomeIndividualCenterImage
                        .setImageBitmap(individual1);
            }
			transaction.commit();
		}

	}

	/**
	 * All six views route to this activity's onClick, which tells them apart by view id.
	 */
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);

		mHomeFirstPageRL.setOnClickListener(this);
		mHomeHuohuoRL.setOnClickListener(this);
		mHomeApplicationRL.setOnClickListener(this);
		mHomeIndividualCenterRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The right title button opens the tracking activity and leaves the current page and tab
		// icons as they are.
		if (v.getId() == R.id.mTitleRightRL) {
			Intent i = new Intent(HomeMainActivity.this,
					TrackOrderActivity.class);
			startActivity(i);

		} else {
			transaction = manager.beginTransaction();
			// Clears all four icons first, so after each case sets its own icon exactly one tab
			// shows as selected.
			showImg();
			switch (v.getId()) {

			case R.id.mHomeFirstPageRL:
				titleTv.setText("首页");
				mHomeFirstPageImage.setImageBitmap(first);
				mTitleRightImage.setVisibility(View.GONE);
				mTitleRightImage.setImageBitmap(BitmapUtil
						.readBitMap(HomeMainActivity.this,
								R.drawable.iv_search,false));
				mTitleRightRL.setClickable(false);
				// The fragment is replaced only when it is not already added, so tapping the
				// current tab refreshes just the header and icons.
				if (!firstPageFragment.isAdded()) {
					transaction.replace(R.id.frame_content, firstPageFragment);
				}
				break;
			case R.id.mHomeHuohuoRL:
				mTitleRightRL.setClickable(false);
				titleTv.setText("二货团");
				if (!twoCargoGroupFragment.isAdded()) {
					transaction.replace(R.id.frame_content,
							twoCargoGroupFragment);
					
				}
				mHomeHuohuoImage.setImageBitmap(chat);
				mTitleRightImage.setVisibility(View.GONE);
				break;
			case R.id.mHomeApplicationRL:
				mTitleRightRL.setClickable(true);
				titleTv.setText("跟踪");
				mTitleRightImage.setVisibility(View.VISIBLE);
				mTitleRightImage.setImageBitmap(BitmapUtil
						.readBitMap(HomeMainActivity.this, R.drawable.iv_order001,false));
				if (!applicationFragment.isAdded()) {
					transaction.replace(R.id.frame_content, applicationFragment);
				}
				mHomeApplicationImage.setImageBitmap(application);
				break;
			case R.id.mHomeIndividualCenterRL:
				mTitleRightRL.setClickable(false);
				titleTv.setText("我的");
				mHomeIndividualCenterImage.setImageBitmap(individual);
				mTitleRightImage.setVisibility(View.GONE);
				// Without a login the page is not changed: LoginActivity is opened with request
				// code 10 and a slide-up animation, and onActivityResult shows the personal center
				// if login returns RESULT_OK.
				if (RongApp.isLogin) {
					if (!individualCenterFragment.isAdded()) {
						transaction.replace(R.id.frame_content,
								individualCenterFragment);
					}
				} else {
					Intent intent2 = new Intent(HomeMainActivity.this,
							LoginActivity.class);
					startActivityForResult(intent2, 10);
					overridePendingTransition(R.anim.slide_in_from_bottom,
							R.anim.keep_state);
				}
				break;
			}
			// Committed even when no replace was queued, for example when the personal tab sent
			// the user to login.
			transaction.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The transaction is begun before the result is checked and committed at the end, so any
		// result code other than those handled commits an empty transaction.
		transaction = manager.beginTransaction();
		if (resultCode == RESULT_OK) {
			showImg();
			switch (requestCode) {
			// Code 10 is the login started from the personal tab; success shows the personal
			// center.
			case 10:
				transaction.replace(R.id.frame_content, individualCenterFragment);
				mHomeIndividualCenterImage
						.setImageBitmap(individual);
				mTitleRightImage.setVisibility(View.INVISIBLE);
				break;
			// Code 11 selects the chat tab, shows the friends icon on the right, shows the friends
			// guide image keyed "FirstLogin" and calls getDB on the DBController instance.
			case 11:
				mHomeHuohuoImage.setImageBitmap(chat);
				mTitleRightImage.setVisibility(View.VISIBLE);
				mTitleRightImage.setImageBitmap(tochat);
				GuideTools.setGuidImage(HomeMainActivity.this,
						R.id.mainLayout, R.drawable.iv_guide_friends,
						"FirstLogin");
				DBController.getInstance().getDB();

				break;
			}
		} else if (resultCode == 10) {
			showImg();
			titleTv.setText("首页");
			mTitleRightRL.setClickable(false);
			transaction.replace(R.id.frame_content, firstPageFragment);
			mHomeFirstPageImage.setImageBitmap(first);
			mTitleRightImage.setVisibility(View.GONE);
		}
		transaction.commit();
	}

	/**
	 * Sets all four tab icons to their unselected bitmaps; callers then set the selected icon of
	 * the page they show.
	 */
	public void showImg() {
		mHomeFirstPageImage.setImageBitmap(first1);
		mHomeHuohuoImage.setImageBitmap(chat1);
		mHomeApplicationImage.setImageBitmap(application1);
		mHomeIndividualCenterImage
				.setImageBitmap(individual1);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press so the activity stays open.
		boolean b = true;
		// Back-to-exit needs two presses within 2000 ms. For example, with lastTime 0, a press at
		// 10000 gives 10000 > 2000, so it shows the toast and stores 10000; a press at 11500 gives
		// 1500, so super handles it and the activity closes. Keys other than back always go to
		// super.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& System.currentTimeMillis() - lastTime > 2000) {
			ToastUtils.toast("再按一次退出二货通");
			lastTime = System.currentTimeMillis();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Resumes the download only when the app's download flag is set and isDestroy is still
		// true.
		if (isDestroy && app.isDownload()) {
			Intent it = new Intent(this, DownloadService.class);
			startService(it);
			bindService(it, conn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Once bound, the binder is kept for onDestroy and binder.start() begins the download.
	 * onServiceDisconnected fires when the connection is lost, not on unbindService.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			isBinded = true;
			binder.start();
		}
	};

	/**
	 * Shown by checkVersion after it has stored the APK link in DownloadService. Cancel only
	 * closes the dialog.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("检测到新版本");

		builder.setMessage("是否下载更新?");

		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is stored on the application so onResume and onNewIntent can start the
				// service again later.
				app.setDownload(true);
				if (isDestroy && app.isDownload()) {
					Intent it = new Intent(HomeMainActivity.this,
							DownloadService.class);
					// startService keeps the service running on its own, so bindService only adds
					// the link that delivers the binder to conn.
					startService(it);
					bindService(it, conn, Context.BIND_AUTO_CREATE);
				}
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.show();// 显示对话框

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The isDestroy value read here is the one from before the reset below, so after an onStop
		// this check fails and no second start or bind happens.
		if (isDestroy && app.isDownload()) {
			Intent it = new Intent(this, DownloadService.class);
			startService(it);
			bindService(it, conn, Context.BIND_AUTO_CREATE);
		}
		isDestroy = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isDestroy = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds first, then cancels the download and its notification through the binder kept
		// from onServiceConnected.
		if (isBinded) {
			unbindService(conn);
		}

		if (binder != null) {
			binder.cancel();
			binder.cancelNotification();
		}

		// The service is stopped only when the binder reports the download as canceled.
		if (binder != null && binder.isCanceled()) {
			Intent it = new Intent(this, DownloadService.class);
			stopService(it);
		}
		// Each bitmap is recycled only if not already recycled, then its field is cleared; the
		// views must not draw these bitmaps after this point.
		if (!first.isRecycled()) {
			first.recycle();
			first = null;
		}

		if (!first1.isRecycled()) {
			first1.recycle();
			first1 = null;
		}

		if (!chat.isRecycled()) {
			chat.recycle();
			chat = null;
		}
		if (!chat1.isRecycled()) {
			chat1.recycle();
			chat1 = null;
		}
		if (!application.isRecycled()) {
			application.recycle();
			application = null;
		}
		if (!application1.isRecycled()) {
			application1.recycle();
			application1 = null;
		}
		if (!individual.isRecycled()) {
			individual.recycle();
			individual = null;
		}
		if (!individual1.isRecycled()) {
			individual1.recycle();
			individual1 = null;
		}
		if (!bg.isRecycled()) {
			bg.recycle();
			bg=null;
		}
		if (!tochat.isRecycled()) {
			tochat.recycle();
			tochat=null;
		}
		drawable = null;
		view.destroyDrawingCache();
		manager = null;
		transaction = null;
		firstPageFragment = null;
		applicationFragment = null;
		individualCenterFragment = null;
		mHomeFirstPageImage = null;
		mHomeHuohuoImage = null;
		mHomeApplicationImage = null;
		mHomeIndividualCenterImage = null;
		mTitleRightImage = null;

	}

	/**
	 * 检查版本
	 */

	private void checkVersion() {

		// A GET through the instance from getHttpUtilsHasCache; the callbacks show and dismiss the
		// loading dialog only when it is not null.
		String url = "http://app.freight.example:9001/app/appversion/detail?appType=Android";
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
								if (dialog != null)
									dialog.show();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								if (dialog != null && dialog.isShowing())
									dialog.dismiss();

							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								if (dialog != null && dialog.isShowing())
									dialog.dismiss();
								try {
									JSONObject jsonObject = new JSONObject(
											response.result);
									JSONObject jsonObject2 = jsonObject
											.getJSONObject("data");
									// Compares data.version, parsed as an int, with the installed
									// version code from PhoneUtil. For example, server "12"
									// against installed 11 stores data.link as the APK URL and
									// shows the update dialog, while an equal or lower version
									// does nothing.
									if (Integer.parseInt(jsonObject2
											.getString("version")) > PhoneUtil
											.getVerCode(HomeMainActivity.this)) {
										DownloadService.setApkUrl(jsonObject2
												.getString("link"));
										 showUpdateDialog();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * 获取金币
	 */
	private void getGold(String uid) {

		// The uid is added to the query string as given; the request uses getHttpUtils, not the
		// instance checkVersion uses.
		String url = "http://app.freight.example:9001/app/userdata/getgold?uid=" + uid;
		HttpUtilsTool.getInstance().getHttpUtils()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject jsonObject = new JSONObject(response.result);
							String status = jsonObject.getString("status");
							// Only status "0" updates RongApp.goldCount from data.goldCount; any
							// other status leaves the value unchanged.
							if ("0".equals(status))
							{
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("data");
								String goldCount = jsonObject2.getString("goldCount");
								RongApp.goldCount = goldCount;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
