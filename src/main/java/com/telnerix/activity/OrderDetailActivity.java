/*
 * Shows one order's details in three tabs whose fragments take turns in the orderFrameLl
 * container, and manages whether the user follows the order. The follow and unfollow buttons are
 * mutually exclusive: isCollect asks the server for the current state, and Collect or un_Collect
 * change it, each callback swapping which button is visible. Connectivity is checked on every
 * start and on reload, which swaps the detail view for a no-network panel. A title button opens
 * waybill tracking for the order's bill number.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.fragment.OrderBasicInfoFragment;
import com.telnerix.fragment.OrderContactInfoFragment;
import com.telnerix.fragment.OrderOtherInfoFragment;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private RelativeLayout mTitleRightRL;
	private ImageView mTitleRightImage;
	private TextView titleTv;
	private RadioButton basicRb;
	private RadioButton contactRb;
	private RadioButton otherRb;
	private Button collectionBtn;
	private Button cancelBtn;
	/**
	 * Each tab fragment is created once per activity instance and swapped in with replace, so the
	 * same objects are reused across tab switches.
	 */
	private OrderBasicInfoFragment basicInfoFragment;
	private OrderContactInfoFragment contactInfoFragment;
	private OrderOtherInfoFragment otherInfoFragment;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * Bill number from the "mbl" extra, handed to WaybillTrackActivity as "blno".
	 */
	private String mbl;
	/**
	 * Order code from the "id" extra, sent as orderCode by isCollect, Collect and un_Collect.
	 */
	private String orcode;
	private ScrollView orderFrameLl;
	private View notwork;
	private Button btn_notwork;
	private View collectRl;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		orcode = getIntent().getStringExtra("id");
		mbl = getIntent().getStringExtra("mbl");
		basicInfoFragment = new OrderBasicInfoFragment();
		contactInfoFragment = new OrderContactInfoFragment();
		otherInfoFragment = new OrderOtherInfoFragment();
		manager = getSupportFragmentManager();
		// Adds the basic tab only when the container is empty, so a fragment the manager restored
		// after recreation is not stacked under a second one.
		if (manager.findFragmentById(R.id.orderFrameLl) == null) {
			transaction = manager.beginTransaction();
			transaction.add(R.id.orderFrameLl, basicInfoFragment);
			transaction.commit();
		}
		orderFrameLl = (ScrollView) findViewById(R.id.orderFrameLl);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_go_to_way_bill_track);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("订单详情");
		basicRb = (RadioButton) findViewById(R.id.basicRb);
		contactRb = (RadioButton) findViewById(R.id.contactRb);
		otherRb = (RadioButton) findViewById(R.id.otherRb);
		collectionBtn = (Button) findViewById(R.id.collectionBtn);
		collectionBtn.setText("关注");
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setText("取消关注");
		// The request is asynchronous, so its callback runs after the rest of this method has
		// assigned the views. Until it answers, both buttons keep their layout visibility.
		isCollect(orcode);
		notwork = findViewById(R.id.not_work);
		collectRl = findViewById(R.id.collectRl);
		btn_notwork = (Button)findViewById(R.id.btn_reload);
	}
	
	public void is_not_work(){
		// With no network, the not_work panel replaces the detail scroll view. onStart and the
		// reload button both call this, so the screen is re-checked each time it becomes visible.
		if (!(WorkUtil.isNetworkAvailable(this))) {
			notwork.setVisibility(View.VISIBLE);
			orderFrameLl.setVisibility(View.GONE);
		}else{
			orderFrameLl.setVisibility(View.VISIBLE);
			notwork.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();	
		is_not_work();
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		basicRb.setOnClickListener(this);
		contactRb.setOnClickListener(this);
		otherRb.setOnClickListener(this);
		collectionBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun for every click and committed after the switch. It stays empty
		// for non-tab clicks and for a tab whose fragment is already added.
		transaction = manager.beginTransaction();
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.mTitleRightRL:
			Intent intent = new Intent(this, WaybillTrackActivity.class);
			intent.putExtra("blno", mbl);
			startActivity(intent);
			break;
		case R.id.basicRb:
			// isAdded() keeps a tapped tab that is already showing from being replaced with
			// itself.
			if (!basicInfoFragment.isAdded()) {
				transaction.replace(R.id.orderFrameLl, basicInfoFragment);
			}
			break;
		case R.id.contactRb:
			if (!contactInfoFragment.isAdded()) {
				transaction.replace(R.id.orderFrameLl, contactInfoFragment);
			}
			break;
		case R.id.otherRb:
			if (!otherInfoFragment.isAdded()) {
				transaction.replace(R.id.orderFrameLl, otherInfoFragment);
			}
			break;
		case R.id.collectionBtn:
			// Connectivity is checked before sending, so an offline tap shows a toast and sends no
			// request.
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			}else{
				Collect(orcode);
			}
			break;
		case R.id.cancelBtn:
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			}else{
				un_Collect(orcode);
			}
			break;
		case R.id.btn_reload:
			// Reload re-evaluates connectivity and asks the server again for the follow state.
			is_not_work();
			isCollect(orcode);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	public void isCollect(String code) {
		// The user id and order code go into the query string without URL encoding.
		String url = "http://app.freight-service.example:9001/app/saleorder/iscollected?uid="
				+ RongApp.selfId + "&orderCode=" + code;
		HttpUtilsTool
				.getInstance()
				.getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					// Failure is silent, and the buttons keep whatever visibility they had.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {
								JSONObject jsonObject1 = jsonObject
										.getJSONObject("data");
								// Only the exact string "true" shows the unfollow button; any
								// other value shows the follow button. A non-zero status changes
								// neither button.
								if (jsonObject1.getString("iscollected")
										.equals("true")) {
									collectionBtn.setVisibility(View.GONE);
									cancelBtn.setVisibility(View.VISIBLE);
								} else {
									collectionBtn.setVisibility(View.VISIBLE);
									cancelBtn.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	public void Collect(String code) {
		String url = "http://app.freight-service.example:9001/app/saleorder/collect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("orderCode", code);

		HttpUtilsTool
				.getInstance()
				.getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
						ToastUtils.toast("请检查网络是否连接。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {
								ToastUtils.toast("已关注");
								collectionBtn.setVisibility(View.GONE);
								cancelBtn.setVisibility(View.VISIBLE);
								// After the follow state changes, the HttpUtilsTool cache is
								// cleared; isCollect reads through the same caching client from
								// getHttpUtilsHasCache().
								HttpUtilsTool.clearCache();
							} else if ("200309".equals(status)) {
								ToastUtils.toast("该信息已被关注 ");
								collectionBtn.setVisibility(View.GONE);
								cancelBtn.setVisibility(View.VISIBLE);
								HttpUtilsTool.clearCache();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void un_Collect(String code) {
		String url = "http://app.freight-service.example:9001/app/saleorder/uncollect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("orderCode", code);

		HttpUtilsTool
				.getInstance()
				.getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
						ToastUtils.toast("请检查网络是否连接。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status");
							// Only status "0" switches back to the follow button. Unlike Collect,
							// no second status is handled, and failure to parse is only logged.
							if ("0".equals(status)) {
								ToastUtils.toast("已取消关注");
								collectionBtn.setVisibility(View.VISIBLE);
								cancelBtn.setVisibility(View.GONE);
								HttpUtilsTool.clearCache();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
