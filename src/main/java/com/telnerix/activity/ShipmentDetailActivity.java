/*
 * Shows the detail page for one shipping schedule, whose id arrives as the "id" intent extra, and
 * lets a logged-in user share it or add it to or remove it from favorites. onCreate looks up the
 * views and checks connectivity. When online, it fetches the schedule with a GET and copies its
 * fields into labelled rows; when offline, it shows a reload panel whose button reruns the same
 * setup. Each onStart asks the server whether the schedule is already a favorite and shows one of
 * the collect and cancel buttons. Collect and cancel POST the user id and schedule id, swap the
 * buttons on success and then clear the HTTP cache.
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
import com.telnerix.entities.Shipment;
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

public class ShipmentDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private SlidingMenu slideMenu;

	private RelativeLayout mTitleLeftRL;
	private RelativeLayout mTitleRightRL;

	private TextView titleTv;
	private ImageView mTitleRightImage;

	private Button btn_notwork;
	private View notwork;
	private ScrollView scrollview;

	/**
	 * portInfoView, basicInfoView and dateInfoView are group headers that get only an icon and a
	 * title; every other row gets a label and a value once the detail request succeeds.
	 */
	private EntrustDetailView portInfoView;
	private EntrustDetailView departureView;// 起运港
	private EntrustDetailView uploadView;// 装货港
	private EntrustDetailView destinationView;// 目的港
	private EntrustDetailView downloadView;// 卸货港
	private EntrustDetailView entreportView;// 中转港
	private EntrustDetailView basicInfoView;
	private EntrustDetailView companyView;// 船公司
	private EntrustDetailView stopPortView;// 停靠码头
	private EntrustDetailView freightRangeView;// 航程
	private EntrustDetailView freightLineView;// 航线
	private EntrustDetailView freightNameView;// 船名
	private EntrustDetailView freightNumView;// 航次
	private EntrustDetailView freightDateView;// 班期
	private EntrustDetailView boxCountView;// 箱量
	private EntrustDetailView dateInfoView;
	private EntrustDetailView cutOffDateView;
	private EntrustDetailView estimateDepartureView;
	private EntrustDetailView estimateDestinationView;
	private ImageView isDirectIv;

	/**
	 * Schedule id sent as shippingPeriodId in every request and appended to the share link; if the
	 * extra is missing it is null and is concatenated into URLs as the text "null".
	 */
	private String id;
	private Button collectionBtn;// 收藏
	private Button cancelBtn;// 取消收藏
	/**
	 * Last parsed detail response; assigned only in initShipment's success callback and read only
	 * there.
	 */
	private Shipment shipment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipment_deitail);

		// Must run before setOnClickListener, which dereferences the views found here.
		initializeView();
		setOnClickListener();
	}

	/**
	 * 初始化View
	 */
	private void initializeView() {
		// scrollview
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		// slide
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
		// title左侧
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		// title中间
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("船期详情");
		// title右侧 分享
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_share);
		// id
		id = getIntent().getStringExtra("id");
		// 港口信息
		portInfoView = (EntrustDetailView) findViewById(R.id.portInfoView);
		departureView = (EntrustDetailView) findViewById(R.id.departureView);
		uploadView = (EntrustDetailView) findViewById(R.id.uploadView);
		destinationView = (EntrustDetailView) findViewById(R.id.destinationView);
		downloadView = (EntrustDetailView) findViewById(R.id.downloadView);
		isDirectIv = (ImageView) findViewById(R.id.isDirectIv);
		entreportView = (EntrustDetailView) findViewById(R.id.entreportView);

		basicInfoView = (EntrustDetailView) findViewById(R.id.basicInfoView);
		companyView = (EntrustDetailView) findViewById(R.id.companyView);
		stopPortView = (EntrustDetailView) findViewById(R.id.stopPortView);
		freightRangeView = (EntrustDetailView) findViewById(R.id.freightRangeView);
		freightLineView = (EntrustDetailView) findViewById(R.id.freightLineView);
		freightNameView = (EntrustDetailView) findViewById(R.id.freightNameView);
		freightNumView = (EntrustDetailView) findViewById(R.id.freightNumView);
		freightDateView = (EntrustDetailView) findViewById(R.id.freightDateView);
		boxCountView = (EntrustDetailView) findViewById(R.id.boxCountView);
		dateInfoView = (EntrustDetailView) findViewById(R.id.dateInfoView);
		cutOffDateView = (EntrustDetailView) findViewById(R.id.cutOffDateView);
		estimateDepartureView = (EntrustDetailView) findViewById(R.id.estimateDepartureView);
		estimateDestinationView = (EntrustDetailView) findViewById(R.id.estimateDestinationView);

		// Headers take an icon, a title and an empty value, unlike the data rows filled later.
		portInfoView.initializeData(R.drawable.company_of_transport_select,
				"港口信息", "");
		basicInfoView.initializeData(R.drawable.iv_basic_info, "基本信息", "");
		dateInfoView.initializeData(R.drawable.iv_select_date, "日期信息", "");

		// 收藏
		collectionBtn = (Button) findViewById(R.id.collectionBtn);
		// 取消收藏
		cancelBtn = (Button) findViewById(R.id.cancelBtn);

		// 网络状况
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);

		// Runs last, after every view that the asynchronous callbacks write into has been
		// assigned.
		is_not_work();
	}

	/**
	 * 网络状态
	 */
	public void is_not_work() {
		// Connectivity is checked only here; a connection lost later shows up through the
		// request's onFailure instead.
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);

			// The fetch starts only on the online branch; offline, the panel stays until
			// btn_reload is pressed.
			initShipment(id);// 获取船期数据
		}
	}

	/**
	 * Opens or closes the sliding menu; nothing in this class calls it.
	 */
	public void toggle(View v) {
		slideMenu.toggle();
	}

	@Override
	protected void onStart() {
		// Runs on every onStart, including when the user comes back from a LoginActivity opened by
		// this screen, so the buttons match the favorite state for the current RongApp.selfId.
		isCollected(id);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forces a fresh layout pass of the sliding menu each time the screen resumes.
		slideMenu.requestLayout();
	}

	/** 点击事件 */
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(ShipmentDetailActivity.this);
		mTitleRightRL.setOnClickListener(this);

		collectionBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左侧图片
		case R.id.mTitleLeftRL:
			finish();
			break;
		// 分享
		case R.id.mTitleRightRL:
			// Without login this opens LoginActivity instead; the share does not continue
			// afterwards, so the user must tap again.
			if (RongApp.isLogin) {
				Share.getInstance(this, "海运宝", "你竟然没有用海运宝国际物流平台？！有货运全球就上“海运宝”。快来使用查看最新最快的国际物流信息吧～",
						"http://wap.freightportal.example/html/boat/boatdetail.html?shippingPeriodId="
								+ id).share(this).open(this, false);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}

			break;
		// 收藏
		case R.id.collectionBtn:
			// Connectivity is checked before login, so an offline user sees only the toast even
			// when logged out.
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				if (RongApp.isLogin) {
					collect(id);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		case R.id.cancelBtn:
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				if (RongApp.isLogin) {
					uncollect(id);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		case R.id.btn_reload:
			// Reruns the whole setup: views are looked up again in the same inflated layout, so
			// they are the same objects and the listeners set in onCreate still apply. The id is
			// re-read and the network check repeats, fetching the detail if now online;
			// isCollected is not rerun.
			initializeView();
			break;
		}
	}

	/**
	 * 获取船期数据
	 * 
	 * @param id
	 *            船期id
	 */
	private void initShipment(String id) {
		// The id is appended unencoded to the query string.
		String url = "http://app.freightportal.example:9001/app/shippingperiod/detail?shippingPeriodId=" + id;
		// Sent through the caching HttpUtils instance, so a repeated GET of the same URL may be
		// answered from cache.
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport failure hides the content and shows the reload panel, just
						// as starting offline does.
						notwork.setVisibility(View.VISIBLE);
						scrollview.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// "data" is taken as a string and handed to Gson, which maps the
							// server's data object onto Shipment by field name.
							String data = json.getString("data");
							Gson gson = new Gson();
							shipment = gson.fromJson(data, Shipment.class);
							// 港口信息
							departureView.initializeData("起运港:",
									shipment.getStartPortName());
							uploadView.initializeData("装货港:",
									shipment.getStartPortName());
							destinationView.initializeData("目的港:",
									shipment.getEndPortName());
							downloadView.initializeData("卸货港:",
									shipment.getEndPortName());
							// Compared as a string: only the exact value "false" shows the direct
							// icon; "true", null or any other text shows the transit icon.
							if ("false".equals(shipment.getIsTransit())) {
								isDirectIv.setImageResource(R.drawable.iv_is_direct);
							} else {
								isDirectIv
										.setImageResource(R.drawable.iv_is_not_direct);
							}

							entreportView.initializeData("中转港:",
									shipment.getTransitHubPort());
							// 基本信息
							companyView.initializeData("船公司:",
									shipment.getCarrierCode());
							stopPortView.initializeData("停靠码头:",
									shipment.getStopDock());
							// The day count gets a "D" suffix, e.g. 25 becomes "25D".
							freightRangeView.initializeData("航程:",
									shipment.getDays() + "D");
							freightLineView.initializeData("航线:",
									shipment.getVoyageLine());
							freightNameView.initializeData("船名:",
									shipment.getVesselName());
							freightNumView.initializeData("航次:",
									shipment.getVoyage());
							freightDateView.initializeData("班期:",
									shipment.getCutoffAndEtd());
							boxCountView.initializeData("箱量:",
									shipment.getContainerCount());
							// 日期信息
							cutOffDateView.initializeData("截关日期:",
									shipment.getCutoffDate());
							estimateDepartureView.initializeData("预计开航日:",
									shipment.getEtd());
							estimateDestinationView.initializeData("预计到港日:",
									shipment.getEta());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 判断该船期是否收藏
	 */
	private void isCollected(String id) {
		// Uses RongApp.selfId as it currently is, whether or not the user is logged in.
		String url = "http://app.freightportal.example:9001/app/shippingperiod/iscollected?uid=" + RongApp.selfId
				+ "&shippingPeriodId=" + id;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					// Failure is ignored; the buttons keep the visibility they already had.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data;
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// Expects data to be an object with an "iscollected" string. Only
							// "true" shows the cancel button, and any other value shows collect; a
							// missing key throws JSONException, which is caught and leaves the
							// buttons unchanged.
							data = json.getJSONObject("data").getString(
									"iscollected");
							if ("true".equals(data)) {
								cancelBtn.setVisibility(View.VISIBLE);
								collectionBtn.setVisibility(View.GONE);
							} else {
								cancelBtn.setVisibility(View.GONE);
								collectionBtn.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 收藏船期
	 */
	private void collect(String id) {
		String url = "http://app.freightportal.example:9001/app/shippingperiod/collect";
		RequestParams params = new RequestParams();
		// Sent as form body parameters of the POST, not in the URL.
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("shippingPeriodId", id);
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								ToastUtils.toast("收藏船期失败,请重试!");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String status;
								try {
									JSONObject json = new JSONObject(
											responseInfo.result);
									status = json.getString("status");
									// Status "200309" swaps the buttons the same way as "0" but
									// shows a different toast and skips the cache clear; any other
									// status leaves the buttons as they were, with no message.
									if ("200309".equals(status)) {
										ToastUtils.toast("该信息已被收藏");
										collectionBtn.setVisibility(View.GONE);
										cancelBtn.setVisibility(View.VISIBLE);
									} else if ("0".equals(status)) {
										ToastUtils.toast("收藏成功");
										collectionBtn.setVisibility(View.GONE);
										cancelBtn.setVisibility(View.VISIBLE);
										// Clears the HttpUtilsTool cache after the change, so a
										// later cached GET, such as the iscollected check on the
										// next onStart, is not answered with the old state.
										HttpUtilsTool.clearCache();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * 取消收藏船期
	 */
	private void uncollect(String id) {
		String url = "http://app.freightportal.example:9001/app/shippingperiod/uncollect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("shippingPeriodId", id);
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// The failure toast is the only reaction; the buttons stay as they
								// were.
								ToastUtils.toast("取消收藏船期失败,请重试!");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String status;
								try {
									JSONObject json = new JSONObject(
											responseInfo.result);
									status = json.getString("status");
									// Only status "0" changes anything; any other status leaves
									// both buttons untouched and shows nothing.
									if ("0".equals(status)) {
										ToastUtils.toast("取消收藏成功");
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
