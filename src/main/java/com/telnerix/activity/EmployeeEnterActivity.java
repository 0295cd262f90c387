/*
 * Lets the user join a company as an employee, either by company code (typed in or picked through
 * CompanyQueryActivity) or by an invitation code. Setup, and the reload button, check connectivity
 * and then fetch the user's current application status to adjust the form. A pending or agreed
 * application shows the stored company and locks the fields, and an agreed one also runs login.
 * Both submit methods post the form and read the response's status string; on success they clear
 * the HTTP cache and close the screen, and the invitation path starts login first. login signs in
 * again with the credentials saved in the "loginInfo" preferences and writes the returned user
 * into RongApp's static fields.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.LoadingDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeEnterActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private EditText et_company_coding,et_invitation_code;
	private TextView tv_company_name;
	private Button btn_employee_enter,btn_employee_enter_ks;
	private LoadingDialog dialog;
	/**
	 * linear wraps the form and is hidden when the status check fails and shown when it succeeds;
	 * linear_1 and linear_2 are hidden once an application is pending or agreed.
	 */
	private LinearLayout linear_1,linear_2,linear;
	private TextView	 tv_0,tv_1;
	private View notwork;
	private Button btn_notwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_enter);
		
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		linear_1=(LinearLayout) findViewById(R.id.linear_1);
		linear_2=(LinearLayout) findViewById(R.id.linear_2);
		linear=(LinearLayout) findViewById(R.id.linear);
		tv_0=(TextView) findViewById(R.id.tv_0);
		tv_1=(TextView) findViewById(R.id.tv_1);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("员工入驻");
		et_company_coding=(EditText)findViewById(R.id.et_company_coding);
		et_invitation_code=(EditText)findViewById(R.id.et_invitation_code);
		tv_company_name=(TextView)findViewById(R.id.tv_company_name);
		btn_employee_enter = (Button) findViewById(R.id.btn_employee_enter);
		btn_employee_enter_ks=(Button) findViewById(R.id.btn_employee_enter_ks);
		// A new dialog is created every time initializeView runs, including on reload.
		dialog=new LoadingDialog(this);
		notwork = findViewById(R.id.not_work);
		btn_notwork=(Button)findViewById(R.id.btn_reload);
		// The status check runs last, so every view its callbacks touch must already be looked up
		// above.
		is_not_work();
	}
	/**
	 * Offline, only the panel is shown and the form stays as it is; online, the panel is hidden
	 * and check runs.
	 */
	public void is_not_work(){
		if(!WorkUtil.isNetworkAvailable(this)){
			 notwork.setVisibility(View.VISIBLE);
		   }else{
			notwork.setVisibility(View.GONE);
			  check();
		   }
	}
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		btn_employee_enter.setOnClickListener(this);
		btn_employee_enter_ks.setOnClickListener(this);
		tv_company_name.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.tv_company_name:
			Intent  CompanyQueryIntent=new Intent(EmployeeEnterActivity.this,CompanyQueryActivity.class);
			CompanyQueryIntent.putExtra("Company_history", 999);
			// Request code 1 is matched in onActivityResult to copy back the chosen company's code
			// and name.
			startActivityForResult(CompanyQueryIntent, 1);
			break;
		case R.id.btn_employee_enter:
			// Only a non-empty company code is submitted; otherwise a toast asks for one.
			if(!"".equals(et_company_coding.getText().toString())&&
					et_company_coding.getText().toString()!=null){
				employee_enter();
			}else{
				ToastUtils.toast("请输入企业编码。");
			}
			break;
		case R.id.btn_employee_enter_ks:
			if(!"".equals(et_invitation_code.getText().toString())&&
					et_invitation_code.getText().toString()!=null){
				employee_enter_ks();
			}else{
				ToastUtils.toast("请输入企业邀请码。");
			}
			break;
		case R.id.btn_reload:
			// Reload re-runs the whole setup: it looks the views up again, creates a new dialog,
			// and repeats the status check. The click listeners remain on the same view objects.
			initializeView();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 1 fills the code and name fields; a cancelled pick leaves
		// them unchanged.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 1:
				et_company_coding.setText(data.getStringExtra("company_cede"));
				tv_company_name.setText(data.getStringExtra("company_name"));
				break;
			}
		}
	}
	
