/*
 * Shows one freight agent's details, fetched by the code passed in the starting Intent, and lets a
 * logged-in user collect or uncollect that agent or share the app. initializeView binds the views,
 * reads the code and calls is_not_work, which shows the offline view or starts the detail request;
 * onStart separately asks the server whether the agent is already collected. Every request runs
 * asynchronously through HttpUtilsTool, and its callback writes straight into the bound views. The
 * collect and cancel buttons are kept mutually exclusive: every response that changes the
 * collected state shows one and hides the other.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.FreightAgent;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.Share;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.EntrustDetailView;
import com.telnerix.widget.SlidingMenu;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货代详情
 */
public class FreightAgentDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The scroll view and the notwork view are always toggled as a pair, so the screen shows
	 * either the details or the offline view.
	 */
	private ScrollView scrollview;
	private SlidingMenu slideMenu;

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private RelativeLayout mTitleRightRL;
	private ImageView mTitleRightImage;

	private EntrustDetailView basicInfoView;
	private EntrustDetailView agentCodeView;
	private EntrustDetailView agentNameCNView;
	private EntrustDetailView agentNameENView;
	private TextView companyDescriptionTv;

	private EntrustDetailView contactInfoView;
	private EntrustDetailView contactView;
	private EntrustDetailView mobileView;
	private EntrustDetailView companyQQView;
	private EntrustDetailView companyFaxView;
	private EntrustDetailView companyWebView;
	private EntrustDetailView companyAddressView;

	private EntrustDetailView otherInfoView;
	private EntrustDetailView ragnantFreightView;
	private EntrustDetailView servicetView;
	private TextView remarkTv;

	private Button collectionBtn;
	private Button cancelBtn;

	/**
	 * Taken from the Intent extra "code" and sent with all four requests; if the extra is absent
	 * it is null and goes into the query strings as the text null.
	 */
	private String code;

	private View notwork;
	private Button btn_notwork;

	/**
	 * Stays null until a detail response with status "0" has been parsed.
	 */
	private FreightAgent company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freight_agent_detail);
		// Must run before setOnClickListener, because that method uses the view fields assigned
		// here.
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);

		collectionBtn = (Button) findViewById(R.id.collectionBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);

		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("货代详情");
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_share);

		basicInfoView = (EntrustDetailView) findViewById(R.id.basicInfoView);
		agentCodeView = (EntrustDetailView) findViewById(R.id.agentCodeView);
		agentNameCNView = (EntrustDetailView) findViewById(R.id.agentNameCNView);
		agentNameENView = (EntrustDetailView) findViewById(R.id.agentNameENView);
		companyDescriptionTv = (TextView) findViewById(R.id.companyDescriptionTv);

		contactInfoView = (EntrustDetailView) findViewById(R.id.contactInfoView);
		contactView = (EntrustDetailView) findViewById(R.id.contactView);
		mobileView = (EntrustDetailView) findViewById(R.id.mobileView);
		companyQQView = (EntrustDetailView) findViewById(R.id.companyQQView);
		companyFaxView = (EntrustDetailView) findViewById(R.id.companyFaxView);
		companyWebView = (EntrustDetailView) findViewById(R.id.companyWebView);
		companyAddressView = (EntrustDetailView) findViewById(R.id.companyAddressView);

		otherInfoView = (EntrustDetailView) findViewById(R.id.otherInfoView);
		ragnantFreightView = (EntrustDetailView) findViewById(R.id.ragnantFreightView);
		servicetView = (EntrustDetailView) findViewById(R.id.servicetView);
		remarkTv = (TextView) findViewById(R.id.remarkTv);

		// Section headers are given an icon, a title and an empty value, unlike the row views,
		// which get a label and a value once the detail arrives.
		basicInfoView.initializeData(R.drawable.iv_entrust_sender, "货代信息",
				"");
		contactInfoView.initializeData(R.drawable.deliver_goods_05, "联系信息",
				"");
		otherInfoView.initializeData(R.drawable.iv_basic_info, "其他信息", "");
		code = getIntent().getStringExtra("code");
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		// Runs on every call, so the reload button also re-checks the network and refetches the
		// detail.
		is_not_work();
	}

	/**
	 * Checks connectivity only once; if the network comes back later, the user has to tap reload.
	 */
	public void is_not_work() {
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);

		} else {
			scrollview.setVisibility(View.VISIBLE);
			notwork.setVisibility(View.GONE);
			getDetail(code);
		}
	}

	/**
	 * Takes a View so it fits the click-handler signature; it only toggles the sliding menu.
	 */
	public void toggle(View v) {
		slideMenu.toggle();
	}

	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, so returning from LoginActivity re-queries
		// the collected state with the current RongApp.selfId.
		isCollect(code);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		slideMenu.requestLayout();
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		collectionBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.mTitleRightRL:

			// Logged-out users are sent to LoginActivity with request code 10, and
			// onActivityResult then opens the same share once login returns RESULT_OK.
			if (RongApp.isLogin) {
				Share.getInstance(
						FreightAgentDetailActivity.this,
						"运达宝",
						"你竟然没有用运达宝国际物流平台？！有货运全球就上“运达宝”。快来使用查看最新最快的国际物流信息吧～",
						"http://wap.freightapp.example/html/share/share.html").share(
						FreightAgentDetailActivity.this).open(
						FreightAgentDetailActivity.this, false);
			} else {
				Intent intent = new Intent(FreightAgentDetailActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.collectionBtn:
			// Offline is checked before login. Login here is started without a result, so after
			// logging in the user must tap collect again.
			if (!WorkUtil.isNetworkAvailable(FreightAgentDetailActivity.this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				if (RongApp.isLogin) {
					Collect(code);
				} else {
					startActivity(new Intent(FreightAgentDetailActivity.this,
							LoginActivity.class));
				}
			}
			break;
		case R.id.cancelBtn:
			if (!WorkUtil.isNetworkAvailable(FreightAgentDetailActivity.this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				if (RongApp.isLogin) {
					un_Collect(code);
				} else {
					startActivity(new Intent(FreightAgentDetailActivity.this,
							LoginActivity.class));
				}
			}
			break;
		case R.id.btn_reload:
			// Re-finds the same views, so the listeners set in onCreate stay attached, then
			// re-reads the code and re-runs is_not_work.
			initializeView();
			break;
		default:
			break;
		}
	}

	/******************************************************************************
	 * 判断是否收藏
	 * 
	 ******************************************************************************/
	public void isCollect(String code) {
		// The uid and code are concatenated without URL encoding, so characters such as & in the
		// code would split the query.
		String url = "http://app.freightapp.example:9001/app/directorshipagent/iscollected?uid="
				+ RongApp.selfId + "&code=" + code;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							// Only status "0" touches the buttons. iscollected must be the exact
							// string "true"; any other value shows the collect button, and a
							// missing data object throws and is caught below.
							if ("0".equals(status)) {
								if (jsonObject.getJSONObject("data")
										.getString("iscollected")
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

					// A failed request leaves both buttons in whatever visibility the layout or an
					// earlier reply gave them.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/******************************************************************************
	 * 收藏
	 * 
	 ******************************************************************************/
	public void Collect(String code) {
		String url = "http://app.freightapp.example:9001/app/directorshipagent/collect";

		// Unlike the GET requests, uid and code travel as POST body parameters here.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("code", code);

		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {
								ToastUtils.toast("已成功收藏");
								collectionBtn.setVisibility(View.GONE);
								cancelBtn.setVisibility(View.VISIBLE);
								// Clears HttpUtilsTool's shared cache whenever the collected state
								// changes.
								HttpUtilsTool.clearCache();
							} else {
								// Status 200309 is handled like success: the agent counts as
								// already collected, so the cancel button is shown. Any other
								// nonzero status changes nothing and shows no message.
								if ("200309".equals(status)) {
									ToastUtils.toast("该信息已被收藏 ");
									collectionBtn.setVisibility(View.GONE);
									cancelBtn.setVisibility(View.VISIBLE);
									HttpUtilsTool.clearCache();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.toast("收藏失败，请稍后重试");
					}
				});
	}

	/******************************************************************************
	 * 取消收藏
	 * 
	 ******************************************************************************/
	public void un_Collect(String code) {
		String url = "http://app.freightapp.example:9001/app/directorshipagent/uncollect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("code", code);

		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							// Only status "0" flips the buttons back; any other status is ignored
							// silently.
							if ("0".equals(status)) {
								ToastUtils.toast("已取消收藏");
								collectionBtn.setVisibility(View.VISIBLE);
								cancelBtn.setVisibility(View.GONE);
								HttpUtilsTool.clearCache();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.toast("取消收藏失败，请稍后重试");
					}
				});
	}

	private void getDetail(String code) {
		String url = "http://app.freightapp.example:9001/app/directorshipagent/detail?code="
				+ code;

		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure swaps in the offline view, whose reload button
						// restarts the whole load through initializeView.
						notwork.setVisibility(View.VISIBLE);
						scrollview.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							// Rows are filled only for status "0"; any other status leaves the
							// scroll view visible with its empty rows.
							if ("0".equals(status)) {
								company = new Gson().fromJson(
										jsonObject.getString("data"),
										FreightAgent.class);

								// Each row gets a label and a value read from the parsed
								// FreightAgent, in the same section order as the layout: basic
								// info, contact info, then other info.
								agentCodeView.initializeData("货代代码:",
										company.getCode());
								agentNameCNView.initializeData("货代中文名称:",
										company.getName());
								agentNameENView.initializeData("货代英文名称:",
										company.getNameOfEnglish());
								companyDescriptionTv.setText(company
										.getCompanyDesc());
								contactView.initializeData("联系人:",
										company.getContactName());
								mobileView.initializeData("联系电话:",
										company.getContactTel());
								companyQQView
										.initializeData("企业QQ:", company.getQq());
								companyFaxView.initializeData("传真:",
										company.getFax());
								companyWebView.initializeData("网址:",
										company.getWebsite());
								companyAddressView.initializeData("公司地址:",
										company.getCompanyAddr());
								ragnantFreightView.initializeData("优势航线:",
										company.getLineSupremacy());
								servicetView.initializeData("提供服务:",
										company.getServices());
								remarkTv.setText(company.getDescription());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply, such as a missing status or data field, is
							// treated like a network failure and shows the offline view.
							notwork.setVisibility(View.VISIBLE);
							scrollview.setVisibility(View.GONE);
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes are checked: only a RESULT_OK returned to request 10 (the login started from
		// the share button) opens the share, so a cancelled login does nothing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 10:
				Share.getInstance(
						FreightAgentDetailActivity.this,
						"运达宝",
						"你竟然没有用运达宝国际物流平台？！有货运全球就上“运达宝”。快来使用查看最新最快的国际物流信息吧～",
						"http://wap.freightapp.example/html/share/share.html").share(
						FreightAgentDetailActivity.this).open(
						FreightAgentDetailActivity.this, false);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
