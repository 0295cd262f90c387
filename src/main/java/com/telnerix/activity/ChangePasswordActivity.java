/*
 * Lets the signed-in user change their password. onClick handles three actions: the
 * forgot-password link opens ForgetPasswordActivity with isfp set to 1, the phone text is dialed
 * with its dashes stripped, and the confirm button validates the three fields before
 * setChangePassword posts the uid, old password and new password. On a "0" status the session in
 * RongApp is cleared, every tracked activity is finished and the login screen opens.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.ActivityCollector;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mTitleLeftRL;
	private TextView tv_change_password8,tv_change_password13,titleTv;
	private Button btn_change_password7;
	private EditText et_change_password4,et_change_password5,et_change_password6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initializeView();
		setOnClickListener();
	}
	@SuppressLint("NewApi")
	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		tv_change_password8 = (TextView) findViewById(R.id.tv_change_password8);
		tv_change_password13 = (TextView) findViewById(R.id.tv_change_password13);
		et_change_password4 = (EditText) findViewById(R.id.et_change_password4);
		et_change_password5 = (EditText) findViewById(R.id.et_change_password5);
		et_change_password6 = (EditText) findViewById(R.id.et_change_password6);
		btn_change_password7 = (Button) findViewById(R.id.btn_change_password7);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("修改密码");
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		btn_change_password7.setOnClickListener(this);
		tv_change_password8.setOnClickListener(this);
		tv_change_password13.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_password8:
//			忘记密码，找回密码
			Intent forgetIntent = new Intent(ChangePasswordActivity.this,ForgetPasswordActivity.class);
			forgetIntent.putExtra("isfp", 1);
			startActivity(forgetIntent);
			break;
		case R.id.tv_change_password13:
//			拨打电话
			String tel = tv_change_password13.getText().toString().replace("-", "");
			PhoneUtil.Dial(ChangePasswordActivity.this, tel);
			break;
		case R.id.btn_change_password7:
//			修改密码
			if("".equals(et_change_password4.getText().toString())){
				ToastUtils.toast("请输入原密码");
				return;
			}
			if("".equals(et_change_password5.getText().toString())||"".equals(et_change_password6.getText().toString())){
				ToastUtils.toast("请输入新密码");
				return;
			}
			if(et_change_password5.getText().toString().length()<6){
				ToastUtils.toast("输入的新密码不能少于6位数。");
				return;
			}
//			再次确认新密码一致性
			if(!et_change_password5.getText().toString().equals(et_change_password6.getText().toString())){
				ToastUtils.toast("两次新密码输入不一致，请重新输入。");
				return;
			}
			setChangePassword(et_change_password4.getText().toString(),et_change_password5.getText().toString());
			
			break;
		case R.id.mTitleLeftRL:
//			返回
			finish();
			break;

		default:
			break;
		}
	}
	private boolean save;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * 修改密码
	 * @param textr 原密码
	 * @param text  新密码
	 */
	private void setChangePassword(String textr,String text){
		String url = "http://server.example:9001/app/user/cpw";
		// A new HttpUtils instance is created per call instead of the cached HttpUtilsTool
		// instance used by the booking screens.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",RongApp.selfId);
		params.addBodyParameter("textr",textr);
		params.addBodyParameter("text",text);
		// The server receives the old password as textr and the new one as text.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtils.toast("网络连接异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject user = new JSONObject(responseInfo.result);
					String status = user.getString("status");
					// The static session fields are reset before ActivityCollector.finishAll
					// closes the tracked screens; LoginActivity is then started with action set to
					// 1 from this finishing activity.
					if("0".equals(status)){
						ToastUtils.toast("修改成功,请重新登录。");
						RongApp.isLogin  = false;
						RongApp.user = null;
						RongApp.selfId = null;
						ActivityCollector.finishAll();
						Intent intent = new Intent(ChangePasswordActivity.this,LoginActivity.class);
						intent.putExtra("action", 1);
						startActivity(intent);
					}else if("200016".equals(status)){
						ToastUtils.toast("原密码输入错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.toast("修改失败，请稍后重试");
				}
			}
		});
	}
}