/**
 * 检测用户是否已经提交申请
 */
	private void check(){
		String url="http://app.freight-hub.example:9001/app/employeeapply/status?uid="+RongApp.selfId;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						notwork.setVisibility(View.VISIBLE);
						linear.setVisibility(View.GONE);
					}
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The fields start as null, so a response without a status matches none of
						// the branches below and the form stays editable.
						String status=null;
						String agentCode=null;
						String agentName=null;
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						linear.setVisibility(View.VISIBLE);
						try {
							JSONObject jsob = new JSONObject(responseInfo.result);
							JSONObject json = jsob.getJSONObject("data");
							status=json.getString("status");
							agentCode=json.getString("agentCode");
							agentName=json.getString("agentName");
						} catch (JSONException e) {
							e.printStackTrace();
						}
							// REJECT only changes the message; the form stays editable so the user
							// can submit again.
							if("REJECT".equals(status)){
								tv_0.setText("您的提交被拒绝，请重新提交。");
							}
							if("APPLY".equals(status)){
								tv_0.setText("您已提交申请，请耐心等待。");
								tv_company_name.setText(agentName);
								et_company_coding.setText(agentCode);
								et_company_coding.setEnabled(false);
								tv_company_name.setEnabled(false);
								// Clears all compound drawables from the company name view while
								// it is locked.
								tv_company_name.setCompoundDrawables(null, null, null, null);
								linear_1.setVisibility(View.GONE);
								linear_2.setVisibility(View.GONE);
								tv_1.setVisibility(View.GONE);
								btn_employee_enter.setVisibility(View.GONE);
							}
							if("AGREE".equals(status)){
								tv_0.setText("恭喜您，已通过申请，以下是您申请的公司信息！");
								et_company_coding.setEnabled(false);
								tv_company_name.setText(agentName);
								et_company_coding.setText(agentCode);
								tv_company_name.setEnabled(false);
								tv_company_name.setCompoundDrawables(null, null, null, null);
								linear_1.setVisibility(View.GONE);
								linear_2.setVisibility(View.GONE);
								tv_1.setVisibility(View.GONE);
								btn_employee_enter.setVisibility(View.GONE);
								// An agreed application also signs in again, so RongApp picks up
								// the updated user, role and shippingAgentId.
								login();
							}
							
							
					}

				});
	}
	/**
	 *员工入驻申请
	 */
	public void employee_enter( ){
		String url="http://app.freight-hub.example:9001/app/employeeapply/apply";
		RequestParams params=new RequestParams();
		// The body sends the user id, the entered company code as shippingAgentId, and the
		// displayed company name.
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("shippingAgentId", et_company_coding.getText().toString());
		params.addBodyParameter("inputCompanyName", tv_company_name.getText().toString());
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						try {
							JSONObject jsob = new JSONObject(responseInfo.result);
							String status=jsob.getString("status");
							// Status is compared as a string; any code other than these three
							// leaves the screen open with no message.
							if("200505".equals(status)){
								ToastUtils.toast("企业编码不存在");
							}else if("200307".equals(status)){
								ToastUtils.toast("已提交申请");
							}else if("0".equals(status)){
								ToastUtils.toast("恭喜您,提交成功");
								// The status check goes through the cached client, so the cache is
								// cleared after a successful submission.
								HttpUtilsTool.clearCache();
								finish();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
					}
				}
		});
	}
	/**
	 * 员工邀请码入驻
	 */
	public void employee_enter_ks( ){
		String url="http://app.freight-hub.example:9001/app/employeeapply/becomeemployee";
		RequestParams params=new RequestParams();
		// Reads the mobile number from RongApp.user, so a user must already be set when this runs.
		params.addBodyParameter("mobile", RongApp.user.getMobile());
		params.addBodyParameter("inviteCode", et_invitation_code.getText().toString());
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						try {
							JSONObject jsob = new JSONObject(responseInfo.result);
							String status=jsob.getString("status");
							if("200506".equals(status)){
								ToastUtils.toast("邀请码不正确");
							}else if("200307".equals(status)){
								ToastUtils.toast("已提交申请");
							}else if("0".equals(status)){
								ToastUtils.toast("恭喜您,已成为该公司员工");
								HttpUtilsTool.clearCache();
								// login is asynchronous and finish follows at once, so its result
								// only lands in RongApp's static fields.
								login();
								finish();
							}
								
						} catch (JSONException e) {
							e.printStackTrace();
					}
				}
		});
	}
	/**
	 * 登录
	 * 
	 */
	private void login() {
		SharedPreferences preferences = getSharedPreferences("loginInfo",
				MODE_PRIVATE);
		// Missing saved credentials default to empty strings.
		String uname = preferences.getString("username", "");
		String pwd = preferences.getString("password", "");
		try {
			// Both values go into the query string, so they are URL-encoded as UTF-8.
			uname = URLEncoder.encode(uname, "utf-8");
			pwd = URLEncoder.encode(pwd, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://app.freight-hub.example:9001/app/user/login?username=" + uname
				+ "&password=" + pwd;

		// Uses the non-cached client so the login response is fetched fresh.
		HttpUtilsTool.getInstance().getHttpUtils()
				.send(HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (dialog != null) {
							dialog.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure toast appears only if the dialog was still showing.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							ToastUtils.toast("登录失败,连接服务器失败!");

						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status=jsonObject.getString("status");
							String info=jsonObject.getString("info");

							Gson gson = new Gson();
							// The two error statuses show the server's info text. "0" parses data
							// into a User and updates RongApp's user, selfId, role and
							// shippingAgentId. Any other status does nothing.
							if ("200002".equals(status)) {
								ToastUtils.toast(info);
							} else if ("200003".equals(status)) {
								ToastUtils.toast(info);
							} else if ("0".equals(status)) {

								String userInfo = jsonObject
										.getString("data");
								User user = gson.fromJson(userInfo, User.class);
								RongApp.user = user;
								RongApp.selfId = user.getUid();
								RongApp.role = user.getUserType();
								RongApp.shippingAgentId=user.getShippingAgentId();
							
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
