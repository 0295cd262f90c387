/*
 * Collects shipment query criteria and starts ShipmentResultActivity with them. Departure port,
 * destination and carrier are picked in PortListActivity or ShipCompanyListActivity, opened for
 * result with request codes 0, 1 and 2, and written back in onActivityResult. The date comes from
 * a CalendarPopup and the week span from a RowPopup. The query button reads the four text fields
 * plus weeks and passes them as extras.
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

public class QueryShipmentActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleTv;
	private RelativeLayout mTitleLeftRL;
	private LinearLayout departureLl;
	private ItemClear departureTv;
	private LinearLayout companyLl;
	private ItemClear companyTv;
	private LinearLayout destinationLl;
	private ItemClear destinationTv;
	private LinearLayout selectDateLl;
	private ItemClear selectDateTv;
	private LinearLayout weekLl;
	private ItemClear weekTv;
	/**
	 * Labels from R.array.week_select, one popup row each, in array order.
	 */
	private String[] week;
	/**
	 * Week span sent as the "weeks" extra: the chosen popup position plus one, "2" by default, ""
	 * after the field is cleared.
	 */
	private String weeks;
	private RowPopup popup;
	private CalendarPopup calendarPopup;
	private Button queryBtn;
	private String carrier;
	private String startPort;
	private String endPort;
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_shipment);

		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("船期查询");

		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);

		departureLl = (LinearLayout) findViewById(R.id.departureLl);
		destinationLl = (LinearLayout) findViewById(R.id.destinationLl);
		companyLl = (LinearLayout) findViewById(R.id.companyLl);
		selectDateLl = (LinearLayout) findViewById(R.id.selectDateLl);

		departureTv = (ItemClear) findViewById(R.id.departureTv);
		destinationTv = (ItemClear) findViewById(R.id.destinationTv);
		companyTv = (ItemClear) findViewById(R.id.companyTv);
		selectDateTv = (ItemClear) findViewById(R.id.selectDateTv);

		// Prefilled so a query can run without opening the calendar.
		selectDateTv.setText(PhoneUtil.getDay(1));

		weekLl = (LinearLayout) findViewById(R.id.weekLl);
		popup = new RowPopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setAnimationStyle(R.style.popup_animation);
		weekTv = (ItemClear) findViewById(R.id.weekTv);
		weekTv.setClearListener(new ItemClear.ClearListener() {
			@Override
			public void clear() {
				weeks = "";
			}
		});

		week = getResources().getStringArray(R.array.week_select);

		queryBtn = (Button) findViewById(R.id.queryBtn);

		// Rows keep the array order, so a click at position p sets weeks to p + 1.
		for (int i = 0; i < week.length; i++) {
			popup.addAction(new ActionItem(week[i]));
		}
		calendarPopup = new CalendarPopup(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		calendarPopup.setDateListener(new CalendarPopup.DateListener() {

			@Override
			public void setdate(CustomDate date) {
				String month;
				// Month and day are padded to two digits: month 3 and day 7 become "03" and "07",
				// giving year-03-07 text.
				if (date.month < 10) {
					month = "0" + date.month;
				} else {
					month = date.month + "";
				}
				String day;
				if (date.day < 10) {
					day = "0" + date.day;
				} else {
					day = date.day + "";
				}
				selectDateTv.setText(date.year + "-" + month + "-" + day);
			}
		});

		// This default label pairs with weeks "2", the same value the popup's second row (position
		// 1) produces.
		weekTv.setText("二周内");
		weeks = "2";
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		departureLl.setOnClickListener(this);
		destinationLl.setOnClickListener(this);
		companyLl.setOnClickListener(this);
		selectDateLl.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		weekLl.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from the picker screens, and calls
		// yincang(false) on the week and date fields.
		shuxing();
	}

	private void shuxing() {
		weekTv.yincang(false);
		selectDateTv.yincang(false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.departureLl:
			intent = new Intent(this, PortListActivity.class);
			// Only the departure pick passes type 0; the history value differs per field (1, 2 and
			// 1).
			intent.putExtra("type", 0);
			intent.putExtra("history", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.destinationLl:
			intent = new Intent(this, PortListActivity.class);
			intent.putExtra("history", 2);
			startActivityForResult(intent, 1);
			break;
		case R.id.companyLl:
			intent = new Intent(this, ShipCompanyListActivity.class);
			intent.putExtra("history", 1);
			startActivityForResult(intent, 2);
			break;
		case R.id.weekLl:
			popup.show(weekLl);
			// The item listener is set again on each open; it updates both the label and weeks.
			popup.setItemOnClickListener(new RowPopup.OnItemOnClickListener() {

				@Override
				public void onItemClick(ActionItem item, int position) {
					weekTv.setText(item.name);
					weeks = (position + 1) + "";
				}
			});
			break;
		case R.id.selectDateLl:
			calendarPopup.showAsDropDown(selectDateLl);
			break;
		case R.id.queryBtn:
			intent = new Intent(this, ShipmentResultActivity.class);

			// Each value is the field's current text, so a field left unpicked or cleared is sent
			// as whatever it shows, possibly empty.
			carrier = companyTv.getText().toString();
			startPort = departureTv.getText().toString();
			endPort = destinationTv.getText().toString();
			date = selectDateTv.getText().toString();

			intent.putExtra("carrier", carrier);
			intent.putExtra("startPort", startPort);
			intent.putExtra("endPort", endPort);
			intent.putExtra("date", date);
			intent.putExtra("weeks", weeks);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the fields unchanged; the request code chooses which field gets
		// the "info" extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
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
