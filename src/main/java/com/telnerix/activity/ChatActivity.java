/*
 * Shows the app's conversation list screen. onCreate builds the title bar and background and puts
 * a ConversationListFragment into frame_content; the title buttons either close the screen or open
 * the friends list. getToken fetches a RongIM token over HTTP and stores it in both the token
 * field and the static RongApp.token, which getRyConnection then passes to RongIM.connect. The
 * static RongApp.isConnectRong flag, shared across the app, decides whether either step runs.
 * onActivityResult starts the token fetch after a successful return, and onDestroy recycles the
 * two bitmaps loaded at start.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.telnerix.utils.BitmapUtil;
import com.telnerix.utils.GuideTools;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Root view inflated in onCreate; it is kept so onDestroy can clear its drawing cache.
	 */
	private View view;
	/** 标题左边的按钮和右边的按钮的布局 */
	private RelativeLayout mTitleLeftRL, mTitleRightRL;

	/** 标题的文本和右边的按钮 */
	private TextView titleTv;
	private ImageView mTitleRightImage;

	/** 当前token */
	private String token = "";
	/** Loading对话框 */
	private LoadingDialog dialog;
	/** rongyunApplication管理类 */
	private RongApp app;
	private FrameLayout frame_content; // 会话列表布局

	private ConversationListFragment conversationListFragment;
	/** 好友图标和背景图 */
	private Bitmap tochat, bg;


	/** 获取fragment管理者 */
	private FragmentManager manager;
	/**
	 * Reused across commits, so each commit starts with a fresh beginTransaction, because a
	 * FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction transaction;
	private Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.activity_chat, null);
		setContentView(view);

		initializeView();

		if (!WorkUtil.isNetworkAvailable(this)) {
			ToastUtils.toast("连接网络失败,请检查网络");
		}
		setOnClickListener();

		new ArrayList<>();
	}

	/**
	 * View.setBackground, called below, exists only from API level 16, so the lint check is
	 * silenced here.
	 */
	@SuppressLint("NewApi")
	private void initializeView() {
		GuideTools.setGuidImage(ChatActivity.this, R.id.mainLayout,
				R.drawable.iv_guide_friends, "FirstLogin");
		dialog = new LoadingDialog(ChatActivity.this);
		frame_content = (FrameLayout) findViewById(R.id.frame_content);
		//背景
		bg=BitmapUtil.readBitMap(this, R.drawable.iv_home_bg00, true);
		// The decoded bitmap is kept in bg and its wrapper in drawable, rather than in locals, so
		// that onDestroy can recycle and drop them.
		drawable=new BitmapDrawable(bg);
		frame_content.setBackground(drawable);
		app = (RongApp) getApplication();

		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("联信");

		conversationListFragment = new ConversationListFragment();
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleLeftRL.setVisibility(View.VISIBLE);

		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);// 进入联系人界面(即好友列表)
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		
		// Like bg, this bitmap is held in a field so onDestroy can recycle it.
		tochat = BitmapUtil.readBitMap(this, R.drawable.to_firends_list_selected, false);
		mTitleRightImage.setImageBitmap(tochat);

		manager = getSupportFragmentManager();
		// The list fragment is attached right away, before any connection exists; getRyConnection
		// re-adds it only if it is not already added.
		transaction = manager.beginTransaction();
		transaction.replace(R.id.frame_content, conversationListFragment);
		transaction.commit();
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two title layouts register this listener; any other id falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			this.finish();
			break;
		case R.id.mTitleRightRL:
			Intent intent = new Intent(ChatActivity.this,
					FriendsListActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/** 对URL参数进行编码 */
	public static String encode(String value) {
		// A null value stays null. UTF-8 is a charset every Java platform must support, so the
		// catch that returns the raw value is not expected to run.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Sends a GET with the three values URL-encoded as the uid, name and pic query parameters. On
	 * success the response's data.token is copied into token and RongApp.token. A reply without
	 * those keys throws inside the try, is printed, and leaves both values unchanged.
	 */
	private void getToken(String userid, String username, String pic) {

		String url = "http://im.freight-chat.example:8888/ry/getToken?uid=" + encode(userid)
				+ "&name=" + encode(username) + "&pic=" + encode(pic);
		HttpUtilsTool.getInstance().getHttpUtils()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					public void onStart() {
						super.onStart();
						if (dialog != null)
							dialog.show();
					}

					public void onFailure(HttpException arg0, String arg1) {
						// The toast appears only while the dialog is still showing, so a failure
						// that arrives after it was dismissed is silent.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							ToastUtils.toast("getToken=" + arg1);
						}
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							JSONObject datas = json.getJSONObject("data");
							token = datas.getString("token");
							RongApp.token = token;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 连接RongYun服务器
	 */
	public void getRyConnection() {
		// Skips everything when a connection already exists, so repeated calls do not reconnect.
		if (!RongApp.isConnectRong) {
			if (dialog != null)
				dialog.show();
			dialog.setCancelable(false);
			try {
				// Connects with whatever RongApp.token holds at call time, so a fresh token
				// depends on getToken's success having run first.
				RongIM.connect(RongApp.token, new RongIMClient.ConnectCallback() {

					@Override
					public void onSuccess(String userId) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						RongApp.isConnectRong = true;

						// Success and error both end with the list fragment in place; the isAdded
						// check avoids replacing an already attached fragment with itself.
						if (conversationListFragment.isAdded() == false) {
							transaction = manager.beginTransaction();
							transaction.replace(R.id.frame_content,
									conversationListFragment);
							transaction.commit();
						}
					}

					@Override
					public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Leaving the flag false lets a later getRyConnection call try again.
						RongApp.isConnectRong = false;
						if (conversationListFragment.isAdded() == false) {
							transaction = manager.beginTransaction();
							transaction.replace(R.id.frame_content,
									conversationListFragment);
							transaction.commit();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK return with request code 11 does any work; every other result is
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 11:
				// Fetches a token for the user stored in RongApp only while not connected;
				// connecting itself is left to getRyConnection.
				if (!RongApp.isConnectRong)
					getToken(RongApp.user.getUid(), RongApp.user.getUsername(),
							RongApp.user.getPic());
				GuideTools.setGuidImage(ChatActivity.this, R.id.mainLayout,
						R.drawable.iv_guide_friends, "FirstLogin");

				DBController.getInstance().getDB();
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled checks avoid a second recycle of an already released bitmap, and each
		// field is nulled after recycling so the memory can be reclaimed.
		if(!bg.isRecycled()){
			bg.recycle();
			bg=null;
		}
		if(!tochat.isRecycled()){
			tochat.recycle();
			tochat=null;
		}
		token=null;
		drawable=null;
		view.destroyDrawingCache();
		manager=null;
		transaction=null;
		conversationListFragment=null;
		mTitleRightImage=null;
	}
}
