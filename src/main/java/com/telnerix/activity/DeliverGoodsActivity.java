/*
 * Collects the first step of a shipment request (sender, contact name, contact phone, departure
 * and destination ports, and ship date) and passes the values as extras to
 * GoodsDescriptionActivity. If the user is logged in, the sender fields are filled from
 * RongApp.user at creation. Otherwise LoginActivity is started with request code 11, and the
 * fields are filled when that result returns. Ports are picked in PortListActivity under request
 * codes 0 and 1, and the "info" extra of a successful result is written into the matching field.
 * The date comes from a CalendarPopup, and the next button checks every field before moving on.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.KeyBoardUtils;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.widget.ItemClear;
import com.telnerix.widget.selectdate.CalendarPopup;
import com.telnerix.widget.selectdate.CustomDate;

/**
 * 我要发货界面1
 */
public class DeliverGoodsActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout mTitleLeftRL;
	private RelativeLayout mTitleRightRL;

	private LinearLayout senderLl;
	private LinearLayout goodsSendDateLl;

	private ClearEditText goodsSenderEt;
	private ClearEditText contactEt;
	private ClearEditText contactPhoneEt;

	private Button deliverGoodsNextBtn;
	private LinearLayout departureLl;
	private LinearLayout destinationLl;
	private ItemClear departureTv;
	private ItemClear destinationTv;

	private ItemClear setDateTv;

	private TextView titleTv;
	private ImageView mTitleRightImage;

	private CalendarPopup calendarPopup;

	private String consigner;
	private String startPort;
	private String endPort;
	private String contactName;
	private String contactTel;
	private String date;
	
	/**
	 * Holds the instance that last ran onCreate, assigned only after its views and listeners are
	 * set up.
	 */
	public static DeliverGoodsActivity deliverGoodsActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliver_goods);
		initializeView();
		setOnClickListener();
		deliverGoodsActivity = this;
	}

	/**
	 * 实例化
	 */
	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("我要发货");

		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_order_history);

		senderLl = (LinearLayout) findViewById(R.id.senderLl);

		goodsSenderEt = (ClearEditText) findViewById(R.id.goodsSenderEt);
		contactEt = (ClearEditText) findViewById(R.id.contactEt);
		contactPhoneEt = (ClearEditText) findViewById(R.id.contactPhoneEt);

		// When the user is not logged in, the screen still finishes building; the sender fields
		// keep their layout text until onActivityResult sees request code 11.
		if (RongApp.isLogin) {
			fillSender();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivityForResult(intent, 11);
			overridePendingTransition(R.anim.slide_in_from_bottom,
					R.anim.keep_state);
		}

		deliverGoodsNextBtn = (Button) findViewById(R.id.deliverGoodsNextBtn);
		departureLl = (LinearLayout) findViewById(R.id.departureLl);
		destinationLl = (LinearLayout) findViewById(R.id.destinationLl);
		departureTv = (ItemClear) findViewById(R.id.departureTv);
		destinationTv = (ItemClear) findViewById(R.id.destinationTv);
		goodsSendDateLl = (LinearLayout) findViewById(R.id.goodsSendDateLl);
		setDateTv = (ItemClear) findViewById(R.id.setDateTv);

		calendarPopup = new CalendarPopup(this, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Pads month and day to two digits, so month 3 and day 15 are written as year-03-15; this
		// is the text the next button later validates and sends.
		calendarPopup.setDateListener(new CalendarPopup.DateListener() {
			@Override
			public void setdate(CustomDate date) {
				String month = null;
				String day = null;
				if (date.month < 10) {
					month = "0" + date.month;
				} else {
					month = new StringBuilder().append(
							date.month).toString();
				}
				if (date.day < 10) {
					day = "0" + date.day;
				} else {
					day = new StringBuilder().append(date.day)
							.toString();
				}
				setDateTv.setText(new StringBuilder().append(date.year)
						.append("-").append(month).append("-").append(day)
						.toString());
			}
		});
		// Gives the date field a starting value from PhoneUtil.getDay(1), which the popup listener
		// replaces when the user picks a date.
		setDateTv.setText(PhoneUtil.getDay(1));
	}

	/**
	 * 添加监听事件
	 */
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		departureLl.setOnClickListener(this);
		destinationLl.setOnClickListener(this);
		deliverGoodsNextBtn.setOnClickListener(this);
		goodsSendDateLl.setOnClickListener(this);
		senderLl.setOnClickListener(this);
		
		// No case in onClick matches this id, so a tap on the sender field falls through to
		// default and does nothing.
		goodsSenderEt.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// shuxing runs on every onStart, not only the first, so the clear icons are hidden again
		// each time the user returns from another screen.
		shuxing();
	}

	private void shuxing() {
		goodsSenderEt.setClearIconVisible(false);
		contactEt.setClearIconVisible(false);
		contactPhoneEt.setClearIconVisible(false);
		
		setDateTv.yincang(false);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.mTitleLeftRL: // 标题栏左侧布局监听事件
			finish();
			break;

		case R.id.mTitleRightRL: 
			intent = new Intent(DeliverGoodsActivity.this, EntrustHistoryActivity.class);
			startActivity(intent);
			break;

		case R.id.departureLl: // 出发地布局监听事件
			// Only the departure request carries "type" 0; the two requests differ by "history" 7
			// or 8 and by request codes 0 and 1, which onActivityResult uses to pick the field.
			Intent departrueIntent = new Intent(this, PortListActivity.class);
			departrueIntent.putExtra("type", 0);
			departrueIntent.putExtra("history", 7);
			startActivityForResult(departrueIntent, 0);
			break;

		case R.id.destinationLl: // 目的地布局监听事件
			Intent destinationIntent = new Intent(this, PortListActivity.class);
			destinationIntent.putExtra("history", 8);
			startActivityForResult(destinationIntent, 1);
			break;

		case R.id.goodsSendDateLl: // 发货日期布局监听事件
			// Hides the clear icons and closes the keyboard for all three text fields so the
			// popup, anchored below the date row, is not covered.
			goodsSenderEt.setClearIconVisible(false);
			contactEt.setClearIconVisible(false);
			contactPhoneEt.setClearIconVisible(false);
			calendarPopup.showAsDropDown(goodsSendDateLl);
			
			KeyBoardUtils.closeKeybord(goodsSenderEt, this);
			KeyBoardUtils.closeKeybord(contactEt, this);
			KeyBoardUtils.closeKeybord(contactPhoneEt, this);
			break;

		case R.id.deliverGoodsNextBtn: // 表单完善界面下一步按钮监听事件
			consigner = goodsSenderEt.getText().toString().trim();
			startPort = departureTv.getText().toString().trim();
			endPort = destinationTv.getText().toString().trim();
			contactName = contactEt.getText().toString().trim();
			contactTel = contactPhoneEt.getText().toString().trim();
			date = setDateTv.getText().toString().trim();

			// Any field that is empty after trimming stops submission with a toast; no further
			// checks run.
			if (consigner == null || "".equals(consigner) || startPort == null
					|| "".equals(startPort) || endPort == null
					|| "".equals(endPort) || contactName == null
					|| "".equals(contactName) || contactTel == null
					|| "".equals(contactTel) || date == null
					|| "".equals(date)) {
				ToastUtils.toast("请输入完整信息");
			} else {
				// A result of -1 from PhoneUtil.compareToday rejects the date; any other result
				// lets the form continue.
				if (PhoneUtil.compareToday(date) == -1) {
					ToastUtils.toast("发货日期必须大于当前时间");
				} else {
					// Only the sender and contact name are checked for emoji; the return leaves
					// onClick without starting the next screen.
					if (CheckUtil.containsEmoji(consigner.toString())|| CheckUtil.containsEmoji(contactName.toString())) {
						ToastUtils.toast("只能输入中文、英文或者数字");
						return;
					}
					Intent nextIntent = new Intent(
							DeliverGoodsActivity.this,
							GoodsDescriptionActivity.class);
					// Each value is sent as a String extra under the same name as its field.
					nextIntent.putExtra("consigner", consigner);
					nextIntent.putExtra("startPort", startPort);
					nextIntent.putExtra("endPort", endPort);
					nextIntent.putExtra("contactName", contactName);
					nextIntent.putExtra("contactTel", contactTel);
					nextIntent.putExtra("date", date);
					startActivity(nextIntent);
				}
			}

			break;
		default:
			break;
		}
	}

	/** 用登录用户的公司(或姓名)、姓名和手机号填充发货人、联系人和联系电话 */
	private void fillSender() {
		// The sender field takes the company if it is non-empty, then the name, and is cleared
		// otherwise; contact and phone are only overwritten when the user has a non-empty value.
		if (RongApp.user.getCompany() != null
				&& !"".equals(RongApp.user.getCompany())) {
			goodsSenderEt.setText(RongApp.user.getCompany());
		} else if (RongApp.user.getName() != null
				&& !"".equals(RongApp.user.getName())) {
			goodsSenderEt.setText(RongApp.user.getName());
		} else {
			goodsSenderEt.setText("");
		}
		if (RongApp.user.getName() != null
				&& !"".equals(RongApp.user.getName())) {
			contactEt.setText(RongApp.user.getName());
		}
		if (RongApp.user.getMobile() != null
				&& !"".equals(RongApp.user.getMobile())) {
			contactPhoneEt.setText(RongApp.user.getMobile());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 调用父类方法
		super.onActivityResult(requestCode, resultCode, data);
		// 登录返回后填充发货人、联系人和联系电话
		if (requestCode == 11 && RongApp.isLogin && RongApp.user != null) {
			fillSender();
		}
		// 首先判断执行结果是否成功
		if (resultCode == RESULT_OK) {
			// 根据请求码判断是哪个返回值
			switch (requestCode) {
			case 0: // 当请求码是0即出发地信息（已定义请求码为0）
				// Shows the port text returned under "info" by PortListActivity.
				departureTv.setText(data.getStringExtra("info"));
				departureTv.yincang(true);
				break;
			case 1: // 当请求码是1即目的地信息（已定义请求码为1）
				destinationTv.setText(data.getStringExtra("info"));
				destinationTv.yincang(true);
				break;
			default:
				break;
			}
		}
	}
}
