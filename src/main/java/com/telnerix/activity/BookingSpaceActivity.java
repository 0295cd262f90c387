/*
 * Shows one freight-rate offer and lets the signed-in user book container space on it. onCreate
 * binds the views, pre-fills the contact fields from the session user in RongApp, then checks
 * connectivity: offline shows a reload panel, while online fetches the rate detail by the "code"
 * extra and fills in ports, carrier and per-container prices. Tapping confirm re-checks the
 * network, then isNull validates the form in a fixed order and only then calls getBookingSave to
 * post it. On a "0" status the success screen opens, and this screen plus any still-referenced
 * freight-rate search, result and detail screens are closed.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.FreightRate;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.GoodsNum;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingSpaceActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mTitleLeftRL;
	private TextView tv_departure_space,tv_destination_space,tv_company_space;//起运港，目的港，船公司
	private TextView tv_sailing_space,tv_space_20gp,tv_space_40gp,tv_space_40hq;//开航日期  20gp,40gp,40hq
	private TextView titleTv;
	private LinearLayout linear20gp;
	private LinearLayout linear40gp;
	private LinearLayout linear40hq;
	private GoodsNum gd_20gp;
	private GoodsNum gd_40gp;
	private GoodsNum gd_40hq;
	private EditText et_number_of_cases,et_rough_weight2,et_please_input_volume2;//件数，毛重，体积
	private EditText et_booking_spaceperson,et_booking_space_company,et_booking_space_phone,et_remark;//订舱人，订舱公司，联系电话，备注
	private Button btn_affirm_booking_space1;//确认订舱

//	获取传递过来的数据
	private String code;
	/**
	 * Set only by a successful detail response and read only inside that response handler; the
	 * booking post uses code, not this object.
	 */
	private FreightRate rate;
	private View notwork;
	private Button btn_notwork;
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_space);
		initializeView();
		setOnClickListener();
	}
	
	private void initializeView() {
//		得到传递过来的code码
		code = getIntent().getStringExtra("code");
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		tv_departure_space = (TextView) findViewById(R.id.tv_departure_space);//起运港
		tv_destination_space = (TextView) findViewById(R.id.tv_destination_space);//目的港
		tv_company_space = (TextView) findViewById(R.id.tv_company_space);//船公司
		tv_sailing_space = (TextView) findViewById(R.id.tv_sailing_space);//开航时间
		tv_space_20gp = (TextView) findViewById(R.id.tv_space_20gp);//20gp
		tv_space_40gp = (TextView) findViewById(R.id.tv_space_40gp);//40gp
		tv_space_40hq = (TextView) findViewById(R.id.tv_space_40hq);//40hq
		linear20gp = (LinearLayout) findViewById(R.id.linear20gp);
		linear40gp = (LinearLayout) findViewById(R.id.linear40gp);
		linear40hq = (LinearLayout) findViewById(R.id.linear40hq);
		gd_20gp = (GoodsNum) findViewById(R.id.gd_20gp);//20gp填写的数量
		gd_40gp = (GoodsNum) findViewById(R.id.gd_40gp);//40gp填写的数量
		gd_40hq = (GoodsNum) findViewById(R.id.gd_40hq);//40hq填写的数量
		gd_20gp.setTextColor(getResources().getColor(R.color.text_yellow));
		gd_40gp.setTextColor(getResources().getColor(R.color.text_yellow));
		gd_40hq.setTextColor(getResources().getColor(R.color.text_yellow));
		et_number_of_cases = (EditText) findViewById(R.id.et_number_of_cases);//件数
		et_rough_weight2 = (EditText) findViewById(R.id.et_rough_weight2);//毛重t
		et_please_input_volume2 = (EditText) findViewById(R.id.et_please_input_volume2);//请输入体积
		et_booking_spaceperson = (EditText) findViewById(R.id.et_booking_spaceperson);//订舱人
		et_booking_space_company = (EditText) findViewById(R.id.et_booking_space_company);//订舱公司
		et_booking_space_phone = (EditText) findViewById(R.id.et_booking_space_phone);//联系电话
		et_remark = (EditText) findViewById(R.id.et_remark);//备注
		titleTv = (TextView) findViewById(R.id.titleTv);
		btn_affirm_booking_space1 = (Button) findViewById(R.id.btn_affirm_booking_space1);//确认订舱
		// Each contact field is pre-filled only when its session value is non-null and non-empty;
		// otherwise the field keeps whatever the layout defines.
		if(!(RongApp.user.getCompany() == null)&&!("").equals(RongApp.user.getCompany())){
			et_booking_space_company.setText(RongApp.user.getCompany());
		}
		if(!(RongApp.user.getName() == null) && !("").equals(RongApp.user.getName())){
			et_booking_spaceperson.setText(RongApp.user.getName()+"");
		}
		if(!(RongApp.user.getMobile() == null)&&!("").equals(RongApp.user.getMobile())){
			et_booking_space_phone.setText(RongApp.user.getMobile()+"");
		}
		titleTv.setText("订舱");
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		// Must run after notwork, scrollview and every detail view are bound, because it may start
		// getDetail, whose callback writes to them.
		is_not_work();
	}
	
	/**
	 * Toggles between the offline panel and the form. It is also the reload button's handler, so
	 * each tap re-checks connectivity and, when online, fetches the detail again.
	 */
	public void is_not_work() {
		if(!WorkUtil.isNetworkAvailable(BookingSpaceActivity.this)){
			notwork.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
		}else{
			scrollview.setVisibility(View.VISIBLE);
			notwork.setVisibility(View.GONE);
//			根据code码获取到数据，填写到相对应的界面
			getDetail(code);
		}
	}

	private void setOnClickListener() {
		btn_notwork.setOnClickListener(this);
		mTitleLeftRL.setOnClickListener(this);
		btn_affirm_booking_space1.setOnClickListener(this);
	}
	/**
	 * Checks run in a fixed order and only the first failing rule's toast is shown. The quantity
	 * rule fails only when all three counters are empty, so a single non-empty counter passes.
	 * Company and contact name are then rejected if they contain emoji. getBookingSave is called
	 * only when every check passes.
	 */
	public void isNull(){
		if(("").equals(gd_20gp.getNum().toString()) && ("").equals(gd_40gp.getNum().toString()) && ("").equals(gd_40hq.getNum().toString())){
			ToastUtils.toast("请填写数量");
			return;
		}
		if(("").equals(et_booking_space_company.getText().toString().trim())){
			ToastUtils.toast("请填写订舱公司");
			return;
		}
		if(("").equals(et_booking_spaceperson.getText().toString().trim())){
			ToastUtils.toast("请填写订舱人");
			return;
		}
		if(("").equals(et_booking_space_phone.getText().toString().trim())){
			ToastUtils.toast("请填写订舱联系电话");
			return;
		}
		if(CheckUtil.containsEmoji(et_booking_space_company.getText().toString())||CheckUtil.containsEmoji(et_booking_spaceperson.getText().toString())){
			ToastUtils.toast("只能输入中文、英文或者数字");
			return;
		}
		getBookingSave();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_affirm_booking_space1:
//			确认订舱
			if(!WorkUtil.isNetworkAvailable(BookingSpaceActivity.this)){
				ToastUtils.toast("请检查网络是否连接。");
				return;
			}
			isNull();
			break;
		case R.id.mTitleLeftRL:
//			返回
			finish();
			break;
		case R.id.btn_reload:
			is_not_work();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据code码获取到数据，填写到相对应的界面
	 * @param code
	 */
	private void getDetail(String code){
		// The reply is a JSON envelope with status and data, and only status "0" fills the form.
		String url = "http://server.example:9001/app/shippingprice/app/detail?shipingPriceId="+code;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				// A failed fetch switches to the offline panel, whose reload button calls
				// is_not_work to retry.
				notwork.setVisibility(View.VISIBLE);
				scrollview.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String status = jsonObject.getString("status");
					if("0".equals(status)){
						String data = jsonObject.getString("data");
						// data is a JSON string that Gson maps onto FreightRate; fields missing
						// from it stay null.
						rate = new Gson().fromJson(data, FreightRate.class);
						tv_departure_space.setText(rate.getStartPortName());//起运港
						tv_destination_space.setText(rate.getEndPortName());//目的港
						tv_company_space.setText(rate.getCarrierCode());//船公司
						// The sailing-date view shows the current device date, not a value taken
						// from the rate.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");//表示日期的字符串
						tv_sailing_space.setText(format.format(new Date()));//开航时间
						// A container row is hidden when its price is null or empty, but its
						// GoodsNum counter still exists and its count is still posted in
						// getBookingSave.
						if("".equals(rate.getGp20Price())||rate.getGp20Price()==null){
							linear20gp.setVisibility(View.GONE);
						}else{
							tv_space_20gp.setText(rate.getGp20Price());
						}
						if("".equals(rate.getGp40Price())||rate.getGp40Price()==null){
							linear40gp.setVisibility(View.GONE);
						}else{
							tv_space_40gp.setText(rate.getGp40Price());
						}
						if("".equals(rate.getHq40Price())||rate.getHq40Price()==null){
							linear40hq.setVisibility(View.GONE);
						}else{
							tv_space_40hq.setText(rate.getHq40Price());
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing status or data key lands here. The form stays
					// visible, with the views that were not yet filled left as they were.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 订舱
	 */
	public void getBookingSave(){
		String url = "http://server.example:9001/app/booking/save";
		RequestParams params = new RequestParams();
		// Sent as form body fields; RongApp.selfId fills both updateUid and customerUid.
		params.addBodyParameter("shippingPriceId", code);
		params.addBodyParameter("updateUid", RongApp.selfId);
		params.addBodyParameter("cusAgentCode", RongApp.user.getShippingAgentId());
		params.addBodyParameter("customerUid", RongApp.selfId);
		params.addBodyParameter("cusCompany", et_booking_space_company.getText().toString());
		params.addBodyParameter("cusContactName", et_booking_spaceperson.getText().toString());
		params.addBodyParameter("cusPhone", et_booking_space_phone.getText().toString());
		// Cases, gross weight, volume and remark are sent exactly as typed, including empty
		// strings, because isNull does not check them.
		params.addBodyParameter("packingNum", et_number_of_cases.getText().toString());
		params.addBodyParameter("grossWeight", et_rough_weight2.getText().toString());
		params.addBodyParameter("volume", et_please_input_volume2.getText().toString());
		// Each container count is posted as the text of its GoodsNum counter.
		params.addBodyParameter("gp20Count", gd_20gp.getNum().toString());
		params.addBodyParameter("gp40Count", gd_40gp.getNum().toString());
		params.addBodyParameter("hq40Count", gd_40hq.getNum().toString());
		params.addBodyParameter("remarks", et_remark.getText().toString());
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtils.toast("网络连接异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jObject = new JSONObject(responseInfo.result);
					String status = jObject.getString("status");
					// "200008" shows a not-found toast; any other non-zero status gives no
					// feedback.
					if("200008".equals(status)){
						ToastUtils.toast("该数据不存在。");
					}else if("0".equals(status)){
						Intent space_intent = new Intent(BookingSpaceActivity.this,BookingSpaceSucceedActivity.class);
						startActivity(space_intent);
						// After the success screen is started, this activity and any freight-rate
						// search, result and detail activities still held in their static fields
						// are finished, so pressing back does not return into the booking flow.
						finish();
						if(FreightRateDetailActivity.freightRateDetailActivity!=null){
							FreightRateDetailActivity.freightRateDetailActivity.finish();
						}
						if(FreightRateResultActivity.freightRateResultActivity!=null){
							FreightRateResultActivity.freightRateResultActivity.finish();
						}
						if(FreightRateSearchActivity.freightRateSearchActivity!=null){
							FreightRateSearchActivity.freightRateSearchActivity.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
