/*
 * Lets the user type a search term or pick one from ContactsListActivity, sends it to a remote
 * user-search endpoint, and opens SearchResultActivity with the response's data field and the
 * term. onClick routes each tap: the back area finishes, the contacts area starts a picker whose
 * result onActivityResult writes into the input, and the button validates the input and then calls
 * searchUser. The keywords field is shared: onClick sets it before searchUser encodes it, and the
 * success callback reads it again when it builds the result intent.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找联系人
 */

public class SearchContactActivity extends BaseActivity implements View.OnClickListener{
	private SlidingMenu slideMenu;
	private LoadingDialog dialog;
	
	private RelativeLayout mTitleLeftRL;
	private ClearEditText userPhoneEt;
	private RelativeLayout searchPhoneContactRL;
	private Button addSearchBtn;
	private TextView titleTv;
	
	private String keywords;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contact);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
		dialog = new LoadingDialog(this);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		userPhoneEt = (ClearEditText) findViewById(R.id.userPhoneEt);
		searchPhoneContactRL = (RelativeLayout) findViewById(R.id.searchPhoneContactRL);
		addSearchBtn=(Button) findViewById(R.id.addSearchBtn);
		titleTv=(TextView) findViewById(R.id.titleTv);
		titleTv.setText("邀请好友");
	}

	public void toggle(View v) {
		slideMenu.toggle();
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		searchPhoneContactRL.setOnClickListener(this);
		addSearchBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		slideMenu.requestLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.searchPhoneContactRL:
			Intent contactsIntent = new Intent(SearchContactActivity.this, ContactsListActivity.class);
			// Request code 1 must match the check in onActivityResult, or the picked number is
			// ignored.
			startActivityForResult(contactsIntent, 1);
			break;
		case R.id.addSearchBtn:
			// Trimming means input of only spaces becomes empty, so it shows the toast instead of
			// searching.
			keywords = userPhoneEt.getText().toString().trim();
			if (keywords != null && !"".equals(keywords)) {
				searchUser();
			} else {
				ToastUtils.toast("请输入搜索条件");
			}
			break;
		default:
			break;
		}
	}

	private void searchUser() {
		String url = "";
		try {
			// Percent-encodes the term as UTF-8; URLEncoder leaves * as it is, so the next line
			// escapes it by hand, e.g. "a*b c" becomes "a%2Ab+c".
			url = URLEncoder.encode(keywords, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = url.replace("*", "%2A");
		// Always asks for page 0 for the current RongApp.selfId; later pages are fetched by
		// SearchResultActivity.
		url = "http://im.shipping.example:8888/ry/getUsers?uid=" + RongApp.selfId + "&search=" + url + "&page=0";
		
		// onStart shows the loading dialog, and both failure and success dismiss it; a failure
		// shows the user nothing else.
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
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
			public void onSuccess(ResponseInfo<String> info) {
				dialog.dismiss();
				try {
					// A body that is not JSON or has no data field is only logged, and no result
					// screen opens.
					JSONObject obj = new JSONObject(info.result);
					String data = obj.getString("data");
					Intent intent = new Intent(SearchContactActivity.this, SearchResultActivity.class);
					intent.putExtra("data", data);
					intent.putExtra("keywords", keywords);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick made with request code 1 fills the input, using the picker's
		// "number" extra.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			userPhoneEt.setText(data.getStringExtra("number"));
		}
	}

}
