/*
 * Signs a user in by phone number and password, then runs a chain of follow-up requests before
 * closing the screen. Tapping the login button checks the fields and sends the login request. A
 * success response fills the shared RongApp state and posts message 1 to mHandler. The handler
 * then works through numbered messages in a fixed order: 1 registers the push alias and tags, 2
 * loads the attention list, 3 loads the gold count, and 4 saves login data to preferences and
 * leaves. Each network callback only posts the next message, and later steps read the user id set
 * by the login response.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.db.UserController;
import com.telnerix.entities.User;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.widget.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button loginBtn;
	private ClearEditText usernameEt, passwordEt;
	private LoadingDialog dialog;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Hold the trimmed input from the last login attempt; message 4 writes them, along with the
	 * profile strings here, into the "loginInfo" preferences.
	 */
	private String spUesrname, spPassword,name,mobile,gender,post,email,company;
	private User user;
	private Button registerBtn,weixinRegBtn, qqRegBtn;
	/**
	 * Y positions of the last touch down and touch up, compared in onTouchEvent to detect a
	 * downward swipe.
	 */
	private float downY, upY;
	private CheckBox saveUserLogin;
	private TextView forgetPasswordTv;
	private ImageView backIv;
	/**
	 * Intent extra; when it equals "order", a successful login opens the orders list instead of
	 * returning a result.
	 */
	private String order;
	/**
	 * Intent extra, 0 when absent: 1 sends the user to the home screen in a fresh task after
	 * login, and 999 stops the back key and the swipe from setting result code 10.
	 */
	private int action=0;
	private Set<String> tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tags = new HashSet<String>();
		tags.add("owner");
		setContentView(R.layout.activity_login);
		initializeView();
		setOnClickListener();
		order=getIntent().getStringExtra("order");
		action=getIntent().getIntExtra("action",0);
	}



	/**
	 * 初始化控件
	 */
	private void initializeView() {
		dialog = new LoadingDialog(this);
		usernameEt = (ClearEditText) findViewById(R.id.usernameEt);
		usernameEt.requestFocus();
		backIv = (ImageView) findViewById(R.id.backIv);
		passwordEt = (ClearEditText) findViewById(R.id.passwordEt);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		weixinRegBtn = (Button) findViewById(R.id.weixinRegBtn);
		qqRegBtn = (Button) findViewById(R.id.qqRegBtn);
		saveUserLogin = (CheckBox) findViewById(R.id.saveUserLogin);
		// The same preferences file is read here for the remembered username and written later
		// through the shared editor by message 4.
		preferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
		editor = preferences.edit();
		// Only the username is restored; the password field stays empty even when "save" is true.
		boolean save = preferences.getBoolean("save", false);
		if (save) {
			usernameEt.setText(preferences.getString("username", ""));
			saveUserLogin.setChecked(true);
		}
		forgetPasswordTv = (TextView) findViewById(R.id.forgetPasswordTv);
	}

	/**
	 * 设置点击事件
	 */
	private void setOnClickListener() {
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		weixinRegBtn.setOnClickListener(this);
		qqRegBtn.setOnClickListener(this);
		forgetPasswordTv.setOnClickListener(this);
		backIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 注册
		case R.id.registerBtn:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		// 找回密码
		case R.id.forgetPasswordTv:
			Intent intent1 = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent1);
			break;
		// 登录
		case R.id.loginBtn:
			// Input is trimmed, so a field of only spaces counts as empty and gets the matching
			// prompt.
			spUesrname = usernameEt.getText().toString().trim();
			spPassword = passwordEt.getText().toString().trim();
			if ("".equals(spUesrname)) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
				return;
			}
			// The username must pass the phone check before the password is looked at; if any
			// check fails, no request is sent.
			if(!CheckUtil.isPhone(spUesrname)){
				Toast.makeText(this, "手机号码格式不正确，请重新输入。", Toast.LENGTH_LONG).show();
				return;
			}
			if ("".equals(spPassword)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			}
			login(spUesrname, spPassword);
			break;
		// 微信、QQ登录
		case R.id.weixinRegBtn:
			startActivity(new Intent(this, WeixinRegActivity.class));
			break;
		case R.id.qqRegBtn:
			startActivity(new Intent(this, QqRegActivity.class));
			break;
		// 返回箭头
		case R.id.backIv:
			// Result code 10 tells the caller the user backed out; unlike the back key, the arrow
			// sets it whatever action holds.
			setResult(10, null);
			finish();
			overridePendingTransition(R.anim.keep_state,R.anim.slide_out_to_bottom);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录方法
	 * @param username
	 * @param password
	 */
	private void login(String username, String password) {
		String uname=null,pwd=null;
		try {
			// Both values are URL-encoded as UTF-8 so characters such as & or spaces in the input
			// keep the query string intact.
			uname = URLEncoder.encode(username,"utf-8");
			pwd = URLEncoder.encode(password,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://app.freightlink.example:9001/app/user/login?username=" + uname + "&password=" + pwd;

		HttpUtilsTool.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						// The error toast shows only while the loading dialog is up, so a failure
						// after the dialog has closed stays silent.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							ToastUtils.toast("登录失败。");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String status = jsonObject.getString("status");
							String info = jsonObject.getString("info");
							Gson gson = new Gson();
							// Status 200002 and 200003 both close the dialog and show the server's
							// info text; only "0" continues the login chain.
							if ("200002".equals(status)) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								ToastUtils.toast(info);
							} else if ("200003".equals(status)) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								ToastUtils.toast(info);
							} else if ("0".equals(status)) {
								// The data field is parsed into a User and copied into static
								// RongApp fields that later steps read, such as selfId for the
								// attention-list and gold requests.
								String userInfo = jsonObject.getString("data");
								user = gson.fromJson(userInfo, User.class);
								RongApp.user=user;
								RongApp.selfId = user.getUid();
								RongApp.role = user.getUserType();
								RongApp.shippingAgentId = user.getShippingAgentId();
								RongApp.isLogin=true;
								// The dialog stays open here; message 4 closes it after all
								// follow-up requests finish.
								mHandler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							// A body that is not JSON, or one missing the status or info key, ends
							// the flow here with a failure toast.
							e.printStackTrace();
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							ToastUtils.toast("登录失败。");
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// onStart runs before the request goes out, so the loading dialog covers
						// the whole chain up to message 4.
						if (dialog != null) {
							dialog.show();
						}
					}
				});
	}
	public void jpushConnect(){
		JPushInterface.setAliasAndTags(getApplicationContext(), user.getUid(),tags, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String arg1, Set<String> arg2) {
				// Message 2 is posted whatever the result code, so a failed push registration does
				// not stop the login.
				mHandler.sendEmptyMessage(2);
			}
		});
	}
	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the screen is launched with action 999, the back key gives the caller no result
			// code 10.
			if (action != 999){
				setResult(10, null);
			}
			finish();
			overridePendingTransition(R.anim.keep_state,R.anim.slide_out_to_bottom);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 滑动监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			upY = event.getY();
			// Screen Y grows downward, so a swipe from y=200 to y=350 gives 150, which is above
			// 100 and closes the screen like the back key.
			if ((upY - downY) > 100) {
				if (action != 999){
					setResult(10, null);
				}
				finish();
				overridePendingTransition(R.anim.keep_state,R.anim.slide_out_to_bottom);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	
	/**
	 * Handler用于加载完成之后的跳转
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy clears editor, so a message that arrives after the screen is gone is
			// dropped here and does not touch cleared fields.
			if (editor == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					jpushConnect();
					break;
				case 2:
					getQueryAttentionList();
					break;
				case 3:
					getGold(RongApp.selfId);
					break;
				case 4:
					// Everything is committed once before leaving; the branch without action 1
					// also writes the checkbox's "save" flag and commits again.
					editor.putString("username", spUesrname);
					editor.putString("password", spPassword);
					editor.putString("uid",RongApp.selfId);
					editor.putString("name",name);
					editor.putString("mobile",mobile);
					editor.putString("gender",gender);
					editor.putString("post",post);
					editor.putString("email",email);
					editor.putString("company",company);
					editor.putBoolean("select", true);
					editor.commit();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if(action==1){
						Intent intent = new Intent(LoginActivity.this, HomeMainActivity.class);
						// NEW_TASK with CLEAR_TASK removes the existing back stack so the home
						// screen becomes the root.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}else{
						if (saveUserLogin.isChecked()) {
							editor.putBoolean("save", true);
						}else{
							editor.putBoolean("save", false);
						}
						editor.commit();
						if(order != null && order.equals("order")){
							Intent intent=new Intent(LoginActivity.this, OrdersListActivity.class);
							startActivity(intent);
						}else{
							// RESULT_OK tells the caller the login finished, as opposed to 10 for
							// a cancelled screen.
							setResult(RESULT_OK,null);
						}
					}
					finish();
					overridePendingTransition(R.anim.keep_state, R.anim.slide_out_to_top);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fields are cleared after super.onDestroy; the editor null check in mHandler depends on
		// this.
		loginBtn = null;
		usernameEt = null;
		passwordEt = null;
		dialog = null;
		preferences = null;
		editor = null;
		spUesrname = null;
		spPassword = null;
		user = null;
		name = null;
		mobile = null;
		gender = null;
		post = null;
		email = null;
		company = null;
		registerBtn = null;
		weixinRegBtn = null;
		qqRegBtn = null;
		saveUserLogin = null;
		forgetPasswordTv = null;
		backIv = null;
		order = null;
		tags = null;
	}
	public void getQueryAttentionList() {
		// The list is requested for selfId, which the login response set, with the size parameter
		// fixed at 10000.
		String queryHttpUrl = "http://im.freightlink.example:8888/ry/attentionList?uid=" + RongApp.selfId + "&size=10000";
		HttpUtilsTool util = HttpUtilsTool.getInstance();
		util.getHttpUtils().send(HttpRequest.HttpMethod.GET, queryHttpUrl,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request skips the gold step and goes straight to saving and
						// leaving.
						mHandler.sendEmptyMessage(4);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String userResult=null;
						try {
							JSONObject json = new JSONObject(responseinfo.result);
							userResult = json.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A missing or empty data field leaves the local store untouched but still
						// moves on to the gold step.
						if (userResult != null && !userResult.equals("")) {
							Gson gson = new Gson();
							List<User> usersGet = null;
							try {
								usersGet = gson.fromJson(userResult,
										new TypeToken<List<User>>() {
										}.getType());
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							if (usersGet != null) {
								// Each user is stored through UserController one at a time before
								// the whole list is handed to RongApp.
								for(User user : usersGet){
									UserController.addOrUpdate(user);
								}
								RongApp.SetCargoFriends(usersGet);
							}
						}
						// Posted after any response, parsed or not, so a successful request always
						// reaches the gold step.
						mHandler.sendEmptyMessage(3);

					}
				});

	}
	/**
	 * 获取金币数量
	 */
	private void getGold(String uid) {
		String url = "http://app.freightlink.example:9001/app/userdata/getgold?uid=" + uid;
		HttpUtilsTool.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String status = json.getString("status");
					// The gold count is stored only on status "0"; any other status keeps the
					// previous RongApp.goldCount and still posts message 4.
					if ("0".equals(status)) {
						JSONObject dataObject = json.getJSONObject("data");
						String goldCount=dataObject.getString("goldCount");
						RongApp.goldCount=goldCount;
					}
					mHandler.sendEmptyMessage(4);
				} catch (JSONException e) {
					e.printStackTrace();
					// Without this post, a malformed body would leave the dialog open and the
					// screen would never close.
					mHandler.sendEmptyMessage(4);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mHandler.sendEmptyMessage(4);
			}
		});
	}
}
