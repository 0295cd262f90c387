/*
 * Shows one freight order's detail screen: identifiers come from the launching intent, the server
 * is asked whether the current user follows the order, and the order detail is loaded into labeled
 * rows. The isordertype extra decides whether the detail comes from the PRIME endpoint keyed by
 * the house bill id or the ordinary endpoint keyed by the order code, and the same check later
 * picks which entity class Gson parses into. Follow and unfollow requests swap the pair of buttons
 * and then clear the HttpUtilsTool cache, since all requests here go through its caching client.
 * The reload button repeats the follow query and the connectivity check, and the title's right
 * area opens tracking for the master bill number.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.Order;
import com.telnerix.entities.PrimeOrder;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.PrimeItem;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情(物流跟踪)
 */
public class PrimeOrderDetailActivity extends BaseActivity{

	@ViewInject(R.id.titleTv)
	private TextView titleTv;
	@ViewInject(R.id.mTitleRightImage)
	private ImageView mTitleRightImage;
	@ViewInject(R.id.not_work)
	private View not_work;
	@ViewInject(R.id.btn_reload)
	private Button btn_reload;

	@ViewInject(R.id.mTitleLeftRL)
	private RelativeLayout mTitleLeftRL;
	@ViewInject(R.id.mTitleRightRL)
	private RelativeLayout mTitleRightRL;

	/**
	 * Holds the parsed PRIME detail and is assigned only when isordertype is PRIME; otherwise the
	 * order field below is assigned instead, and each is read only inside the detail callback.
	 */
	private PrimeOrder primeOrder;
	private Order order;
	/**
	 * 订单号
	 */
	@ViewInject(R.id.prime_order)
	private PrimeItem prime_order;
	/**
	 * 分单号
	 */
	@ViewInject(R.id.prime_hawb)
	private PrimeItem prime_hawb;
	/**
	 * 下单日期
	 */
	@ViewInject(R.id.prime_order_date)
	private PrimeItem prime_order_date;
	/**
	 * 主单号
	 */
	@ViewInject(R.id.prime_main_number)
	private PrimeItem prime_main_number;

	/**
	 * 预计开航日
	 */
	@ViewInject(R.id.prime_yjkhr)
	private PrimeItem prime_yjkhr;
	/**
	 * 预计到港日
	 */
	@ViewInject(R.id.prime_yjdgr)
	private PrimeItem prime_yjdgr;
	@ViewInject(R.id.tv_prime_hangming)
	/**
	 * 船名
	 */
	private TextView tv_prime_hangming;
	/**
	 * 航次
	 */
	@ViewInject(R.id.tv_prime_hangci)
	private TextView tv_prime_hangci;
	/**
	 * 起运港
	 */
	@ViewInject(R.id.tv_prime_qiyungang)
	private TextView tv_prime_qiyungang;
	/**
	 * 目的港
	 */
	@ViewInject(R.id.tv_prime_mudigang)
	private TextView tv_prime_mudigang;
	/**
	 * 总件数
	 */
	@ViewInject(R.id.prime_zongjianshu)
	private PrimeItem prime_zongjianshu;
	/**
	 * 总毛重
	 */
	@ViewInject(R.id.prime_zongmaozhong)
	private PrimeItem prime_zongmaozhong;
	/**
	 * 总标箱量
	 */
	@ViewInject(R.id.prime_zongbiaoxiangliang)
	private PrimeItem prime_zongbiaoxiangliang;
	/**
	 * 总体积
	 */
	@ViewInject(R.id.prime_zongtiji)
	private PrimeItem prime_zongtiji;
	/**
	 * 货物描述
	 */
	@ViewInject(R.id.prime_huowumiaoshu)
	private PrimeItem prime_huowumiaoshu;
	/**
	 * 船公司
	 */
	@ViewInject(R.id.tv_prime_matson)
	private TextView tv_prime_matson;
	@ViewInject(R.id.sc)
	private ScrollView sc;
	/**
	 * House bill id from the "hblId" extra; it is the detail key only for PRIME orders, and it is
	 * null when the extra is absent.
	 */
	private String hblId;

