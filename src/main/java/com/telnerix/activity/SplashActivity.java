/*
 * Launch screen that picks the first screen to open and, when credentials are stored, logs in
 * again before leaving. onCreate reads any push payload from the "extra" string. It then uses the
 * loginInfo preferences to send first launches to the guide, users who have not yet chosen to
 * SelectActionActivity, and everyone else to isSave. A successful login fills the RongApp globals
 * and drives a fixed chain through mHandler: message 1 registers the JPush alias and tag, message
 * 0 fetches the followed-user list, and message 3 opens the screen the push asked for, or home.
 * Message 2 is the no-credentials path.
 */
package com.telnerix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.db.UserController;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity {
	private boolean isFirst;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String username;// 账号
	private String password;// 密码
	private User user;
	private String pushType; // 推送类别
	private String pushData; // 推送的内容
	/**
	 * Tags sent along with the alias; this set only ever holds "owner".
	 */
	private Set<String> tags;
	private View view;

	/**
	 * Runs on the thread that created the activity. The network and JPush callbacks post here to
	 * move to the next step, and each step posts the message for the one after it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getQueryAttentionList();
				break;
			case 1:
				jpushConnect();
				break;
			case 2:
				// An empty stored role counts as absent and leaves RongApp.role unchanged.
				String role = preferences.getString("role", "") ;
				if(!"".equals(role)) {
					RongApp.role = role;
				}
				startActivity(new Intent(SplashActivity.this, HomeMainActivity.class));
				finish();
				break;
			case 3:
				// Push routing happens only here, after login; the no-credentials path in case 2
				// always opens home.
				if("ORDERTRACE".equals(pushType)) { //订单跟踪
					Intent intent = new Intent(SplashActivity.this, WaybillTrackActivity.class);
					intent.putExtra("blno", pushData);
					intent.putExtra("isPush", true);
					startActivity(intent);
					finish();
				} else if("NEWSPUSH".equals(pushType)) { //资讯启动
					Intent intent = new Intent(SplashActivity.this, IndustryDetailActivity.class);
					intent.putExtra("id", pushData);
					intent.putExtra("isPush", true);
					startActivity(intent);
					finish();
				}else {
					startActivity(new Intent(SplashActivity.this,
							HomeMainActivity.class));
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.activity_splash, null);
		setContentView(view);

		tags = new HashSet<String>();
		tags.add("owner");

		String push = getIntent().getStringExtra("extra");

		// The type is read first, then the nested data object. ORDERTRACE keeps the bill number
		// and NEWSPUSH keeps the news ID. Any other type leaves pushData null, so case 3 opens
		// home.
		if (null != push && !"".equals(push)) {
			try {
				JSONObject json = new JSONObject(push);
				pushType = json.getString("type");
				json = json.getJSONObject("data");
				if ("ORDERTRACE".equals(pushType)) { // 订单跟踪
					pushData = json.getString("mbl"); // 提单号
				} else if ("NEWSPUSH".equals(pushType)) {
					pushData = json.getString("newsId"); // 资讯ID
					System.out.println("资讯ID" + pushData);
				}

			} catch (JSONException e) {
				// A malformed payload is only logged, and startup continues with whatever fields
				// were already read.
				e.printStackTrace();
			}

		}

		preferences = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		editor = preferences.edit();
		isFirst = preferences.getBoolean("isFirst", true);
		boolean select = preferences.getBoolean("select",false);
		// isFirst is cleared before leaving, so the guide appears only on the first launch.
		if (isFirst) {
			editor.putBoolean("isFirst", false);
			editor.commit();
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		} else {
			if (!select){
				startActivity(new Intent(this,SelectActionActivity.class));
				finish();
			}else{
				isSave();
			}
		}
	}

	/**
	 * 隐式登录
	 * 1、读取本地所存储的SharedPreferences
	 * 2、有账号密码则登录，否则延时跳转到主页
	 */
	private void isSave() {
		preferences = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");

		// If either value is missing, login is skipped and home opens after 2000 ms through
		// message 2.
		if (("".equals(username)) || ("".equals(password))) {
			mHandler.sendEmptyMessageDelayed(2, 2000);
		} else {
			login(username, password);
		}
	}

	/**
	 * 登录
	 * @param username	用户名
	 * @param password	密码
	 */
	private void login(String username, String password) {
		// The username and password are URL-encoded into the query of a GET request.
		String url = "http://app.shipline.example:9001/app/" + "user/login?username="
				+ Uri.encode(username) + "&password=" + Uri.encode(password);
		HttpUtils httpUtils = HttpUtilsTool.getInstance().getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure still opens the home screen, without a logged-in
						// state.
						Intent intent = new Intent(SplashActivity.this,
								HomeMainActivity.class);
						startActivity(intent);// 登录失败
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject js = new JSONObject(info.result);
							String status = js.getString("status");
							String note = js.getString("info");
							Gson gson = new Gson();
							// Status 200002 and status 200003 both show the server's note and open
							// home without logging in.
							if ("200002".equals(status)) {
								ToastUtils.toast(note);
								Intent intent = new Intent(SplashActivity.this,
										HomeMainActivity.class);
								startActivity(intent);// 登录失败
								finish();
							} else if ("200003".equals(status)) {
								ToastUtils.toast(note);
								Intent intent = new Intent(SplashActivity.this,
										HomeMainActivity.class);
								startActivity(intent);// 登录失败
								finish();
							} else if ("0".equals(status)) {

								String data = js.getString("data");
								// Status 0 carries the user in data. The user object is kept for
								// jpushConnect, and selfId is used by getQueryAttentionList.
								user = gson.fromJson(data, User.class);
								RongApp.user = user;

								RongApp.selfId = user.getUid(); // 用户ID
								RongApp.role = user.getUserType(); // 用户角色
								RongApp.shippingAgentId = user.getShippingAgentId();

								RongApp.isLogin = true;
								if (mHandler != null) {
									// The null check stops the chain once onDestroy has cleared
									// the handler.
									mHandler.sendEmptyMessage(1);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * JPUSH连接 设置别名与标签
	 */
	public void jpushConnect() {

		// The alias is the user's uid, so this step depends on login having set user first.
		JPushInterface.setAliasAndTags(getApplicationContext(),
				user.getUid(), tags, new TagAliasCallback() {

					// The callback moves on whatever the result code is, so a failed JPush setup
					// still loads the friend list.
					@Override
					public void gotResult(int code, String alias,
							Set<String> tags) {
						// JPUSH设置好以后调用

						mHandler.sendEmptyMessage(0);
					}
				});
	}

	/**
	 * 请求关注好友列表
	 */
	public void getQueryAttentionList() {

		// Requests up to 10000 entries for the signed-in uid.
		String url = "http://im.shipline.example:8888/ry/" + "attentionList?uid="
				+ RongApp.selfId+"&size=10000";

		HttpUtils httpUtils = HttpUtilsTool.getInstance().getHttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed fetch still continues to routing.
						if (mHandler != null) {
							mHandler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String userResult = null;
						try {
							JSONObject res = new JSONObject(info.result);
							userResult = res.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Missing or empty data skips storage. Otherwise each user is saved
						// locally through UserController, and the whole list is handed to RongApp
						// as friends.
						if (userResult != null && !"".equals(userResult)) {
							Gson gson = new Gson();
							List<User> usersGet = gson.fromJson(userResult,
									new TypeToken<List<User>>() {
									}.getType());

							for (User u : usersGet) {
								UserController.addOrUpdate(u);
							}

							RongApp.SetCargoFriends(usersGet);
						}

						// Routing runs whether or not the list was stored.
						if (mHandler != null) {
							mHandler.sendEmptyMessage(3);
						}

					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages, such as the delayed message 2, so no screen starts after this
		// activity is gone. Setting mHandler to null below then makes the callbacks' null checks
		// skip their sends.
		mHandler.removeCallbacksAndMessages(null);
		preferences = null;
		editor = null;
		username = null;
		user = null;
		pushType = null;
		pushData = null;
		tags = null;
		mHandler = null;

		view.destroyDrawingCache();
		System.gc();

	}

}
