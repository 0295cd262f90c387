/*
 * Collects freight-rate query fields and starts FreightRateResultActivity with them as string
 * extras. Ports and carrier come back from list screens through startActivityForResult and
 * onActivityResult. The week and transit choices come from two RowPopups, and the date comes from
 * a CalendarPopup. The weeks and isHub fields hold the query values that sit behind the texts
 * shown in weekTv and hubTv. The popup callbacks and clear listeners keep the two in step. The
 * static instance field lets another screen reach the live instance.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.widget.ActionItem;
import com.telnerix.widget.ItemClear;
import com.telnerix.widget.RowPopup;
import com.telnerix.widget.selectdate.CalendarPopup;
import com.telnerix.widget.selectdate.CustomDate;

/**
 * 运费询价：选择船公司、起运港、目的港、日期、周数和中转/直达，
 * 以字符串extra交给FreightRateResultActivity。订舱成功后BookingSpaceActivity通过
 * freightRateSearchActivity关闭本界面。
 */
public class FreightRateSearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
	 * destroying an older instance never clears a newer one.
	 */
	public static FreightRateSearchActivity freightRateSearchActivity;

	/** 中转/直达选项，与hubValues一一对应：不限 ""，直达 "false"，中转 "true" */
	private String[] hubNames = { "不限", "直达", "中转" };
	/**
	 * Indexed by the hub popup's position, so its order must match hubNames entry for entry.
	 */
	private String[] hubValues = { "", "false", "true" };

	private TextView titleTv;
	private RelativeLayout mTitleLeftRL;
	private LinearLayout companyLl;
	private ItemClear companyTv;
	private LinearLayout departureLl;
	private ItemClear departureTv;
	private LinearLayout destinationLl;
	private ItemClear destinationTv;
	private LinearLayout selectDateLl;
	private ItemClear selectDateTv;
	private LinearLayout weekLl;
	private ItemClear weekTv;
	private LinearLayout hubLl;
	private ItemClear hubTv;
	private Button queryBtn;
	private RowPopup popup;
	private RowPopup hubPopup;
	private CalendarPopup calendarPopup;
	/**
	 * Weeks value sent with the query: "2" by default, position + 1 after a popup pick, and ""
	 * once weekTv is cleared.
	 */
	private String weeks;
	/**
	 * Transit value sent with the query, taken from hubValues; "" (no limit) by default and after
	 * clearing.
	 */
	private String isHub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freight_rate_search);
		freightRateSearchActivity = this;

		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("运费询价");
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);

		companyLl = (LinearLayout) findViewById(R.id.companyLl);
		departureLl = (LinearLayout) findViewById(R.id.departureLl);
		destinationLl = (LinearLayout) findViewById(R.id.destinationLl);
		selectDateLl = (LinearLayout) findViewById(R.id.selectDateLl);
		weekLl = (LinearLayout) findViewById(R.id.weekLl);
		hubLl = (LinearLayout) findViewById(R.id.hubLl);

		companyTv = (ItemClear) findViewById(R.id.companyTv);
		departureTv = (ItemClear) findViewById(R.id.departureTv);
		destinationTv = (ItemClear) findViewById(R.id.destinationTv);
		selectDateTv = (ItemClear) findViewById(R.id.selectDateTv);
		weekTv = (ItemClear) findViewById(R.id.weekTv);
		hubTv = (ItemClear) findViewById(R.id.hubTv);
		queryBtn = (Button) findViewById(R.id.queryBtn);

		// The date field starts with the text from PhoneUtil.getDay(1) and is replaced only by a
		// calendar pick.
		selectDateTv.setText(PhoneUtil.getDay(1));

		// 周数：位置从0开始，值从1开始
		popup = new RowPopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setAnimationStyle(R.style.popup_animation);
		String[] week = getResources().getStringArray(R.array.week_select);
		for (int i = 0; i < week.length; i++) {
			popup.addAction(new ActionItem(week[i]));
		}
		// Clearing the week field also empties weeks, so the query does not send a value the
		// screen no longer shows.
		weekTv.setClearListener(new ItemClear.ClearListener() {
			@Override
			public void clear() {
				weeks = "";
			}
		});

		hubPopup = new RowPopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hubPopup.setAnimationStyle(R.style.popup_animation);
		for (int i = 0; i < hubNames.length; i++) {
			hubPopup.addAction(new ActionItem(hubNames[i]));
		}
		// Clearing the transit field resets isHub to "", the same value as the "不限" option.
		hubTv.setClearListener(new ItemClear.ClearListener() {
			@Override
			public void clear() {
				isHub = "";
			}
		});

		calendarPopup = new CalendarPopup(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		calendarPopup.setDateListener(new CalendarPopup.DateListener() {

			@Override
			public void setdate(CustomDate date) {
				// 补零，保持 yyyy-MM-dd
				String month = date.month < 10 ? "0" + date.month : date.month + "";
				String day = date.day < 10 ? "0" + date.day : date.day + "";
				selectDateTv.setText(date.year + "-" + month + "-" + day);
			}
		});

		// 默认值与显示文字一起设置
		weekTv.setText("二周内");
		// "2" is what the week popup would produce for position 1, so the default follows the same
		// position + 1 rule.
		weeks = "2";
		hubTv.setText(hubNames[0]);
		isHub = hubValues[0];
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		companyLl.setOnClickListener(this);
		departureLl.setOnClickListener(this);
		destinationLl.setOnClickListener(this);
		selectDateLl.setOnClickListener(this);
		weekLl.setOnClickListener(this);
		hubLl.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		weekTv.yincang(false);
		selectDateTv.yincang(false);
		hubTv.yincang(false);
	}

	@Override
	protected void onDestroy() {
		// The identity check skips clearing when a newer instance has already replaced the static
		// reference.
		if (freightRateSearchActivity == this) {
			freightRateSearchActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.departureLl:
			// 请求码0、1、2分别对应起运港、目的港、船公司，与onActivityResult保持一致
			intent = new Intent(this, PortListActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("history", 3);
			startActivityForResult(intent, 0);
			break;
		case R.id.destinationLl:
			intent = new Intent(this, PortListActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("history", 4);
			startActivityForResult(intent, 1);
			break;
		case R.id.companyLl:
			intent = new Intent(this, ShipCompanyListActivity.class);
			intent.putExtra("history", 2);
			startActivityForResult(intent, 2);
			break;
		case R.id.selectDateLl:
			calendarPopup.showAsDropDown(selectDateLl);
			break;
		case R.id.weekLl:
			popup.show(weekLl);
			// The listener is set again on every open. It only writes into the screen's fields, so
			// replacing it each time changes nothing else.
			popup.setItemOnClickListener(new RowPopup.OnItemOnClickListener() {

				@Override
				public void onItemClick(ActionItem item, int position) {
					weekTv.setText(item.name);
					// Position 0 gives "1" and position 2 gives "3".
					weeks = (position + 1) + "";
				}
			});
			break;
		case R.id.hubLl:
			hubPopup.show(hubLl);
			hubPopup.setItemOnClickListener(new RowPopup.OnItemOnClickListener() {

				@Override
				public void onItemClick(ActionItem item, int position) {
					hubTv.setText(item.name);
					// Position 2 ("中转") gives "true" and position 1 ("直达") gives "false".
					isHub = hubValues[position];
				}
			});
			break;
		case R.id.queryBtn:
			intent = new Intent(this, FreightRateResultActivity.class);
			// Values are read from the shown texts at click time, so an empty field is sent as an
			// empty string.
			intent.putExtra("carrier", companyTv.getText().toString());
			intent.putExtra("startPort", departureTv.getText().toString());
			intent.putExtra("endPort", destinationTv.getText().toString());
			intent.putExtra("date", selectDateTv.getText().toString());
			intent.putExtra("weeks", weeks);
			intent.putExtra("isHub", isHub);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消选择时保持原值
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The request code chooses the field. Each list screen returns its selection in
				// the "info" extra.
				departureTv.setText(data.getStringExtra("info"));
				break;
			case 1:
				destinationTv.setText(data.getStringExtra("info"));
				break;
			case 2:
				companyTv.setText(data.getStringExtra("info"));
				break;
			}
		}
	}
}