	/**
	 * 关注
	 */
	@ViewInject(R.id.collectionBtn)
	private Button collectionBtn;
	/**
	 * 取消关注
	 */
	@ViewInject(R.id.cancelBtn)
	private Button cancelBtn;
	@ViewInject(R.id.collectRl)
	private View collectRl;

	/**
	 * Sent as orderCode to all three follow endpoints, and used as the detail key for non-PRIME
	 * orders.
	 */
	private String orderId;   //订单编号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prime_order_detail);
		// Injection must follow setContentView, because the annotated ids are looked up in the
		// layout that call inflates.
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * Master bill number from the "mbl" extra, passed on as "blno" to the tracking screen.
	 */
	private String mblId;
	/**
	 * Only the exact string PRIME selects the PRIME path; any other value, including null, takes
	 * the ordinary path because equals is called on the literal.
	 */
	private String isordertype;
	/**
	 * 初始化View
	 */
	private void initView() {
		// getStringExtra returns null for any extra the caller did not put, and each of these
		// fields keeps that null.
		hblId = getIntent().getStringExtra("hblId");
		mblId = getIntent().getStringExtra("mbl");
		orderId = getIntent().getStringExtra("orderId");
		isordertype = getIntent().getStringExtra("isordertype");
		titleTv.setText("订单详情");
		collectionBtn.setText("关注");
		cancelBtn.setText("取消关注");
		mTitleRightImage.setImageResource(R.drawable.iv_go_to_way_bill_track);
		// The follow query is sent regardless of connectivity, and both requests are asynchronous,
		// so their responses can arrive in either order.
		isCollect(orderId);
		is_not_work();
	}

