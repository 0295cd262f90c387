/*
 * Shows the details of one freight owner, identified by the "code" extra of the launching intent.
 * onCreate binds the views and then checks the network. If it is up, getDetail fetches the record,
 * parses it with Gson into a FreightOwner and fills the labelled rows; if not, a reload panel
 * replaces the scroll view. onStart asks the server whether the current user has collected this
 * owner and shows either the collect or the cancel button. The collect and uncollect POSTs flip
 * the same button pair and clear the shared HttpUtilsTool cache. Sharing requires login and
 * otherwise goes through LoginActivity with request code 10, finishing in onActivityResult.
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
import com.telnerix.entities.FreightOwner;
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
 * Each server response is a JSON object whose "status" field is compared as a string, and "0" is
 * the only value treated as success everywhere.
 */
public class FreightOwnerDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mTitleLeftRL;
	private ImageView mTitleRightImage;
	private TextView titleTv;
	/**
	 * Sent with all four requests; if the extra is absent this is null, and string concatenation
	 * puts the text "null" into the GET URLs.
	 */
	private String code;
	/**
	 * The three section headers (basicInfoView, contactInfoView, otherInfoView) get an icon and
	 * title, while every other row gets a label and a value from the parsed owner.
	 */
	private EntrustDetailView provinceView, cityView, districtView, basicInfoView,
			agentCodeView, agentNameCNView, agentNameENView, corporationView,
			mainCustomerView, turnoverView, contactInfoView, contactView,
			mobileView, phoneView, ownerFaxView, ownerWebView, ownerPostCodeView,
			ownerAddressView, otherInfoView, mainIndustryView, ownerTypeView,
			registeredCapitalView, employeeCountView;
	private TextView remarkTv;
	/**
	 * Assigned only in getDetail's success callback, so it stays null until a detail response with
	 * status "0" arrives.
	 */
	private FreightOwner owner;
	private RelativeLayout mTitleRightRL;
	/**
	 * collectionBtn and cancelBtn are kept as an either-or pair, with exactly one visible after
	 * any status response that is handled.
	 */
	private Button collectionBtn, cancelBtn, btn_notwork;
	/**
	 * Shown in place of scrollview whenever the device is offline or the detail request fails.
	 */
	private View notwork;
	private SlidingMenu slideMenu;
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freight_owner_detail);
		// Must run before setOnClickListener, which attaches listeners to the fields this call
		// assigns.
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
		titleTv.setText("货主详情");
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_share);

		// Read before is_not_work runs below, because that method passes code straight to
		// getDetail.
		code = getIntent().getStringExtra("code");

		basicInfoView = (EntrustDetailView) findViewById(R.id.basicInfoView);
		agentCodeView = (EntrustDetailView) findViewById(R.id.agentCodeView);
		agentNameCNView = (EntrustDetailView) findViewById(R.id.agentNameCNView);
		agentNameENView = (EntrustDetailView) findViewById(R.id.agentNameENView);
		corporationView = (EntrustDetailView) findViewById(R.id.corporationView);
		contactInfoView = (EntrustDetailView) findViewById(R.id.contactInfoView);
		contactView = (EntrustDetailView) findViewById(R.id.contactView);
		mobileView = (EntrustDetailView) findViewById(R.id.mobileView);
		phoneView = (EntrustDetailView) findViewById(R.id.phoneView);
		ownerFaxView = (EntrustDetailView) findViewById(R.id.ownerFaxView);
		ownerWebView = (EntrustDetailView) findViewById(R.id.ownerWebView);
		ownerPostCodeView = (EntrustDetailView) findViewById(R.id.ownerPostCodeView);
		ownerAddressView = (EntrustDetailView) findViewById(R.id.ownerAddressView);
		otherInfoView = (EntrustDetailView) findViewById(R.id.otherInfoView);
		mainIndustryView = (EntrustDetailView) findViewById(R.id.mainIndustryView);
		ownerTypeView = (EntrustDetailView) findViewById(R.id.ownerTypeView);
		registeredCapitalView = (EntrustDetailView) findViewById(R.id.registeredCapitalView);
		employeeCountView = (EntrustDetailView) findViewById(R.id.employeeCountView);
		mainCustomerView = (EntrustDetailView) findViewById(R.id.mainCustomerView);
		turnoverView = (EntrustDetailView) findViewById(R.id.turnoverView);
		provinceView = (EntrustDetailView) findViewById(R.id.provinceView);
		cityView = (EntrustDetailView) findViewById(R.id.cityView);
		districtView = (EntrustDetailView) findViewById(R.id.districtView);

		remarkTv = (TextView) findViewById(R.id.remarkTv);

		// Headers use the three-argument form with an empty value string, unlike the
		// label-and-value rows filled in getDetail.
		basicInfoView.initializeData(R.drawable.iv_entrust_sender, "货主信息", "");
		contactInfoView.initializeData(R.drawable.deliver_goods_05, "联系信息", "");
		otherInfoView.initializeData(R.drawable.iv_basic_info, "其他信息", "");
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		// Runs last, after every row view is bound, because the detail callback writes into those
		// fields.
		is_not_work();
	}

	// 判断是否有网络
	public void is_not_work() {
		// While offline no request is made; the user must tap the reload button to try again.
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);
			getDetail(code);
		}
	}

	@Override
	protected void onStart() {
		// 判断收藏状态
		isCollect(code);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		slideMenu.requestLayout();
	}

	private void setOnClickListener() {
		this.mTitleLeftRL.setOnClickListener(this);
		this.mTitleRightRL.setOnClickListener(this);
		collectionBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			this.finish();
			break;
		case R.id.mTitleRightRL:
			// Reads a static login flag shared across the app.
			if (RongApp.isLogin) {
				Share.getInstance(
						this,
						"速运宝",
						"你竟然没有用速运宝物流平台？！有货运全球就上“速运宝”。快来使用查看最新最快的国际物流信息吧～",
						"http://wap.freight-platform.example/html/share/share.html")
						.share(this).open(this, false);
			} else {
				Intent intent = new Intent(FreightOwnerDetailActivity.this,
						LoginActivity.class);
				// Request code 10 is matched in onActivityResult, which opens the share panel once
				// login returns RESULT_OK.
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.collectionBtn:
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				if (RongApp.isLogin) {
					Collect(code);
				} else {
					// Login is started without a result code, so the collect is not retried
					// automatically; when the activity becomes visible again, onStart re-queries
					// the status and the user taps again.
					startActivity(new Intent(FreightOwnerDetailActivity.this,
							LoginActivity.class));
				}
			}
			break;
		case R.id.cancelBtn:
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				if (RongApp.isLogin) {
					un_Collect(code);
				} else {
					startActivity(new Intent(FreightOwnerDetailActivity.this,
							LoginActivity.class));
				}
			}
			break;
		case R.id.btn_reload:
			// Re-runs the whole setup: views are looked up again, code is re-read and the network
			// check repeats, fetching the detail if online. Listeners stay attached because
			// findViewById returns the same view objects from the existing content view.
			initializeView();
			break;
		default:
			break;
		}
	}

	// 判断收藏状态
	public void isCollect(String code) {
		String url = "http://app.freight-platform.example:9001/app/directorshipper/iscollected" + "?uid="
				+ RongApp.selfId + "&code=" + code;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String status = jsonObject.getString("status");
							// A non-zero status, or a failure (ignored below), leaves the buttons
							// as they were last set.
							if ("0".equals(status)) {
								// The value is compared as the string "true". A missing "data" or
								// "iscollected" key throws a JSONException, which is caught below.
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

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	// 菜单栏开关
	public void toggle(View v) {
		// Takes a View so it fits the click-handler signature; it opens or closes the sliding
		// menu.
		slideMenu.toggle();
	}

	// 收藏
	public void Collect(String code) {
		String url = "http://app.freight-platform.example:9001/app/directorshipper/collect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("code", code);
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String status = jsonObject.getString("status");
							// On success the buttons swap to show only cancel.
							if ("0".equals(status)) {
								ToastUtils.toast("已成功收藏");
								collectionBtn.setVisibility(View.GONE);
								cancelBtn.setVisibility(View.VISIBLE);
								// Clears the cache of the HttpUtils instance the status query also
								// uses; the inline comment calls this refreshing the collect
								// cache.
								HttpUtilsTool.clearCache(); // 刷新收藏缓存
							} else if ("200309".equals(status)) {
								ToastUtils.toast("该信息已被收藏 ");
								collectionBtn.setVisibility(View.GONE);
								cancelBtn.setVisibility(View.VISIBLE);
								HttpUtilsTool.clearCache(); // 刷新收藏缓存
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a transport failure only the toast appears, and button visibility is
						// unchanged.
						ToastUtils.toast("收藏失败，请稍后重试。");
					}
				});

	}

	// 取消收藏
	public void un_Collect(String code) {
		String url = "http://app.freight-platform.example:9001/app/directorshipper/uncollect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("code", code);
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String status = jsonObject.getString("status");
							// Only status "0" is handled here; any other status changes nothing
							// and shows no message.
							if ("0".equals(status)) {
								ToastUtils.toast("已取消收藏");
								collectionBtn.setVisibility(View.VISIBLE);
								cancelBtn.setVisibility(View.GONE);
								HttpUtilsTool.clearCache(); // 刷新收藏缓存
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.toast("取消收藏失败，请稍后重试。");
					}
				});
	}

	// 获取货主详情
	private void getDetail(String code) {
		// Fetched through the caching HttpUtils instance, as are the other three requests.
		String url = "http://app.freight-platform.example:9001/app/directorshipper/detail" + "?code=" + code;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {
								// The "data" value is taken as a string and mapped by Gson onto
								// FreightOwner's fields.
								owner = new Gson().fromJson(
										jsonObject.getString("data"),
										FreightOwner.class);

								// Each row gets a label and the matching getter's value.
								agentCodeView.initializeData("公司代码:",
										owner.getCode());
								agentNameCNView.initializeData("公司中文名称:",
										owner.getName());
								agentNameENView.initializeData("公司英文名称:",
										owner.getNameOfEnglish());
								corporationView.initializeData("企业法人:",
										owner.getLegalPerson());
								contactView.initializeData("联系人:",
										owner.getContactName());
								mobileView.initializeData("移动电话:",
										owner.getContactMobile());
								phoneView.initializeData("联系电话:",
										owner.getContactTel());
								ownerFaxView.initializeData("传真:",
										owner.getFax());
								ownerWebView.initializeData("网址:",
										owner.getWebsite());
								ownerPostCodeView.initializeData("邮编:",
										owner.getPostcode());
								ownerAddressView.initializeData("公司地址:",
										owner.getCompanyAddr());

								mainIndustryView.initializeData("主营行业:",
										owner.getMainBusiness());
								ownerTypeView.initializeData("企业类型:",
										owner.getCompanyType());
								registeredCapitalView.initializeData("注册资本:",
										owner.getCorporateCapital());
								employeeCountView.initializeData("员工人数:",
										owner.getEmployeeCount());
								mainCustomerView.initializeData("企业主要客户:",
										owner.getMajorCustomer());
								turnoverView.initializeData("企业年营业额:",
										owner.getAnnualTurnover());
								provinceView.initializeData("省份:",
										owner.getCompanyProvince());
								cityView.initializeData("城市:",
										owner.getCompanyCity());
								districtView.initializeData("区县:",
										owner.getCompanyDistrict());
								// The company description goes into a plain TextView instead of an
								// EntrustDetailView row.
								remarkTv.setText(owner.getCompanyDesc());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The same swap as the offline case, so the reload button is the way to
						// retry.
						notwork.setVisibility(View.VISIBLE);
						scrollview.setVisibility(View.GONE);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login (any result other than RESULT_OK) does nothing, so the share panel
		// opens only after a successful login.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				// Same share call as the logged-in branch of onClick, run once login returns.
				Share.getInstance(
						this,
						"速运宝",
						"你竟然没有用速运宝物流平台？！有货运全球就上“速运宝”。快来使用查看最新最快的国际物流信息吧～",
						"http://wap.freight-platform.example/html/share/share.html")
						.share(this).open(this, false);
				break;
			default:
				break;
			}

		}
	}

}
