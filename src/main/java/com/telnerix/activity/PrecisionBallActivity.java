/*
 * Query form whose choices come from picker screens, a calendar popup and a week-range popup, then
 * go on to PrecisionBallResultActivity. Each picker is opened with startActivityForResult and its
 * own request code, and onActivityResult writes the returned "info" string into the field that
 * code belongs to. The port pickers get history statuses 9 and 10, so PortListActivity keeps these
 * picks in their own history sets. On query, the field texts, the weeks number and one sort key
 * from the checkboxes are passed as intent extras.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 精准团ACTIVITY类
 */
public class PrecisionBallActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout linear_pre_qyg;
	private LinearLayout linear_pre_mdg;
	private LinearLayout linear_pre_hx;
	private LinearLayout linear_pre_companyLl;
	private LinearLayout linear_pre_selectDateLl;
	private LinearLayout linear_pre_weekLl;
	private Button pre_queryBtn;
	private RelativeLayout mTitleLeftRL;
	private CalendarPopup calendarPopup;
	private RowPopup popup;
	private String[] week;
	private CheckBox cb_pre_yzwls, cb_pre_yzhq, cb_pre_czcw;
	private ItemClear ic_pre_qiyungang, ic_pre_mudigang, ic_pre_hangxian, ic_pre_cgs, ic_pre_selectDateTv, ic_pref_weekTv;
	private TextView titleTv;

	/**
	 * Sent as the "weeks" extra: "2" at start to match the initial label, position + 1 from the
	 * popup, and "" after the field is cleared.
	 */
	private String weeks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_precision_ball);
		initializeView();
		setOnClickListener();
	}
	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		linear_pre_qyg = (LinearLayout) findViewById(R.id.linear_pre_qyg);
		linear_pre_mdg = (LinearLayout) findViewById(R.id.linear_pre_mdg);
		linear_pre_hx = (LinearLayout) findViewById(R.id.linear_pre_hx);
		linear_pre_companyLl = (LinearLayout) findViewById(R.id.linear_pre_companyLl);
		linear_pre_selectDateLl = (LinearLayout) findViewById(R.id.linear_pre_selectDateLl);
		linear_pre_weekLl = (LinearLayout) findViewById(R.id.linear_pre_weekLl);
		pre_queryBtn = (Button) findViewById(R.id.pre_queryBtn);

		ic_pre_qiyungang = (ItemClear) findViewById(R.id.ic_pre_qiyungang);
		ic_pre_mudigang = (ItemClear) findViewById(R.id.ic_pre_mudigang);
		ic_pre_hangxian = (ItemClear) findViewById(R.id.ic_pre_hangxian);
		ic_pre_cgs = (ItemClear) findViewById(R.id.ic_pre_cgs);
		ic_pre_selectDateTv = (ItemClear) findViewById(R.id.ic_pre_selectDateTv);
		ic_pref_weekTv = (ItemClear) findViewById(R.id.ic_pref_weekTv);

		cb_pre_yzwls = (CheckBox) findViewById(R.id.cb_pre_yzwls);
		cb_pre_yzhq = (CheckBox) findViewById(R.id.cb_pre_yzhq);
		cb_pre_czcw = (CheckBox) findViewById(R.id.cb_pre_czcw);

		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("精准团");
		ic_pre_selectDateTv.setText(PhoneUtil.getDay(1));
		popup = new RowPopup(PrecisionBallActivity.this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setAnimationStyle(R.style.popup_animation);

		ic_pref_weekTv.setClearListener(new ItemClear.ClearListener() {

			@Override
			public void clear() {
				weeks = "";
			}
		});
		week = getResources().getStringArray(R.array.week_select);
		// Popup rows follow the week_select array order, which the position + 1 mapping in the
		// item listener relies on.
		for (int i = 0; i < week.length; i++) {
			popup.addAction(new ActionItem(week[i]));
		}

		calendarPopup = new CalendarPopup(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		calendarPopup.setDateListener(new CalendarPopup.DateListener() {

			@Override
			public void setdate(CustomDate date) {
				String month, day;
				// Month and day are zero-padded, so month 3 and day 7 become "03" and "07" and the
				// field reads year-03-07.
				if (date.month < 10) {
					month = "0" + date.month;
				} else {
					month = date.month + "";
				}
				if (date.day < 10) {
					day = "0" + date.day;
				} else {
					day = date.day + "";
				}
				ic_pre_selectDateTv.setText(date.year + "-" + month + "-" + day);
			}
		});
		ic_pref_weekTv.setText("二周内");
		weeks="2";
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		linear_pre_qyg.setOnClickListener(this);
		linear_pre_mdg.setOnClickListener(this);
		linear_pre_hx.setOnClickListener(this);
		linear_pre_companyLl.setOnClickListener(this);
		linear_pre_selectDateLl.setOnClickListener(this);
		linear_pre_weekLl.setOnClickListener(this);
		pre_queryBtn.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		shuxing();
	}
	/**
	 * 设置个别属性
	 */
	private void shuxing() {
		ic_pref_weekTv.yincang(false);
		ic_pre_selectDateTv.yincang(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.linear_pre_qyg:
			// Request code 0 with history 9 and code 1 with history 10 route the returned port
			// code into the start-port or end-port field; neither intent sets "type", so
			// PortListActivity uses its default endpoint for both.
			Intent departrueIntent = new Intent(this, PortListActivity.class);
			departrueIntent.putExtra("history", 9);
			this.startActivityForResult(departrueIntent, 0);
			break;
		case R.id.linear_pre_mdg:
			Intent destinationIntent = new Intent(this, PortListActivity.class);
			destinationIntent.putExtra("history", 10);
			this.startActivityForResult(destinationIntent, 1);
			break;
		case R.id.linear_pre_hx:
			Intent linear_pre_hxIntent = new Intent(this, AriLineListActivity.class);
			linear_pre_hxIntent.putExtra("history", 1);
			this.startActivityForResult(linear_pre_hxIntent, 3);
			break;
		case R.id.linear_pre_companyLl:
			Intent companyIntent = new Intent(this, ShipCompanyListActivity.class);
			companyIntent.putExtra("history", 4);
			this.startActivityForResult(companyIntent, 2);
			break;
		case R.id.linear_pre_selectDateLl:
			calendarPopup.showAsDropDown(linear_pre_selectDateLl);
			break;
		case R.id.linear_pre_weekLl:
			popup.show(linear_pre_weekLl);
			// The listener is attached on every open and overwrites both the label and weeks;
			// picking the third row sets weeks to "3".
			popup.setItemOnClickListener(new RowPopup.OnItemOnClickListener() {

				@Override
				public void onItemClick(ActionItem item, int position) {
					ic_pref_weekTv.setText(item.name);
					weeks = (position + 1) + "";
				}
			});
			break;
		case R.id.pre_queryBtn:
			// replace(content, key) swaps the whole checkbox text for the key. A later checked box
			// overwrites an earlier one, so GRADE-DESC wins over BOOKINGTEU-DESC, which wins over
			// PV-DESC; with none checked orderBy is empty.
			String content = "";
			if (cb_pre_yzwls.isChecked()) {
				content = cb_pre_yzwls.getText().toString();
				content = content.replace(content, "PV-DESC");
			}
			if (cb_pre_yzhq.isChecked()) {
				content = cb_pre_yzhq.getText().toString();
				content = content.replace(content, "BOOKINGTEU-DESC");
			}
			if (cb_pre_czcw.isChecked()) {
				content = cb_pre_czcw.getText().toString();
				content = content.replace(content, "GRADE-DESC");
			}
			Intent pre_Intent = new Intent(this, PrecisionBallResultActivity.class);
			pre_Intent.putExtra("carrier", ic_pre_cgs.getText());
			pre_Intent.putExtra("startPort", ic_pre_qiyungang.getText());
			pre_Intent.putExtra("endPort", ic_pre_mudigang.getText());
			pre_Intent.putExtra("date", ic_pre_selectDateTv.getText());
			pre_Intent.putExtra("weeks", weeks);
			pre_Intent.putExtra("airline", ic_pre_hangxian.getText());
			pre_Intent.putExtra("orderBy", content.toString());
			this.startActivity(pre_Intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Sort boxes reset on every resume, including return from the result screen, so each query
		// is unsorted unless one is ticked again.
		cb_pre_yzwls.setChecked(false);
		cb_pre_yzhq.setChecked(false);
		cb_pre_czcw.setChecked(false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is read only for RESULT_OK, so backing out of a picker leaves its field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				ic_pre_qiyungang.setText(data.getStringExtra("info"));
				break;
			case 1:
				ic_pre_mudigang.setText(data.getStringExtra("info"));
				break;
			case 2:
				ic_pre_cgs.setText(data.getStringExtra("info"));
				break;
			case 3:
				ic_pre_hangxian.setText(data.getStringExtra("info"));
				break;
			default:
				break;
			}
		}
	}
}
