/*
 * Shows the detail screen for one freight rate, identified by the "code" Intent extra, and lets
 * the user save or unsave it, share it, call the company, or book space. On creation the views are
 * bound, and a network check either shows the offline panel or requests the detail. Each time the
 * screen becomes visible, the saved state is queried and decides which of the collect and cancel
 * buttons is visible. The detail reply is parsed with Gson into rate, which fills the labelled
 * rows and supplies tel for the call button. Server actions check connectivity and login first,
 * and send the user to LoginActivity when not logged in.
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
import com.telnerix.entities.FreightRate;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.Share;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.EntrustDetailView;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.SlidingMenu;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FreightRateDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mTitleLeftRL, mTitleRightRL;
	private TextView titleTv;
	private EntrustDetailView basicInfoView, departureView,
			destinationView, companyView, agentView, validityView,
			stopPortView, freightLineView, entreportView;
	private EntrustDetailView contactInfoView, freightCostView;
	private TextView descriptionTv, currencyTv, gp20PriceTv,company_name,customer_service_email,
			gp40PriceTv, hq40PriceTv;
	private ImageView quickConsulationIv;
	private LoadingDialog dialog;
	/**
	 * Stays null until a detail reply with status "0" is parsed, so booking is a no-op before then
	 * or after a failed fetch.
	 */
	private FreightRate rate;
	/**
	 * code comes from the Intent and goes into every request and the share link; tel is set only
	 * by a successful detail reply.
	 */
	private String code, tel;
	private SlidingMenu slideMenu;
	private Button rate_collectionBtn, rate_cancelBtn,rate_booking_space;
	private ScrollView scrollview;
	private ImageView mTitleRightImage;
	/**
	 * Panel shown in place of the scroll view when the device is offline or the detail request
	 * fails or cannot be parsed.
	 */
	private View notwork;
	private Button btn_notwork;
	/**
	 * Static handle to the live instance, set in onCreate so other classes can reach this screen.
	 */
	public static FreightRateDetailActivity freightRateDetailActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freight_rate_detail);
		initializeView();
		setOnClickListener();
		freightRateDetailActivity =this;
	}

	/**
	 * Binds every view, sets the fixed headings, reads code and ends with is_not_work. Calling it
	 * again, as the reload and share buttons do, therefore repeats the network check and the
	 * detail fetch with a fresh LoadingDialog.
	 */
	private void initializeView() {
		dialog = new LoadingDialog(FreightRateDetailActivity.this);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_share);
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
		rate_collectionBtn = (Button) findViewById(R.id.rate_collectionBtn);
		rate_cancelBtn = (Button) findViewById(R.id.rate_cancelBtn);
		rate_booking_space = (Button) findViewById(R.id.rate_booking_space);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("运价详情");
		
		basicInfoView = (EntrustDetailView) findViewById(R.id.basicInfoView);
		departureView = (EntrustDetailView) findViewById(R.id.departureView);
		destinationView = (EntrustDetailView) findViewById(R.id.destinationView);
		entreportView = (EntrustDetailView) findViewById(R.id.entreportView);
		companyView = (EntrustDetailView) findViewById(R.id.companyView);
		stopPortView = (EntrustDetailView) findViewById(R.id.stopPortView);
		freightLineView = (EntrustDetailView) findViewById(R.id.freightLineView);
		agentView = (EntrustDetailView) findViewById(R.id.agentView);
		validityView = (EntrustDetailView) findViewById(R.id.validityView);

		descriptionTv = (TextView) findViewById(R.id.descriptionTv);
		currencyTv = (TextView) findViewById(R.id.currencyTv);
		gp20PriceTv = (TextView) findViewById(R.id.gp20PriceTv);
		gp40PriceTv = (TextView) findViewById(R.id.gp40PriceTv);
		hq40PriceTv = (TextView) findViewById(R.id.hq40PriceTv);
		company_name = (TextView) findViewById(R.id.company_name);
		customer_service_email= (TextView) findViewById(R.id.customer_service_email);
		freightCostView = (EntrustDetailView) findViewById(R.id.freightCostView);
		contactInfoView = (EntrustDetailView) findViewById(R.id.contactInfoView);
		quickConsulationIv = (ImageView) findViewById(R.id.quickConsulationIv);

		// Only the three section headers get an icon and title here. The other rows get their
		// labels and values once the detail reply arrives.
		basicInfoView.initializeData(R.drawable.iv_basic_info, "基本信息", "");
		freightCostView.initializeData(R.drawable.iv_order_money, "运费", "");
		contactInfoView.initializeData(R.drawable.deliver_goods_05, "联系信息", "");

		// Must be read before is_not_work below, because getDetail puts it in the request URL.
		code = getIntent().getStringExtra("code");
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		is_not_work();
	}

	/**
	 * 监测网络连接，重新加载
	 */
	public void is_not_work() {
		// There is no automatic retry when offline; the user presses btn_reload, which runs
		// initializeView and so this check again.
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
	 * Takes a View so it can serve as a click handler; each call flips the sliding menu between
	 * open and closed.
	 */
	public void toggle(View v) {
		slideMenu.toggle();
	}

	@Override
	protected void onStart() {
		// Querying here rather than in onCreate refreshes the button pair whenever the screen
		// becomes visible again, for example after returning from LoginActivity.
		isCollect(code);
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forces the sliding menu to lay itself out again each time the activity comes back to the
		// foreground.
		slideMenu.requestLayout();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a loading dialog that a detail request still in flight left showing, before
		// the window goes away.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Clears the static handle only if it still points here, so a newer instance that already
		// replaced it stays reachable.
		if (freightRateDetailActivity == this) {
			freightRateDetailActivity = null;
		}
		super.onDestroy();
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		quickConsulationIv.setOnClickListener(this);
		rate_collectionBtn.setOnClickListener(this);
		rate_cancelBtn.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		rate_booking_space.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.mTitleRightRL:
			// A logged-in user shares a link built from code and the user's mobile number.
			// Otherwise login is started with request code 10.
			if (RongApp.isLogin) {
			Share.getInstance(FreightRateDetailActivity.this, "速运宝", "你竟然没有用速运国际物流平台？！有货运全球就上“速运宝”。快来使用查看最新最快的国际物流信息吧～", "http://wap.freight-platform.example/html/quotation/quodetail.html?shippingPriceId="+code+"&m="+RongApp.user.getMobile()).share(this).open(this,false);
			}else {
				Intent intent= new Intent(FreightRateDetailActivity.this,LoginActivity.class);
				startActivityForResult(intent, 10);
			}
			// Runs after either branch, so the views are rebound and, if the device is online, the
			// detail is fetched again.
			initializeView();
			break;
		case R.id.quickConsulationIv:
			// tel is null until the detail has loaded successfully.
			PhoneUtil.Dial(FreightRateDetailActivity.this, tel);
			break;
		case R.id.btn_reload:
			initializeView();
			break;
		case R.id.rate_collectionBtn:
			// The collect, cancel and booking buttons follow the same order: a network check with
			// a toast, then a login check, then the server action.
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				if (RongApp.isLogin) {
					Collect(code);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		case R.id.rate_cancelBtn:
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				if (RongApp.isLogin) {
					un_Collect(code);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		case R.id.rate_booking_space:
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				if (RongApp.isLogin) {
					// Guards against a detail that failed or has not arrived; the click is then
					// ignored without feedback.
					if (rate == null) {
						break;
					}
					Intent booking_space_intent=new Intent(FreightRateDetailActivity.this,BookingSpaceActivity.class);
					// Passes the id from the parsed rate, not the code extra, to the booking
					// screen.
					booking_space_intent.putExtra("code",rate.getShippingPriceId());
					startActivity(booking_space_intent);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		default:
			break;
		}
	}

	public void isCollect(String code) {
		// The query string is built by concatenation, so code and RongApp.selfId are sent exactly
		// as they stand.
		String url = "http://app.freight-platform.example:9001/app/shippingprice/iscollected" + "?uid=" + RongApp.selfId
				+ "&shipingPriceId=" + code;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					
					// A failed query is ignored, so the buttons keep the visibility set by the
					// layout or by the last update.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status");
							// Only status "0" changes the buttons. For example, data.iscollected
							// equal to "true" shows cancel and hides collect, and any other value
							// shows collect. Other statuses leave both buttons as they were.
							if ("0".equals(status)) {
								JSONObject j = jsonObject.getJSONObject("data");
								if (j.getString("iscollected").equals("true")) {
									rate_collectionBtn.setVisibility(View.GONE);
									rate_cancelBtn.setVisibility(View.VISIBLE);
								} else {
									rate_collectionBtn
											.setVisibility(View.VISIBLE);
									rate_cancelBtn.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sends uid and the rate id as POST body parameters. The UI only changes once the server
	 * replies.
	 */
	public void Collect(String code) {
		String url = "http://app.freight-platform.example:9001/app/shippingprice/collect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("shipingPriceId", code);
		HttpUtilsTool
				.getInstance()
				.getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									String status = jsonObject
											.getString("status");
									if ("0".equals(status)) {
										ToastUtils.toast("已成功收藏");
										rate_collectionBtn
												.setVisibility(View.GONE);
										rate_cancelBtn
												.setVisibility(View.VISIBLE);
										// The cache is cleared only after the server confirms the
										// change, before any later isCollect query through the
										// same client.
										HttpUtilsTool.clearCache();
									} else if ("200309".equals(status)) {
										ToastUtils.toast("该信息已被收藏 ");
										rate_collectionBtn
												.setVisibility(View.GONE);
										rate_cancelBtn
												.setVisibility(View.VISIBLE);
										HttpUtilsTool.clearCache();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								ToastUtils.toast("收藏失败，请稍后重试");
								
							}
						});
	}

	/**
	 * Mirrors Collect against the uncollect endpoint, but only status "0" restores the collect
	 * button. Every other status leaves the UI unchanged.
	 */
	public void un_Collect(String code) {
		String url = "http://app.freight-platform.example:9001/app/shippingprice/uncollect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("shipingPriceId", code);
		HttpUtilsTool
				.getInstance()
				.getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									String status = jsonObject
											.getString("status");
									if ("0".equals(status)) {
										ToastUtils.toast("已取消收藏");
										rate_collectionBtn
												.setVisibility(View.VISIBLE);
										rate_cancelBtn.setVisibility(View.GONE);
										HttpUtilsTool.clearCache();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								ToastUtils.toast("取消收藏失败，请稍后重试");
								
							}
						});
	}

	/**
	 * 获取详情
	 */
	private void getDetail(String code) {
		// The rate id is appended without a uid, so the detail request does not depend on login.
		String url = "http://app.freight-platform.example:9001/app/shippingprice/app/detail" + "?shipingPriceId=" + code;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					// Shows the loading dialog when the request starts. Both onFailure and
					// onSuccess dismiss it before doing anything else.
					@Override
					public void onStart() {
						super.onStart();
						if (dialog != null) {
							dialog.show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// A network failure swaps in the offline panel, and its reload button
						// re-runs the whole initialization.
						notwork.setVisibility(View.VISIBLE);
						scrollview.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status");
							// With any other status nothing is filled and rate stays null, while
							// the scroll view stays visible with empty values.
							if ("0".equals(status)) {
								rate = new Gson().fromJson(
										jsonObject.getString("data"),
										FreightRate.class);
								departureView.initializeData("起运港:",
										rate.getStartPortName());
								destinationView.initializeData("目的港:",
										rate.getEndPortName());
								entreportView.initializeData("中转港:",
										rate.getTransitHubPort());
								companyView.initializeData("船公司:",
										rate.getCarrierCode());
								 // The pier row always gets an empty value; nothing from rate is
								 // shown there.
								 stopPortView.initializeData("码头:", "");
								freightLineView.initializeData("航线:",
										rate.getVoyageLine());
								agentView.initializeData("订舱代理:",
										rate.getShippingAgent());
								// Joins the start and end dates with " 至 " into a single row
								// value.
								validityView.initializeData("有效期:",
										rate.getStartDate() + " 至 "
												+ rate.getEndDate());

								descriptionTv.setText(rate.getDescription());
								currencyTv.setText(rate.getCurrency());
								gp20PriceTv.setText(rate.getGp20Price());
								gp40PriceTv.setText(rate.getGp40Price());
								hq40PriceTv.setText(rate.getHq40Price());
								company_name.setText(rate.getCompanyName());
								customer_service_email.setText(rate.getCompanyEmail());
								// Stored for the quick consultation button, which dials whatever
								// this holds at click time.
								tel = rate.getCompanyPhone();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed as JSON is shown the same way as a
							// network failure.
							notwork.setVisibility(View.VISIBLE);
							scrollview.setVisibility(View.GONE);
						}
					}
				});
	}

}
