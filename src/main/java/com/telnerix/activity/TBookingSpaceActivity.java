/*
 * Runs the group-buy booking form. On start it prefills company, contact and phone from the
 * logged-in user, then, if the network is up, requests the voucher count and the group price
 * detail for the price id passed in the intent. The price detail fills the port, carrier and
 * currency views and sets up each priced container counter (20GP, 40GP, 40HQ) with the shared
 * total, paid and discount views, hiding counters that have no price. Picking vouchers opens a
 * separate screen whose result lowers the paid amount. Confirming validates the form and posts the
 * booking, then moves to the success screen on status 0.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.Preferential;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.GoodsNum;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TBookingSpaceActivity extends BaseActivity {

	@ViewInject(R.id.mTitleLeftRL)
	private RelativeLayout mTitleLeftRL;

	@ViewInject(R.id.titleTv)
	private TextView titleTv;

	@ViewInject(R.id.et_booking_space_company)
	private EditText et_booking_space_company;
	@ViewInject(R.id.et_booking_spaceperson)
	private EditText et_booking_spaceperson;
	@ViewInject(R.id.et_booking_space_phone)
	private EditText et_booking_space_phone;
	@ViewInject(R.id.et_number_of_cases)
	private EditText et_number_of_cases;
	@ViewInject(R.id.et_rough_weight2)
	private EditText et_rough_weight2;
	@ViewInject(R.id.et_please_input_volume2)
	private EditText et_please_input_volume2;
	@ViewInject(R.id.et_remark)
	private EditText et_remark;

	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	// 实付款
	@ViewInject(R.id.tv_shifukuan)
	private TextView tv_shifukuan;
	// 总运价
	@ViewInject(R.id.tv_zongyunjia)
	private TextView tv_zongyunjia;
	// 已抵运
	@ViewInject(R.id.tv_yidiyun)
	private TextView tv_yidiyun;
	// 抵运券
	@ViewInject(R.id.tv_diyunquan)
	private TextView tv_diyunquan;
	@ViewInject(R.id.tv_yidiyun_oo)
	private TextView tv_yidiyun_oo;
	// 货币ImageView
	@ViewInject(R.id.iv_bizhong)
	private ImageView iv_bizhong;
	@ViewInject(R.id.tv_th_qiyungang)
	private TextView tv_th_qiyungang;
	@ViewInject(R.id.tv_th_mudigang)
	private TextView tv_th_mudigang;
	private Drawable drawable;
	// 船公司
	@ViewInject(R.id.tv_th_cgs)
	private TextView tv_th_cgs;

	@ViewInject(R.id.tv_th_time)
	private TextView tv_th_time;

	@ViewInject(R.id.tv_space_20gp)
	private TextView tv_space_20gp;
	@ViewInject(R.id.tv_space_40gp)
	private TextView tv_space_40gp;
	@ViewInject(R.id.tv_space_40hq)
	private TextView tv_space_40hq;
	@ViewInject(R.id.gd_20gp)
	private GoodsNum gd_20gp;
	@ViewInject(R.id.gd_40gp)
	private GoodsNum gd_40gp;
	@ViewInject(R.id.gd_40hq)
	private GoodsNum gd_40hq;

	@ViewInject(R.id.linear_dyq)
	private LinearLayout linear_dyq;

	@ViewInject(R.id.btn_affirm_booking_space2)
	private Button btn_affirm_booking_space2;

	@ViewInject(R.id.linear20gp)
	private LinearLayout linear20gp;
	@ViewInject(R.id.linear40gp)
	private LinearLayout linear40gp;
	@ViewInject(R.id.linear40hq)
	private LinearLayout linear40hq;

	@ViewInject(R.id.scro)
	private ScrollView scro;
	@ViewInject(R.id.not_work)
	private View notwork;
	@ViewInject(R.id.btn_reload)
	private Button btn_notwork;

	/**
	 * Price id read from the intent extra "code". It is used both to fetch the price detail and as
	 * priceId when the booking is saved.
	 */
	private String code;

	/**
	 * Price detail parsed in getCode and null until a status-0 response arrives. onActivityResult
	 * reads it to decide which counters get the discount.
	 */
	private Preferential pref;
	/**
	 * Voucher ids returned by the voucher screen and sent as voucherIds. It stays null until a
	 * voucher result arrives.
	 */
	private String voucherIds;
	/**
	 * Voucher amount returned by the voucher screen. It must be a whole number because
	 * onActivityResult parses it with Integer.parseInt. It is also handed to each counter in
	 * getCode.
	 */
	private String dataintent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tbooking_space);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		titleTv.setText("团购订舱");
		code = getIntent().getStringExtra("code");
		// Totals start as "$ 0". The space after "$" matters, because the voucher click splits
		// this text on a space and reads the second part.
		tv_zongyunjia.setText("$ " + 0);
		tv_shifukuan.setText("$ " + 0);
		// Each contact field is prefilled only when the user value is non-null and non-empty;
		// otherwise the layout's own text stays.
		if (RongApp.user.getCompany() != null
				&& !"".equals(RongApp.user.getCompany())) {
			et_booking_space_company.setText(RongApp.user.getCompany());
		}
		if (RongApp.user.getName() != null
				&& !"".equals(RongApp.user.getName())) {
			et_booking_spaceperson.setText(RongApp.user.getName() + "");
		}
		if (RongApp.user.getMobile() != null
				&& !"".equals(RongApp.user.getMobile())) {
			et_booking_space_phone.setText(RongApp.user.getMobile() + "");
		}

		is_not_work();
	}

	/**
	 * 是否联网
	 */
	public void is_not_work() {
		// Without a network, only the no-network view shows and no request is sent. With one, the
		// form shows and both requests go out, and each callback updates its own views when it
		// arrives.
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			scro.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			scro.setVisibility(View.VISIBLE);
			getVoucherCount();
			getCode(code);
		}
	}

	/**
	 * Checks run in a fixed order and only the first problem is toasted. Counts are rejected only
	 * when all three counters are empty, so one filled counter is enough. Next, company, contact
	 * and phone must be non-blank after trimming. Finally, company and contact name must pass the
	 * emoji check before the booking is posted; the phone is not emoji-checked.
	 */
	public void isNull() {
		if ("".equals(gd_20gp.getNum().toString())
				&& "".equals(gd_40gp.getNum().toString())
				&& "".equals(gd_40hq.getNum().toString())) {
			ToastUtils.toast("请填写数量");
		} else if ("".equals(et_booking_space_company.getText().toString()
				.trim())) {
			ToastUtils.toast("请填写订舱公司");
		} else if ("".equals(et_booking_spaceperson.getText().toString().trim())) {
			ToastUtils.toast("请填写订舱人");
		} else if ("".equals(et_booking_space_phone.getText().toString().trim())) {
			ToastUtils.toast("请填写订舱联系电话");
		} else {
			if (!CheckUtil.containsEmoji(et_booking_space_company.getText()
					.toString())
					&& !CheckUtil
							.containsEmoji(et_booking_spaceperson.getText()
									.toString())) {
				getBookingSave();
			} else {
				ToastUtils.toast("只能输入中文、英文或者数字");
			}
		}
	}

	/**
	 * A transport failure or malformed JSON swaps in the no-network view, while a status other
	 * than "0" leaves the form as it is.
	 */
	private void getCode(String code) {
		final String url = "http://app.freight-booking.example:9001/app/groupprice/detail?priceId=" + code;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								notwork.setVisibility(View.VISIBLE);
								scro.setVisibility(View.GONE);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									String status = jsonObject
											.getString("status");
									if ("0".equals(status)) {
										Gson gson = new Gson();
										// 解析json
										pref = gson.fromJson(
												jsonObject
														.getString("data"),
												Preferential.class);
										tv_th_qiyungang.setText(pref
												.getStartPortCode());
										tv_th_mudigang.setText(pref
												.getEndPortCode());
										tv_th_cgs.setText("船公司："
												+ pref.getCarrierCode());
										// The departure date shown is the device's current date,
										// not a value from the response.
										tv_th_time.setText("预计开行日："
												+ new SimpleDateFormat(
														"yyyy-MM-dd")
														.format(new Date()));
										// 货币
										if (!"".equals(pref.getCurrency())
												&& pref.getCurrency() != null) {
											if (pref.getCurrency().equals(
													"EUR")) {
												drawable = getResources()
														.getDrawable(
																R.drawable.iv_eur01);
											} else if (pref.getCurrency()
													.equals("USD")) {
												drawable = getResources()
														.getDrawable(
																R.drawable.iv_yunjia01);
											} else {
												drawable = getResources()
														.getDrawable(
																R.drawable.iv_cny01);
											}
											iv_bizhong
													.setImageDrawable(drawable);
										}
										// 20gp
										if (!"".equals(pref.getGp20Price())
												&& pref.getGp20Price() != null) {
											tv_space_20gp.setText(pref
													.getGp20Price());
											gd_20gp.setText(tv_zongyunjia,
													pref.getGp20Price(),
													tv_shifukuan, dataintent,
													tv_yidiyun_oo,
													tv_diyunquan, tv_yidiyun);
											gd_20gp.addCost(gd_40gp, gd_40hq);
										} else {
											linear20gp.setVisibility(View.GONE);
										}
										// 40gp
										if (!"".equals(pref.getGp40Price())
												&& pref.getGp40Price() != null) {
											tv_space_40gp.setText(pref
													.getGp40Price());
											gd_40gp.setText(tv_zongyunjia,
													pref.getGp40Price(),
													tv_shifukuan, dataintent,
													tv_yidiyun_oo,
													tv_diyunquan, tv_yidiyun);
											gd_40gp.addCost(gd_20gp, gd_40hq);
										} else {
											linear40gp.setVisibility(View.GONE);
										}
										// 40hq
										if (!"".equals(pref.getHq40Price())
												&& pref.getHq40Price() != null) {
											tv_space_40hq.setText(pref
													.getHq40Price());
											gd_40hq.setText(tv_zongyunjia,
													pref.getHq40Price(),
													tv_shifukuan, dataintent,
													tv_yidiyun_oo,
													tv_diyunquan, tv_yidiyun);
											gd_40hq.addCost(gd_20gp, gd_40gp);
										} else {
											linear40hq.setVisibility(View.GONE);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									notwork.setVisibility(View.VISIBLE);
									scro.setVisibility(View.GONE);
								}
							}
						});
	}

	/**
	 * 订舱
	 */
	public void getBookingSave() {
		// Every form field is posted as a body parameter. Counts are the counters' raw text, and
		// voucherIds is null when no voucher was picked.
		String url = "http://app.freight-booking.example:9001/app/groupbooking/save";
		RequestParams params = new RequestParams();
		// 优惠价格ID
		params.addBodyParameter("priceId", code);
		// 代金券id组
		params.addBodyParameter("voucherIds", voucherIds);
		// 操作用户 id
		params.addBodyParameter("updateUid", RongApp.selfId);
		// 代理类型
		params.addBodyParameter("cusAgentCode", RongApp.user.getShippingAgentId());
		// 客户id
		params.addBodyParameter("customerUid", RongApp.selfId);
		// 订舱公司
		params.addBodyParameter("cusCompany",
				et_booking_space_company.getText().toString());
		// 订舱人
		params.addBodyParameter("cusContactName",
				et_booking_spaceperson.getText().toString());
		// 订舱人电话
		params.addBodyParameter("cusPhone", et_booking_space_phone.getText()
				.toString());
		// 件数
		params.addBodyParameter("packingNum", et_number_of_cases.getText()
				.toString());
		// 总重
		params.addBodyParameter("grossWeight", et_rough_weight2.getText()
				.toString());
		// 总体积
		params.addBodyParameter("volume", et_please_input_volume2.getText()
				.toString());
		// 20gp数量
		params.addBodyParameter("gp20Count", gd_20gp.getNum().toString());
		// 40gp数量
		params.addBodyParameter("gp40Count", gd_40gp.getNum().toString());
		// 40hq数量
		params.addBodyParameter("hq40Count", gd_40hq.getNum().toString());

		// 备注信息
		params.addBodyParameter("remarks", et_remark.getText().toString());
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.toast("网络连接异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result);
							String status;

							status = jsonObject.getString("status");
							// Status "200008" reports that the record does not exist. Status "0"
							// opens the success screen and finishes this one, so Back does not
							// return to the submitted form. Any other status or an unparseable
							// body shows the retry toast.
							if ("200008".equals(status)) {
								ToastUtils.toast("该数据不存在。");
							} else if("0".equals(status)){
								Intent space_intent = new Intent(TBookingSpaceActivity.this,BookingSpaceSucceedActivity.class);
								startActivity(space_intent);
								finish();
							} else {
								ToastUtils.toast("订舱失败，请稍后重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.toast("订舱失败，请稍后重试");
						}
					}
				});

	}

	// 获取代金券总数
	private void getVoucherCount() {
		// Called from is_not_work and again from onResume, so the first launch requests it twice.
		// Failures are ignored and tv_count keeps its previous text.
		final String url = "http://app.freight-booking.example:9001/app/voucher/count?uid=" + RongApp.selfId;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {
								jsonObject = jsonObject.getJSONObject("data");
								tv_count.setText(jsonObject
										.getString("voucherCount")
										+ "张可用");
								HttpUtilsTool.clearCache();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@OnClick({ R.id.not_work, R.id.btn_reload, R.id.linear_dyq, R.id.btn_affirm_booking_space2,
			R.id.mTitleLeftRL })
	public void onclick(View view) {
		// The no-network view and the reload button both retry the whole load through is_not_work.
		switch (view.getId()) {
		// 没有联网，重新加载
		case R.id.not_work:
		case R.id.btn_reload:
			is_not_work();
			break;
		// 返回
		case R.id.mTitleLeftRL:
			finish();
			break;
		// 抵运券
		case R.id.linear_dyq:
			Intent intent = new Intent(this, MyVoucherActivity.class);
			intent.putExtra("voucher", 0);
			// The total is read from text shaped "$ N", and N is kept in cacheSfk. An empty total,
			// or N equal to "0", means no containers are chosen, and break leaves the switch
			// without opening the voucher screen.
			if (tv_zongyunjia.getText().toString() != null
					&& !"".equals(tv_zongyunjia.getText().toString())) {
				cacheSfk = tv_zongyunjia.getText().toString().split(" ")[1];
				if ("0".equals(cacheSfk)) {
					ToastUtils.toast("请选择箱型箱量");
					break;
				}
			} else {
				ToastUtils.toast("请选择箱型箱量");
				break;
			}
			// 按照总价的十分之一获取最大抵用券面额的数字
			intent.putExtra("count", String
					.valueOf((int) (Integer.parseInt(cacheSfk) * 0.1)));
			// Request code 100 is the only result request here. onActivityResult does not check
			// the code and relies on cacheSfk having been set just above.
			startActivityForResult(intent, 100);

			break;
		case R.id.btn_affirm_booking_space2:
			// The network is checked before validation, and isNull posts the booking only if every
			// check passes.
			if (!WorkUtil.isNetworkAvailable(this)) {
				ToastUtils.toast("请检查网络是否连接。");
			} else {
				isNull();
			}
			break;
		}
	}

	// 实付款
	private String cacheSfk;

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the voucher count each time the screen returns to the foreground, including
		// after the voucher screen closes.
		getVoucherCount();
	}

	// 返回抵运券数量。
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as leaving the voucher screen without confirming,
		// leaves all amounts unchanged.
		if (resultCode == RESULT_OK) {
			// 显示已抵运。
			tv_yidiyun_oo.setText("已抵运");
			// 抵用券抵用总金额
			dataintent = data.getStringExtra("dataintent");
			// 抵用券id集合
			voucherIds = data.getStringExtra("voucherIds");
			tv_yidiyun.setText(dataintent + " USD");
			tv_diyunquan.setText("-$ " + dataintent);
			// Paid amount is the total minus the vouchers, as plain digits: cacheSfk "1000" and
			// dataintent "100" give "900", without the "$ " prefix used elsewhere.
			tv_shifukuan.setText(Integer.parseInt(cacheSfk)
					- Integer.parseInt(dataintent) + "");
			// Only counters whose price exists were set up in getCode, so only those receive the
			// discount and the confirm button.
			if (pref.getGp20Price() != null && !"".equals(pref.getGp20Price())) {
				gd_20gp.setDiscount(dataintent, btn_affirm_booking_space2);
			}
			if (pref.getGp40Price() != null && !"".equals(pref.getGp40Price())) {
				gd_40gp.setDiscount(dataintent, btn_affirm_booking_space2);
			}
			if (pref.getHq40Price() != null && !"".equals(pref.getHq40Price())) {
				gd_40hq.setDiscount(dataintent, btn_affirm_booking_space2);
			}
		}
	}

}