	public void is_not_work() {
        // Connectivity is checked when the screen opens and on reload. When offline, the detail request is
        // never sent and only the no-network view is visible.
        if (!WorkUtil.isNetworkAvailable(PrimeOrderDetailActivity.this)) {
			not_work.setVisibility(View.VISIBLE);
			sc.setVisibility(View.GONE);
        } else {
			sc.setVisibility(View.VISIBLE);
			not_work.setVisibility(View.GONE);
			// This choice must agree with the check inside prime_detail, which selects the
			// endpoint and the parse type from the same field.
			if("PRIME".equals(isordertype)){
				prime_detail(hblId);
			}else{
				prime_detail(orderId);
			}
		}
	}
	/**
	 * xUtils binds this handler to the five listed ids during ViewUtils.inject, so a new clickable
	 * id must be added to this list as well as to the switch.
	 */
	@OnClick({R.id.mTitleLeftRL, R.id.collectionBtn, R.id.cancelBtn,R.id.mTitleRightRL ,R.id.btn_reload})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.mTitleLeftRL:
				finish();
				break;
			case R.id.mTitleRightRL: //prime物流跟踪
				Intent primeintent=new Intent(PrimeOrderDetailActivity.this,PrimeOrderTrackActivity.class);
				primeintent.putExtra("blno",mblId);
				startActivity(primeintent);
				break;
			case R.id.collectionBtn://关注
				// Follow and unfollow check connectivity first; when offline only a toast is shown
				// and no request is made.
				if (!WorkUtil.isNetworkAvailable(PrimeOrderDetailActivity.this)) {
					ToastUtils.toast("请检查网络是否连接。");
				} else {
					Collect(orderId);
				}
				break;
			case R.id.cancelBtn://取消关注
				if (!WorkUtil.isNetworkAvailable(PrimeOrderDetailActivity.this)) {
					ToastUtils.toast("请检查网络是否连接。");
				} else {
					un_Collect(orderId);
				}
				break;
			// Reload repeats both start-up requests, which also lets a failed detail load hide the
			// no-network view again.
			case R.id.btn_reload:
				isCollect(orderId);
				is_not_work();
				break;
			default:
				break;
		}
	}
	///收藏状态
	public void isCollect(String code) {
		// The user id and order code travel as query parameters; with string concatenation a null
		// code becomes the text null.
		String url = "http://app.freight.example:9001/app/saleorder/iscollected"+"?uid="+ RongApp.selfId+"&orderCode="+code;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {
					// A failed query changes nothing, so the buttons keep whatever visibility the
					// layout or an earlier response gave them.
					@Override
					public void onFailure(HttpException e, String s) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// getString throws JSONException when status is missing, which the
							// catch below swallows without touching the views.
							String status = jsonObject.getString("status");
							// Android's getString coerces values to text, so iscollected matches
							// whether the server sends the boolean true or the string "true"; for
							// example {"status":"0","data":{"iscollected":true}} hides the follow
							// button and shows the unfollow button.
							if ("0".equals(status)) {
								JSONObject data = jsonObject.getJSONObject("data");
								String iscollectedString =data.getString("iscollected");
								if(iscollectedString.equals("true")){
									collectionBtn.setVisibility(View.GONE);
									cancelBtn.setVisibility(View.VISIBLE);
								}else {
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
	/****
	 * 关注
	 */
	public void Collect(String code) {
		// Unlike the status query, follow sends uid and orderCode as POST body parameters.
		String url = "http://app.freight.example:9001/app/saleorder/collect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("orderCode",code);
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST,
				url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String status = jsonObject.getString("status");
							// Status 0 and the status checked below both end with the unfollow
							// button shown; they differ only in the toast text.
							if ("0".equals(status)) { ////收藏成功
								ToastUtils.toast("已关注");
								collectionBtn.setVisibility(View.GONE);
								cancelBtn.setVisibility(View.VISIBLE);
								// The cache is cleared after each state change, because the
								// iscollected GET goes through the same caching client.
								HttpUtilsTool.clearCache();
							}  else if ("200309".equals(status)){//已收藏过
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
	/****
	 * 取消关注
	 */
	public void un_Collect(String code) {
		String url = "http://app.freight.example:9001/app/saleorder/uncollect";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("orderCode", code);
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST,
				url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String status = jsonObject.getString("status");
							// Only status 0 swaps the buttons back; any other status leaves the
							// screen unchanged with no message.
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

	/**
	 * The argument is a house bill id for PRIME orders and an order code otherwise; both branches
	 * put it in the query string of a GET.
	 */
	private void prime_detail(String hblId) {
		System.out.println("订单类型"+isordertype);
		String url;
		if("PRIME".equals(isordertype)){//prime接口
			url = "http://app.freight.example:9001/app/primeorder/detail?hbl=" + hblId;
			System.out.println("prime订单"+url);
		}else{//普通接口
			url = "http://app.freight.example:9001/app/saleorder/detail?orderCode="+hblId;
			System.out.println("普通订单"+url);
		}
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// isordertype is read again when the response arrives rather than captured
						// at send time, so it must not change while a request is pending.
						if ("PRIME".equals(isordertype)) {////PRIME订单
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(responseInfo.result);
								String status = jsonObject.getString("status");
								if ("0".equals(status)) {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									// getString on the nested object returns its JSON text, which
									// Gson then maps onto PrimeOrder; for example data
									// {"orderCode":"A1"} yields getOrderCode() "A1".
									primeOrder = gson.fromJson(data, PrimeOrder.class);
									// TextUtils.isEmpty is true for both null and "", so a missing
									// or blank field shows the fallback text on the PRIME path.
									if (!TextUtils.isEmpty(primeOrder.getOrderCode())) {
										prime_order.setText("订单号：", primeOrder.getOrderCode() + "");
									}else{
										prime_order.setText("订单号：", "未知");//订单号
									}
									if (!TextUtils.isEmpty(primeOrder.getMbl())) {
										prime_main_number.setText("主单号：", primeOrder.getMbl() + "");
									}else{
										prime_main_number.setText("主单号：", "未知");
									}

									if (!TextUtils.isEmpty(primeOrder.getHbl())) {
										prime_hawb.setText("分单号：", primeOrder.getHbl() + "");
									}else{
										prime_hawb.setText("分单号：", "未知");
									}

									if (!TextUtils.isEmpty(primeOrder.getOrderDate())) {
										prime_order_date.setText("订单日期：", primeOrder.getOrderDate() + "");
									}else{
										prime_order_date.setText("订单日期：", "未知");
									}
									// Ports and carrier go into plain TextViews without a label,
									// unlike the PrimeItem rows, which take a label and a value
									// separately.
									if (!TextUtils.isEmpty(primeOrder.getStartPort())) {//起运港
										tv_prime_qiyungang.setText(primeOrder.getStartPort() + "");
									}else{
										tv_prime_qiyungang.setText("未知");
									}
									if (!TextUtils.isEmpty(primeOrder.getCarrier())) {
										tv_prime_matson.setText(primeOrder.getCarrier() + "");
									}else{
										tv_prime_matson.setText("未知");
									}

									// Vessel and voyage carry their label inside the same string,
									// so the fallback still keeps the label in front.
									if (!TextUtils.isEmpty(primeOrder.getVessel())) {
										tv_prime_hangming.setText("船名：" + primeOrder.getVessel() + "");
									}else{
										tv_prime_hangming.setText("船名：" + "未知");
									}
									if (!TextUtils.isEmpty(primeOrder.getVoyage())) {
										tv_prime_hangci.setText("航次：" + primeOrder.getVoyage() + "");
									}else{
										tv_prime_hangci.setText("航次：" + "未知");
									}
									if (!TextUtils.isEmpty(primeOrder.getEndPort())) {//目的港
										tv_prime_mudigang.setText(primeOrder.getEndPort() + "");
									}else{
										tv_prime_mudigang.setText("未知");
									}
									if (!TextUtils.isEmpty(primeOrder.getEtd())) {
										prime_yjkhr.setText("预计开行日：", primeOrder.getEtd() + "");
									}else{
										prime_yjkhr.setText("预计开行日：", "未知");
									}

									if (!TextUtils.isEmpty(primeOrder.getEta())) {
										prime_yjdgr.setText("预计到港日：", primeOrder.getEta() + "");
									}
									else {
										prime_yjdgr.setText("预计到港日：", "未知");
									}
									// TextUtils.isEmpty takes a CharSequence, so count, weight,
									// volume and TEU reach the screen as text exactly as the
									// server formats them.
									if (!TextUtils.isEmpty(primeOrder.getCount())) {
										prime_zongjianshu.setText("总件数(件)：", primeOrder.getCount() + "");
									}else{
										prime_zongjianshu.setText("总件数(件)：", "未知");
									}
									if (!TextUtils.isEmpty(primeOrder.getGrossWeight())) {
										prime_zongmaozhong.setText("总毛重(KG)：", primeOrder.getGrossWeight() + "");
									}else{
										prime_zongmaozhong.setText("总毛重(KG)：", "未知");
									}
									if (!TextUtils.isEmpty(primeOrder.getVolume())) {
										prime_zongtiji.setText("总体积(m³)：", primeOrder.getVolume() + "");
									}
									else{
										prime_zongtiji.setText("总体积(m³)：", "未知");
									}
									if (!TextUtils.isEmpty(primeOrder.getTeu())) {
										prime_zongbiaoxiangliang.setText("总标箱量：", primeOrder.getTeu() + "");
									}else{
										prime_zongbiaoxiangliang.setText("总标箱量：", "未知");
									}

									if (!TextUtils.isEmpty(primeOrder.getGoodsDesc())) {
										prime_huowumiaoshu.setText("货物描述：", primeOrder.getGoodsDesc() + "");
									}else{
										prime_huowumiaoshu.setText("货物描述：", "未知");
									}
								}
							} catch (JSONException e) {
								// A parse error stops filling at the failing step, so rows set
								// before it keep their new values and the rest keep the old ones.
								e.printStackTrace();
							}
						}else{///普通订单
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(responseInfo.result);
								String status = jsonObject.getString("status");
								if ("0".equals(status)) {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									order = gson.fromJson(data, Order.class);
									// The ordinary path falls back to an empty value instead of
									// the PRIME placeholder, so a missing field shows its label
									// alone.
									if (!TextUtils.isEmpty(order.getOrderCode())) {
										prime_order.setText("订单号：", order.getOrderCode() + "");
									}else{
										prime_order.setText("订单号：", "");//订单号
									}
									if (!TextUtils.isEmpty(order.getMbl())) {
										prime_main_number.setText("主单号：", order.getMbl() + "");
									}else{
										prime_main_number.setText("主单号：", "");
									}
									if (!TextUtils.isEmpty(order.getHbl())) {
										prime_hawb.setText("分单号：", order.getHbl() + "");
									}else{
										prime_hawb.setText("分单号：", "");
									}
									if (!TextUtils.isEmpty(order.getOrderDate())) {
										prime_order_date.setText("订单日期：", order.getOrderDate() + "");
									}else{
										prime_order_date.setText("订单日期：", "");
									}
									if (!TextUtils.isEmpty(order.getStartPort())) {
										tv_prime_qiyungang.setText(order.getStartPort() + "");
									}else{
										tv_prime_qiyungang.setText("");
									}
									if (!TextUtils.isEmpty(order.getCarrier())) {
										tv_prime_matson.setText(order.getCarrier() + "");
									}else{
										tv_prime_matson.setText("");
									}
									if (!TextUtils.isEmpty(order.getVessel())) {
										tv_prime_hangming.setText("船名：" + order.getVessel() + "");
									}else{
										tv_prime_hangming.setText("船名：");
									}
									if (!TextUtils.isEmpty(order.getVoyage())) {
										tv_prime_hangci.setText("航次：" + order.getVoyage() + "");
									}else{
										tv_prime_hangci.setText("航次：");
									}
									if (!TextUtils.isEmpty(order.getEndPort())) {
										tv_prime_mudigang.setText(order.getEndPort() + "");
									}else{
										tv_prime_mudigang.setText("");
									}
									// For ordinary orders the two estimated-date rows show
									// ladingDate and deliveryDate, where the PRIME path uses etd
									// and eta.
									if (!TextUtils.isEmpty(order.getLadingDate())) {
										prime_yjkhr.setText("预计开行日：", order.getLadingDate() + "");
									}else{
										prime_yjkhr.setText("预计开行日：","");
									}
									if (!TextUtils.isEmpty(order.getDeliveryDate())) {
										prime_yjdgr.setText("预计到港日：", order.getDeliveryDate() + "");
									}
									else {
										prime_yjdgr.setText("预计到港日：","");
									}
									if (!TextUtils.isEmpty(order.getCount())) {
										prime_zongjianshu.setText("总件数(件)：", order.getCount() + "");
									}else{
										prime_zongjianshu.setText("总件数(件)：","");
									}
									if (!TextUtils.isEmpty(order.getGrossWeight())) {
										prime_zongmaozhong.setText("总毛重(KG)：", order.getGrossWeight() + "");
									}else{
										prime_zongmaozhong.setText("总毛重(KG)：","");
									}
									if (!TextUtils.isEmpty(order.getVolume())) {
										prime_zongtiji.setText("总体积(m³)：", order.getVolume() + "");
									}
									else{
										prime_zongtiji.setText("总体积(m³)：","");
									}
									if (!TextUtils.isEmpty(order.getTeu())) {
										prime_zongbiaoxiangliang.setText("总标箱量：", order.getTeu() + "");
									}else{
										prime_zongbiaoxiangliang.setText("总标箱量：","");
									}
									if (!TextUtils.isEmpty(order.getGoodsDesc())) {
										prime_huowumiaoshu.setText("货物描述：", order.getGoodsDesc() + "");
									}else{
										prime_huowumiaoshu.setText("货物描述：","");
									}
								}
							} catch (JSONException e) {
								// As on the PRIME path, a JSONException leaves any rows not yet
								// filled unchanged.
								e.printStackTrace();
							}
						}
					}@Override
					public void onFailure(HttpException e, String s) {
						// Any failed detail request shows the no-network view even when connected,
						// so the reload button is the way to retry.
						not_work.setVisibility(View.VISIBLE);
						sc.setVisibility(View.GONE);
					}
				});
	}
}
