/*
 * Shows the detail of one shipment and lets the user either grab it or view its quote, depending
 * on the mode passed in the starting intent. onCreate calls initializeView, which reads the intent
 * extras, finds the views and calls is_not_work. is_not_work either shows the offline layer or
 * calls getDetail. getDetail sends an HTTP GET and, on a status of "0", parses the data into
 * entrust and fills the rows. Button taps that need entrust do nothing until that response has
 * arrived.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.Entrust;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.EntrustDetailView;
import com.telnerix.widget.SlidingMenu;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单功能部分 - 委托详情
 *
 */
public class GrabGoodsDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private SlidingMenu slideMenu;
	/**
	 * Rows filled by the getDetail callback; basicInfoView and goodsDescriptionView get only their
	 * icon and heading in initializeView.
	 */
	private EntrustDetailView basicInfoView, departureView, destinationView, countView, grossWeightView, volumeView,
			senderView, contactView, mobileView, goodsTypeView, sendDateView, goodsDescriptionView;
	private TextView gp20CountTv, gp40CountTv, hq40CountTv, goodsDescriptionTv;
	
	private Button doGrabBtn;
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private String consignmentId;
	private String grabQuotedId;
	private String done, status;
	/**
	 * Mode taken from the "not" extra: 1 means grab, 2 means view quote, and any other value
	 * leaves the action button with no effect.
	 */
	private int grab;
	/**
	 * Read from the intent only in grab mode (grab == 1); otherwise it stays false.
	 */
	private boolean isInvalid=false;
	/**
	 * Stays null until a response with status "0" is parsed, so onClick checks it before building
	 * intents from its counts.
	 */
	private Entrust entrust;
	private Button btn_notwork;
	private View notwork;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// The static field holds the most recently created instance of this activity until it is destroyed.
		grabgoodsdetailactivity=this;
		initializeView();
		setOnClickListener();
	}

	/** 初始化 */
	private void initializeView() {
		done = getIntent().getStringExtra("done");
		status = getIntent().getStringExtra("status");
		slideMenu = (SlidingMenu)findViewById(R.id.slideMenu);
		basicInfoView = (EntrustDetailView)findViewById(R.id.basicInfoView);
		departureView = (EntrustDetailView)findViewById(R.id.departureView);
		destinationView = (EntrustDetailView)findViewById(R.id.destinationView);
		countView = (EntrustDetailView)findViewById(R.id.countView);
		grossWeightView = (EntrustDetailView)findViewById(R.id.grossWeightView);
		volumeView = (EntrustDetailView)findViewById(R.id.volumeView);
		gp20CountTv = (TextView)findViewById(R.id.gp20CountTv);
		gp40CountTv = (TextView)findViewById(R.id.gp40CountTv);
		hq40CountTv = (TextView)findViewById(R.id.hq40CountTv);
		senderView = (EntrustDetailView)findViewById(R.id.senderView);
		contactView = (EntrustDetailView)findViewById(R.id.contactView);
		mobileView = (EntrustDetailView)findViewById(R.id.mobileView);
		goodsTypeView = (EntrustDetailView)findViewById(R.id.goodsTypeView);
		sendDateView = (EntrustDetailView)findViewById(R.id.sendDateView);
		goodsDescriptionView = (EntrustDetailView)findViewById(R.id.goodsDescriptionView);
		goodsDescriptionTv = (TextView)findViewById(R.id.goodsDescriptionTv);
		doGrabBtn = (Button)findViewById(R.id.doGrabBtn);
		mTitleLeftRL = (RelativeLayout)findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView)findViewById(R.id.titleTv);
		titleTv.setText("货物详情");
		consignmentId = getIntent().getStringExtra("code");
		grabQuotedId = getIntent().getStringExtra("grabQuotedId");
		// When the extra is absent, the default 10 matches neither mode, so neither branch in
		// onClick runs.
		grab = getIntent().getIntExtra("not", 10);
		if (grab == 1) {
			isInvalid=getIntent().getBooleanExtra("isInvalid",false);
			// An invalid grab keeps the button visible but disabled, so onClick never receives it.
			if (isInvalid){
				doGrabBtn.setEnabled(false);
			}
		}else if (grab == 2){
			// Only mode 2 relabels the button; mode 1 keeps the layout's own label.
			doGrabBtn.setText("查看报价");
		}

		basicInfoView.initializeData(R.drawable.iv_basic_info, "基本信息", "");
		goodsDescriptionView.initializeData(R.drawable.iv_entrust_box_type_01, "货物描述:", "");

		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);

		// Runs last, after every view it and getDetail use has been looked up.
		is_not_work();
	}

	/**
	 * Checks connectivity once per call; if the network is down, nothing is fetched until the
	 * reload button runs initializeView again.
	 */
	public void is_not_work() {
		if (!WorkUtil.isNetworkAvailable(GrabGoodsDetailActivity.this)) {
			notwork.setVisibility(View.VISIBLE);
		} else {
			notwork.setVisibility(View.GONE);
			getDetail(consignmentId);
		}
	}
	/** 点击事件 */
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		doGrabBtn.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.doGrabBtn:
			if (grab == 1) {
				/** 此为抢单，如果已经登录调到填写界面，没有登录就跳转到登录界面 */
				if(RongApp.shippingAgentId != null && !"".equals(RongApp.shippingAgentId)){
					// The tap is ignored until the detail has loaded, because the next screen
					// needs the counts, weight and volume.
					if (entrust == null) {
						break;
					}
					Intent intent = new Intent(GrabGoodsDetailActivity.this,
							FillMyCompanyInfoActivity.class);
					intent.putExtra("code", consignmentId);
					intent.putExtra("gp20", entrust.getGp20Count());
					intent.putExtra("gp40", entrust.getGp40Count());
					intent.putExtra("hq40", entrust.getHq40Count());
					intent.putExtra("count", entrust.getCount());
					intent.putExtra("grossWeight", entrust.getGrossWeight());
					intent.putExtra("volume", entrust.getVolume());
					startActivity(intent);
				}else{
					startActivity(new Intent(GrabGoodsDetailActivity.this,EmployeeEnterActivity.class));
				}
				
			} else if (grab == 2) {
				/** 查看报价，跳转到SeeQuoteActivity */
				if (entrust == null) {
					break;
				}
				// This screen reads its container counts under the keys "20gp", "40gp" and "40hq",
				// not the "gp20"-style keys used for the grab screen.
				Intent intent = new Intent(this, SeeQuoteActivity.class);
				intent.putExtra("grabQuotedId", grabQuotedId);
				intent.putExtra("20gp", entrust.getGp20Count());
				intent.putExtra("40gp", entrust.getGp40Count());
				intent.putExtra("40hq", entrust.getHq40Count());
				intent.putExtra("done", done);
				intent.putExtra("status", status);
				// Passes "grab" as the value of the "grab" extra, which is a String here rather
				// than the int mode.
				intent.putExtra("grab", "grab");
				startActivity(intent);
			}
			break;
		case R.id.btn_reload:
			// Re-runs the whole setup: extras are read again, views are looked up again and the
			// connectivity check and fetch are repeated.
			initializeView();
			break;
		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		// Forces the sliding menu to measure and lay out again each time the screen returns to the
		// foreground.
		slideMenu.requestLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so destroying an older
		// instance cannot clear a newer one.
		if (grabgoodsdetailactivity == this) {
			grabgoodsdetailactivity = null;
		}
	}

	private void getDetail(String code) {
		// The id is concatenated without encoding, so a null id becomes the text "null" in the
		// query.
		String url = "http://api.freight.example:9001/app/shipment/detail?shipmentId="+code;
		HttpUtilsTool.getInstance()
		.getHttpUtilsHasCache()
		.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed request only shows a toast; the offline layer stays hidden and entrust
				// keeps its previous value.
				ToastUtils.toast("网络连接异常，请检查网络");
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					// getString throws JSONException when "status" or "data" is missing; the catch
					// below handles it.
					String status = jsonObject.getString("status");
					// Any other status leaves the rows unchanged and entrust untouched, so the
					// action button still does nothing.
					if ("0".equals(status)) {
						entrust = new Gson().fromJson(jsonObject.getString("data"), Entrust.class);
						departureView.initializeData("起运港:", entrust.getStartPort());
						destinationView.initializeData("目的港:", entrust.getEndPort());
						countView.initializeData("件数:", entrust.getCount());
						grossWeightView.initializeData("毛重(kg):", entrust.getGrossWeight());
						volumeView.initializeData("体积(m³):", entrust.getVolume());
						gp20CountTv.setText(entrust.getGp20Count());
						gp40CountTv.setText(entrust.getGp40Count());
						hq40CountTv.setText(entrust.getHq40Count());
						senderView.initializeData("发货人:", entrust.getConsigner());
						contactView.initializeData("联系人:", entrust.getContactName());
						mobileView.initializeData("联系电话:", entrust.getContactTel());
						goodsTypeView.initializeData("货物类型:", entrust.getCargoType());
						sendDateView.initializeData("发货日期:", entrust.getDate());
						goodsDescriptionTv.setText(entrust.getCargoDesc());
					}
				}catch (JSONException e) {
					// Parse errors are only logged; the user sees no message.
					e.printStackTrace();
				}
			}
		});
	}

	/** 抽屉公共方法 */
	public void toggle(View v) {
		// Takes a View so it fits a click-handler signature; the argument itself is not used.
		slideMenu.toggle();
	}
	/**
	 * Set in onCreate and cleared in onDestroy; it is null whenever no instance is alive.
	 */
	public static GrabGoodsDetailActivity grabgoodsdetailactivity;
}
