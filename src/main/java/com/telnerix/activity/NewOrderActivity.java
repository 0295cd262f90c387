/*
 * Collects a new order from a form and posts it to the server's sale-order add endpoint. Departure
 * port, destination port and carrier come from list screens opened for result, and the date comes
 * from a calendar popup. These picker results only fill views; the confirm tap copies every view
 * into the String fields, and commit() reads those fields, so commit must run after onClick has
 * filled them. Request codes 0, 1 and 2 tie each picker screen back to the view that
 * onActivityResult fills.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.widget.ItemClear;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.selectdate.CalendarPopup;
import com.telnerix.widget.selectdate.CustomDate;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private View titleView;
	private ClearEditText mainNumEt;
	private ClearEditText secondNumEt;
	private ClearEditText containerNoEt;
	private LinearLayout departureLl;
	private ItemClear departureTv;
	private LinearLayout destinationLl;
	private ItemClear destinationTv;
	private LinearLayout transportCompanyLl;
	private ItemClear transportCompanyTv;
	private LinearLayout selectDateLl;
	private ItemClear selectDateTv;
	private Button orderConfirmBtn;
	private CalendarPopup calendarPopup;
	/**
	 * Snapshot of the form taken on each confirm tap. commit() overwrites mbl and hbl with their
	 * URL-encoded forms, but the next tap reads them fresh from the inputs, so they are never
	 * encoded twice.
	 */
	private String mbl;
	private String hbl;
	private String startPort;
	private String endPort;
	private String carrier;
	private String orderDate;
	private String containerNo;
	/**
	 * Created in setOnClickListener, so it exists before any request can start. It is shown in the
	 * request's onStart and dismissed on both failure and success.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_order);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		titleView = findViewById(R.id.title);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		orderConfirmBtn = (Button) findViewById(R.id.orderConfirmBtn);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("新建订单");
		departureLl = (LinearLayout) findViewById(R.id.departureLl);
		destinationLl = (LinearLayout) findViewById(R.id.destinationLl);
		transportCompanyLl = (LinearLayout) findViewById(R.id.transportCompanyLl);
		departureTv = (ItemClear) findViewById(R.id.departureTv);
		destinationTv = (ItemClear) findViewById(R.id.destinationTv);
		transportCompanyTv = (ItemClear) findViewById(R.id.transportCompanyTv);
		mainNumEt = (ClearEditText) findViewById(R.id.mainNumEt);
		secondNumEt = (ClearEditText) findViewById(R.id.secondNumEt);
		containerNoEt = (ClearEditText) findViewById(R.id.containerNoEt);
		selectDateLl = (LinearLayout) findViewById(R.id.selectDateLl);
		selectDateTv = (ItemClear) findViewById(R.id.selectDateTv);
		calendarPopup = new CalendarPopup(this, -1, -2);
		calendarPopup.setDateListener(new CalendarPopup.DateListener() {
			@Override
			public void setdate(CustomDate date) {
				// Zero-pads month and day to two digits: month 3 and day 7 give "<year>-03-07".
				// This text is what the confirm tap later reads as orderDate.
				String month;
				String day;
				if (date.month < 10) {
					month = "0" + date.month;
				} else {
					month = date.month + "";
				}
				if (date.day < 10) {
					day = "0" + date.day;
				} else {
					day = date.day + "";
				}
				selectDateTv.setText(date.year + "-" + month + "-" + day);
			}
		});
	}

	private void setOnClickListener() {
		dialog = new LoadingDialog(this);
		mTitleLeftRL.setOnClickListener(this);
		orderConfirmBtn.setOnClickListener(this);
		departureLl.setOnClickListener(this);
		destinationLl.setOnClickListener(this);
		transportCompanyLl.setOnClickListener(this);
		selectDateLl.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including each return from a picker screen, passing false to the
		// date view's yincang.
		selectDateTv.yincang(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.departureLl:
			Intent departrueIntent = new Intent(NewOrderActivity.this,
					PortListActivity.class);
			// Only the departure picker gets a "type" extra. Each picker gets its own "history"
			// value and request code, and the request code decides which view onActivityResult
			// fills.
			departrueIntent.putExtra("type", 0);
			departrueIntent.putExtra("history", 5);
			startActivityForResult(departrueIntent, 0);
			break;
		case R.id.destinationLl:
			Intent destinationIntent = new Intent(NewOrderActivity.this,
					PortListActivity.class);
			destinationIntent.putExtra("history", 6);
			startActivityForResult(destinationIntent, 1);
			break;
		case R.id.selectDateLl:
			// The popup is anchored below the departure row, not below the date row that was
			// tapped.
			calendarPopup.showAsDropDown(departureLl);
			break;
		case R.id.transportCompanyLl:
			Intent companyIntent = new Intent(NewOrderActivity.this,
					ShipCompanyListActivity.class);
			companyIntent.putExtra("history", 3);
			startActivityForResult(companyIntent, 2);
			break;
		case R.id.orderConfirmBtn:
			mbl = mainNumEt.getText().toString().trim();
			hbl = secondNumEt.getText().toString().trim();
			startPort = departureTv.getText().toString().trim();
			endPort = destinationTv.getText().toString().trim();
			carrier = transportCompanyTv.getText().toString().trim();
			// Unlike the other fields, the date is not trimmed; an empty date falls back to
			// PhoneUtil.getDay(0) below.
			orderDate = selectDateTv.getText().toString();
			containerNo = containerNoEt.getText().toString().trim();
			// Only the master number is required. Every other field may be empty and is still sent
			// as an empty body parameter.
			if (mbl == null || "".equals(mbl)) {
				ToastUtils.toast("请填写主单号");
				return;
			}
			if (orderDate == null || "".equals(orderDate)) {
				orderDate = PhoneUtil.getDay(0);
			}
			commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled picker leaves its view unchanged. On OK, the
		// returned Intent's "info" extra becomes the view text.
		if (resultCode == -1) {
			switch (requestCode) {
			case 0:
				departureTv.setText(data.getStringExtra("info"));
				break;
			case 1:
				destinationTv.setText(data.getStringExtra("info"));
				break;
			case 2:
				transportCompanyTv.setText(data.getStringExtra("info"));
				break;
			default:
				break;
			}
		}
	}

	private void commit() {
		try {
			// Only the two bill numbers are URL-encoded before becoming body fields. If encoding
			// throws, the value not yet encoded is sent raw.
			mbl = URLEncoder.encode(mbl, "utf-8");
			hbl = URLEncoder.encode(hbl, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://app.freight-service.example:9001/app/saleorder/add";
		RequestParams params = new RequestParams();
		params.addBodyParameter("mbl", mbl);
		params.addBodyParameter("hbl", hbl);
		params.addBodyParameter("containerNo", containerNo);
		params.addBodyParameter("startPort", startPort);
		params.addBodyParameter("endPort", endPort);
		params.addBodyParameter("carrier", carrier);
		params.addBodyParameter("orderDate", orderDate);
		// updateUid is always the signed-in user's id. customerUid is added only for the SHIPPER
		// role and agentCode only for SHIPPINGAGENT, so any other role sends neither.
		params.addBodyParameter("updateUid", RongApp.selfId);
		if ("SHIPPER".equals(RongApp.role)) {
			params.addBodyParameter("customerUid", RongApp.selfId);
		}
		if ("SHIPPINGAGENT".equals(RongApp.role)) {
			params.addBodyParameter("agentCode", RongApp.shippingAgentId);
		}
		HttpUtilsTool
				.getInstance()
				.getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								dialog.show();
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// Failure only hides the dialog. No message is shown, and the form
								// stays filled for another try.
								dialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								dialog.dismiss();
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									String status = jsonObject
											.getString("status");
									// Status "0" means created: the cache is cleared and the
									// orders list is opened with FLAG_ACTIVITY_CLEAR_TOP, which
									// removes activities above an existing OrdersListActivity,
									// this one included. Status "200602" shows the duplicate
									// master-number toast. Any other status, or a body that fails
									// to parse, shows the retry toast.
									if ("0".equals(status)) {
										ToastUtils.toast("创建订单成功");
										HttpUtilsTool.clearCache();
										Intent intent = new Intent(
												NewOrderActivity.this,
												OrdersListActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									} else if ("200602".equals(status)) {
										ToastUtils.toast("主单号重复");
									} else {
										ToastUtils.toast("创建订单失败,请重试");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.toast("创建订单失败,请重试");
								}
							}
						});
	}
}
