/*
 * Collects feedback text and a contact email, validates them and posts them to the server. A
 * TextWatcher updates the character counter as the user types. The right title button trims both
 * fields and passes them to feadback, which checks in turn that the feedback is non-empty, the
 * contact is non-empty and CheckUtil accepts it as an email. Only when all three pass does
 * feadbackSubmit post uid, comment and email while a LoadingDialog is shown. A status of "0"
 * closes the screen, and any other outcome leaves the input in place for a retry.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.widget.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	//声明控件
	private RelativeLayout mTitleLeftRL;
	private RelativeLayout mTitleRightRL;
	private TextView textCountTv;
	private EditText feedbackEt;
	private EditText contactInfoEt;
	private String contactInfo;
	private String feedback;
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		dialog=new LoadingDialog(this);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		textCountTv = (TextView) findViewById(R.id.textCountTv);
		feedbackEt = (EditText) findViewById(R.id.feedbackEt);
		feedbackEt.requestFocus();
		contactInfoEt = (EditText) findViewById(R.id.contactInfoEt);
		feedbackEt.addTextChangedListener(textWatcher);
	}
	
	/**
	 * The counter shows the length after every edit; the toast fires only when the length is
	 * exactly 140.
	 */
	TextWatcher textWatcher = new TextWatcher() {  

		@Override  
		public void onTextChanged(CharSequence s, int start, int before, int count) {  
		}  

		@Override  
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		}  

		@Override  
		public void afterTextChanged(Editable s) {  
			textCountTv.setText(s.length() + "");
			if (s.length() == 140) {
				ToastUtils.toast("只能输入140个字符");
			}
		}  
	};  
	
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.mTitleRightRL:
			// Trimming makes whitespace-only input count as empty in the checks below.
			feedback = feedbackEt.getText().toString().trim();
			contactInfo = contactInfoEt.getText().toString().trim();
			// Falls through to default, which only breaks.
			feadback(feedback,contactInfo);
		default:
			break;
		}
	}
	
	/**
	 * 检测输入的联系邮箱格式
	 */
	private void feadback(String feedback,String contactInfo) {
		// The first failing check shows its toast and ends the method without sending anything.
		if (feedback==null||"".equals(feedback)) {
			ToastUtils.toast("请填写反馈内容");
		}else {
			if (contactInfo==null||"".equals(contactInfo)) {
				ToastUtils.toast("请填写您的邮箱");
			}else {
				if (CheckUtil.isEmail(contactInfo)) {
					this.feadbackSubmit(feedback,contactInfo);
				} else {
					ToastUtils.toast("您输入的邮箱格式不正确");
					return;
				}
			}
		}
	}
	
	/**
	 * 反馈保存网络请求
	 */
	private void feadbackSubmit(String feedback,String contactInfo) {
		String url = "http://api.freightapp.example:9001/app/userfeedback/add";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("comment", feedback);
		params.addBodyParameter("email", contactInfo);
		
		// Posts through getHttpUtils rather than the caching client used by the voucher screens.
		HttpUtilsTool.getInstance().getHttpUtils()
		.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();	
				// The loading dialog is dismissed in both the failure and success callbacks.
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.toast("连接服务器失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				JSONObject object;
				try {
					object = new JSONObject(response.result);
					String status = object.getString("status");
					if ("0".equals(status)) {
						ToastUtils.toast("您的反馈提交成功!");
						// The screen closes only on status "0"; any other status or an unparsable
						// body shows the retry toast and keeps the text.
						finish();
					}else {
						ToastUtils.toast("您的反馈提交失败,请重试!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.toast("您的反馈提交失败,请重试!");
				}
			}
		});
	} 
}
