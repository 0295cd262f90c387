/*
 * Loads and shows one group-priced shipping space offer, identified by the "PriceId" intent extra,
 * and lets a logged-in user share, collect, follow, book it or call its company. onCreate binds
 * the views, then is_not_work either shows the no-network panel or calls getPre, which parses the
 * detail JSON into a Preferential and fills the views. onStart asks the server whether the offer
 * is collected and followed, which sets shoucang01 and guanzhu01. onClick reads those flags to
 * choose between the add and remove requests, and each request updates the same icons and flags
 * when it succeeds.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.Preferential;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.Share;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.RoundProgressBar;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

// 团舱舱位详情页
public class PrecisionBallDateilActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout mTitleLeftRL, mTitleRightRL;// 返回按钮,分享按钮
	private ImageView mTitleRightImage;// 分享
	private TextView titleTv;
	/**
	 * Its maximum comes from the offer's teu and its progress from bookingTeu, both set in getPre.
	 */
	private RoundProgressBar my_progress;// 预订进度
	private TextView tv_th_xbl, tv_th_yd, tv_th_qiyungang, tv_th_mudigang,
			tv_th_cgs, tv_th_time, tv_th_20gp_price, tv_th_20gp_usd,
			tv_th_40gp_price, tv_th_40gp_usd, tv_th_40hq_price, tv_th_40hq_usd,
			tv_zzg, tv_air_line, tv_BookingAgent, tv_period_of_validity,
			tv_remark, tv_th_company_name, tv_th_customer_service_email,
			tv_shoucang02, tv_guanzhu02;
	private LinearLayout th_linear_40hq, th_linear_40gp, th_linear_20gp,ll_shoucang,
			ll_guanzhu, ll_dingcang;// 40hq，40gp,20gp
	private ImageView iv_th_quickConsulationIv,iv_shoucang02,iv_guanzhu02;// 拨打电话按钮

	/**
	 * The str_th_* fields start as resource templates holding a placeholder token that getPre
	 * replaces; tel stays null until a detail response arrives.
	 */
	private String priceId, str_th_cgs, str_th_xbl, str_th_yd, tel;
	/**
	 * The no-network panel and the scroll view are toggled as a pair, so exactly one of them is
	 * visible.
	 */
	private View notwork;
	private ScrollView scrollview;
	private Button btn_notwork;
	/**
	 * Null until getPre succeeds; the collect, follow and booking handlers return early while it
	 * is null.
	 */
	private Preferential preferential;
	/**
	 * Whether the offer is collected (shoucang01) or followed (guanzhu01); both are false until
	 * isCollect replies, so a tap before then sends the add request.
	 */
	private boolean shoucang01 =false;
	private boolean guanzhu01 =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_precision_ball_detail);
		// Views must be bound before listeners are attached; initializeView also starts the
		// network check and the detail request.
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		scrollview=(ScrollView) findViewById(R.id.scrollview);
		my_progress = (RoundProgressBar) findViewById(R.id.my_progress);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_share);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("团购舱位");
		tv_th_xbl = (TextView) findViewById(R.id.tv_th_xbl);
		tv_th_yd = (TextView) findViewById(R.id.tv_th_yd);
		tv_th_qiyungang = (TextView) findViewById(R.id.tv_th_qiyungang);
		tv_th_mudigang = (TextView) findViewById(R.id.tv_th_mudigang);
		tv_th_cgs = (TextView) findViewById(R.id.tv_th_cgs);
		tv_th_time = (TextView) findViewById(R.id.tv_th_time);
		tv_th_20gp_price = (TextView) findViewById(R.id.tv_th_20gp_price);
		tv_th_20gp_usd = (TextView) findViewById(R.id.tv_th_20gp_usd);
		tv_th_40gp_price = (TextView) findViewById(R.id.tv_th_40gp_price);
		tv_th_40gp_usd = (TextView) findViewById(R.id.tv_th_40gp_usd);
		tv_th_40hq_price = (TextView) findViewById(R.id.tv_th_40hq_price);
		tv_th_40hq_usd = (TextView) findViewById(R.id.tv_th_40hq_usd);
		tv_zzg = (TextView) findViewById(R.id.tv_zzg);
		tv_air_line = (TextView) findViewById(R.id.tv_air_line);
		tv_BookingAgent = (TextView) findViewById(R.id.tv_BookingAgent);
		tv_period_of_validity = (TextView) findViewById(R.id.tv_period_of_validity);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_th_company_name = (TextView) findViewById(R.id.tv_th_company_name);
		tv_th_customer_service_email = (TextView) findViewById(R.id.tv_th_customer_service_email);
		iv_th_quickConsulationIv = (ImageView) findViewById(R.id.iv_th_quickConsulationIv);
		th_linear_40hq = (LinearLayout) findViewById(R.id.th_linear_40hq);
		th_linear_40gp = (LinearLayout) findViewById(R.id.th_linear_40gp);
		th_linear_20gp = (LinearLayout) findViewById(R.id.th_linear_20gp);
		ll_shoucang = (LinearLayout) findViewById(R.id.ll_shoucang);
		ll_guanzhu = (LinearLayout) findViewById(R.id.ll_guanzhu);
		ll_dingcang = (LinearLayout) findViewById(R.id.ll_dingcang);
		tv_shoucang02 = (TextView) findViewById(R.id.tv_shoucang02);
		tv_guanzhu02 = (TextView) findViewById(R.id.tv_guanzhu02);
		iv_shoucang02 = (ImageView) findViewById(R.id.iv_shoucang02);
		iv_guanzhu02 = (ImageView) findViewById(R.id.iv_guanzhu02);
		// These templates are filled in getPre by String.replace, so each resource text must
		// contain its literal token, such as thyj_bxl, or it is shown unchanged.
		str_th_xbl = getResources().getString(R.string.thyj_bxl);
		str_th_yd = getResources().getString(R.string.thyj_yd);
		str_th_cgs = getResources().getString(R.string.thyj_cgs);
		priceId = getIntent().getStringExtra("PriceId");
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		// Runs last so every view a callback writes to is already bound.
		is_not_work();
	}

	/**
	 * Called at start-up and again from the reload button; it only requests data when the device
	 * reports a network.
	 */
	public void is_not_work() {
		// 无网络
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
		} else {
			scrollview.setVisibility(View.VISIBLE);
			notwork.setVisibility(View.GONE);
			// With no PriceId extra the content panel is shown empty and no request is sent.
			if (priceId != null) {
				getPre(priceId);
			}
		}
	}

	/**
	 * Fetches the offer detail with a GET through the caching client; the callbacks below run on
	 * completion and write the views directly.
	 */
	private void getPre(String PriceId) {
		String url = "http://app.shipping.example:9001/app/groupprice/detail?priceId="+PriceId;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Any transport failure is treated like being offline, so the reload
						// button can retry.
						notwork.setVisibility(View.VISIBLE);
						scrollview.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status");
							// Only status "0" fills the views; any other status leaves the
							// layout's default texts untouched.
							if ("0".equals(status)) {
								preferential = new Gson().fromJson(jsonObject
										.getString("data"),
										Preferential.class);
								// A null teu passes the first test because "".equals(null) is
								// false and is caught by the second. Example: teu "20" makes the
								// text read 20 in place of the token and the ring maximum 20.
								if (!"".equals(preferential.getTeu())&& preferential.getTeu()!=null) {
									str_th_xbl = str_th_xbl.replace("thyj_bxl",preferential.getTeu());
									// teu must be a whole number for parseInt.
									my_progress.setMax(Integer.parseInt(preferential.getTeu()));
								} else {
									str_th_xbl = str_th_xbl.replace("thyj_bxl", "无限制");
								}
								if (!"".equals(preferential.getBookingTeu())&& preferential.getBookingTeu()!=null) {
									str_th_yd = str_th_yd.replace("thyj_yd",preferential.getBookingTeu());
									// Progress is set only when a maximum was set. Example: teu
									// "20" and bookingTeu "5" draw 5 of 20; with teu missing,
									// progress is 0.
									if (!"".equals(preferential.getTeu())&& preferential.getTeu()!=null) {
										my_progress.setProgress(Integer.parseInt(preferential.getBookingTeu()));
									}else {
										my_progress.setProgress(0);
									}
								} else {
									// A missing booked count is shown as 0 rather than left as the
									// token.
									str_th_yd = str_th_yd.replace("thyj_yd", "0");
								}
								if (!"".equals(preferential.getCarrierCode())&& preferential.getCarrierCode()!=null) {
									str_th_cgs = str_th_cgs.replace("thyj_cgs", preferential.getCarrierCode());
								} else {
									// A missing carrier leaves that text without a value.
									str_th_cgs = str_th_cgs.replace("thyj_cgs", "");
								}
								// fromHtml renders any markup in the templates, such as colour
								// spans, instead of showing it literally.
								tv_th_xbl.setText(Html.fromHtml(str_th_xbl));
								tv_th_yd.setText(Html.fromHtml(str_th_yd));
								tv_th_cgs.setText(Html.fromHtml(str_th_cgs));
								tv_th_time.setText("预计开航日:"+ preferential.getEtd());
								tv_th_qiyungang.setText(preferential.getStartPortCode());
								tv_th_mudigang.setText(preferential.getEndPortCode());
								// Each container size row is hidden when its price is missing, and
								// the shared currency is shown beside every price that is present.
								if (preferential.getGp20Price() != null && !""
								.equals(preferential.getGp20Price())) {
									tv_th_20gp_price.setText(preferential
											.getGp20Price());
									tv_th_20gp_usd.setText(preferential
											.getCurrency());
								} else {
									th_linear_20gp.setVisibility(View.GONE);
								}
								if (preferential.getGp40Price() != null && !""
										.equals(preferential.getGp40Price())) {
									tv_th_40gp_price.setText(preferential.getGp40Price());
									tv_th_40gp_usd.setText(preferential.getCurrency());
								} else {
									th_linear_40gp.setVisibility(View.GONE);
								}
								if (preferential.getHq40Price() != null && !""
										.equals(preferential.getHq40Price())) {
									tv_th_40hq_price.setText(preferential.getHq40Price());
									tv_th_40hq_usd.setText(preferential.getCurrency());
								} else {
									th_linear_40hq.setVisibility(View.GONE);
								}
								tv_zzg.setText(preferential.getHubPortCode());
								tv_air_line.setText(preferential.getVoyageLine());
								tv_BookingAgent.setText(preferential
												.getCompanyName());
								tv_period_of_validity.setText(preferential
										.getEndDate());
								tv_remark.setText(preferential.getDescription());
								tv_th_company_name.setText(preferential
										.getCompanyName());
								tv_th_customer_service_email
										.setText(preferential.getCompanyEmail());
								// Kept for the quick-call button; it stays null if this response
								// never arrives.
								tel = preferential.getCompanyPhone();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							notwork.setVisibility(View.VISIBLE);
							scrollview.setVisibility(View.GONE);
						}

					}
				});
	}

	private void setOnClickListener() {
		mTitleRightRL.setOnClickListener(this);
		mTitleLeftRL.setOnClickListener(this);
		iv_th_quickConsulationIv.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
		ll_shoucang.setOnClickListener(this);
		ll_guanzhu.setOnClickListener(this);
		ll_dingcang.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every action except back, call and reload needs RongApp.isLogin and otherwise opens
		// LoginActivity.
		switch (v.getId()) {
		case R.id.mTitleLeftRL:// 返回
			this.finish();
			break;
		case R.id.mTitleRightRL:// 分享
			// The share link carries this offer's priceId and the logged-in user's mobile number,
			// so RongApp.user must be set whenever isLogin is true.
			if(RongApp.isLogin){
				Share.getInstance(this, "舱运宝", "你竟然没有用舱运宝国际物流平台？！有货运全球就上“舱运宝”。快来使用查看最新最快的国际物流信息吧～","http://wap.shipping.example/html/quotation/quodetailNew.html?priceId="+priceId+"&m="+RongApp.user.getMobile())
			.share(this).open(this,false);
			}else{
				Intent intent=new Intent(this,LoginActivity.class);
				// Request code 10 is used for every login prompt started for a result here.
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.iv_th_quickConsulationIv:// 拨打电话
			// Before getPre succeeds, tel is null and is passed on as is.
			PhoneUtil.Dial(this, tel);
			break;
		case R.id.btn_reload:// 重新加载
			// Re-runs the network check, which refetches the detail when a network is present.
			is_not_work();
			break;
		case R.id.ll_shoucang:
			if(RongApp.isLogin){
				if(preferential==null) break;
				// The flag from isCollect or the last successful request decides whether this tap
				// removes or adds the collection.
				if(shoucang01){
					un_Collect(preferential.getPriceId());
				}else{
					Collect(preferential.getPriceId());
				}
			}else{
				Intent intent=new Intent(this,LoginActivity.class);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.ll_guanzhu:
			if(RongApp.isLogin){
				if(preferential==null) break;
				if(guanzhu01){
					un_Concern(preferential.getPriceId());
				}else{
					isConcern(preferential.getPriceId());
				}
			}else{
				Intent intent=new Intent(this,LoginActivity.class);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.ll_dingcang:
			if (RongApp.isLogin) {
				if (preferential == null) break;
				// The booking screen receives the offer's own priceId under the key "code".
				Intent booking_space_intent = new Intent(this,TBookingSpaceActivity.class);
				booking_space_intent.putExtra("code",preferential.getPriceId());
				startActivity(booking_space_intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				// Unlike the other login prompts, this one is started without a request code.
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStart() {
		// Runs every time the activity starts, including after a return from LoginActivity, so the
		// icons and flags are refreshed.
		isCollect(priceId);
		super.onStart();
	}
	
	//查询是否被收藏、关注
		public void isCollect(String priceId) {
			String url="http://app.shipping.example:9001/app/groupprice/iscollected?uid="+RongApp.selfId+"&priceId="+priceId;
			HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								String status=jsonObject.getString("status");
								if("0".equals(status)){
									jsonObject=jsonObject.getJSONObject("data");
									// getString throws JSONException when either key is missing,
									// which skips both updates.
									String iscollected=jsonObject.getString("iscollected");
									String isconcerned=jsonObject.getString("isconcerned");
									// Both values are compared as the text "true", so any other
									// value, including "false", shows the default state.
									if(iscollected.equals("true")){
										iv_shoucang02.setImageResource(R.drawable.iv_shoucang01);
										tv_shoucang02.setTextColor(Color.parseColor("#ffae00"));
										shoucang01=true;
									}else{
										iv_shoucang02.setImageResource(R.drawable.iv_shoucang02);
										tv_shoucang02.setTextColor(getResources().getColor(R.color.line_top_color));
										shoucang01=false;
									}
									if(isconcerned.equals("true")){
										iv_guanzhu02.setImageResource(R.drawable.iv_guanzhu01);
										tv_guanzhu02.setTextColor(Color.parseColor("#ffae00"));
										guanzhu01=true;
									}else{
										iv_guanzhu02.setImageResource(R.drawable.iv_guanzhu02);
										tv_guanzhu02.setTextColor(getResources().getColor(R.color.line_top_color));
										guanzhu01=false;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}
	//收藏
		public void Collect(String priceId) {
			// POSTs uid and priceId; on status "0" it shows a toast, switches to the collected
			// look and sets the flag. Failures are silent and leave the state unchanged.
			String url="http://app.shipping.example:9001/app/groupprice/collect";
			RequestParams params=new RequestParams();
			params.addBodyParameter("uid", RongApp.selfId);
			params.addBodyParameter("priceId", priceId);
			HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url,params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								String status=jsonObject.getString("status");
								if("0".equals(status)){
									ToastUtils.toast("已成功收藏");
									iv_shoucang02.setImageResource(R.drawable.iv_shoucang01);
									tv_shoucang02.setTextColor(getResources().getColor(R.color.text_yellow));
									shoucang01=true;
									// Clears the client's cache after the change, so a later
									// cached GET such as isCollect does not return the old state.
									HttpUtilsTool.clearCache();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}
	//取消收藏
		public void un_Collect(String priceId) {
			// Mirror of Collect: on status "0" it restores the default icon and colour, clears the
			// flag and then clears the cache.
			String url="http://app.shipping.example:9001/app/groupprice/uncollect";
			RequestParams params=new RequestParams();
			params.addBodyParameter("uid", RongApp.selfId);
			params.addBodyParameter("priceId", priceId);
			HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url,params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								String status=jsonObject.getString("status");
								if("0".equals(status)){
									ToastUtils.toast("已取消收藏");
									iv_shoucang02.setImageResource(R.drawable.iv_shoucang02);
									tv_shoucang02.setTextColor(getResources().getColor(R.color.line_top_color));
									shoucang01=false;
									HttpUtilsTool.clearCache();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}	
	//关注
		public void isConcern(String priceId) {
			// Adds a follow. Unlike the other three requests, a transport failure shows a toast.
			String url="http://app.shipping.example:9001/app/groupprice/concern";
			RequestParams params=new RequestParams();
			params.addBodyParameter("uid", RongApp.selfId);
			params.addBodyParameter("priceId", priceId);
			HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url,params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ToastUtils.toast("失败");
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								String status=jsonObject.getString("status");
								if("0".equals(status)){
									ToastUtils.toast("关注成功");
									iv_guanzhu02.setImageResource(R.drawable.iv_guanzhu01);
									tv_guanzhu02.setTextColor(getResources().getColor(R.color.text_yellow));
									guanzhu01=true;
									HttpUtilsTool.clearCache();
								}else if("200309".equals(status)){
									ToastUtils.toast("该信息已被收藏");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}
	//取消关注
		public void un_Concern(String priceId) {
			// Mirror of isConcern without the failure toast: on status "0" it restores the default
			// look, clears guanzhu01 and then clears the cache.
			String url="http://app.shipping.example:9001/app/groupprice/unconcern";
			RequestParams params=new RequestParams();
			params.addBodyParameter("uid", RongApp.selfId);
			params.addBodyParameter("priceId", priceId);
			HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url,params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								String status=jsonObject.getString("status");
								if("0".equals(status)){
									ToastUtils.toast("已取消关注");
									iv_guanzhu02.setImageResource(R.drawable.iv_guanzhu02);
									tv_guanzhu02.setTextColor(getResources().getColor(R.color.line_top_color));
									guanzhu01=false;
									HttpUtilsTool.clearCache();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}
}
