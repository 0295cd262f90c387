/*
 * Order lookup screen. It reads an order code, mbl and hbl from three clearable fields, and on
 * search opens OrdersResultListActivity with the three trimmed values plus empty date and weeks
 * extras. setOnClickListener registers this activity as click listener on the back area and the
 * search button. The search button is made unclickable after a search and clickable again in
 * onResume.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.KeyBoardUtils;
import com.telnerix.utils.sortlist.ClearEditText;

/**
 * 订单查询
 */
public class TrackOrderActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private View titleView;
	private ClearEditText orderCodeEt;
	// 提单号
	private ClearEditText mblEt;
	private ClearEditText hblEt;
	// 查询按钮
	private Button containerSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_order);
		// Views must be looked up before setOnClickListener runs, since it attaches the listener
		// to those fields.
		initializeView();
		setOnClickListener();
	}

	/**初始化所有Views
	 */
	private void initializeView() {
		titleView = findViewById(R.id.title);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("订单查询");

		orderCodeEt = (ClearEditText) findViewById(R.id.orderCodeEt);
		mblEt = (ClearEditText) findViewById(R.id.mblEt);
		hblEt = (ClearEditText) findViewById(R.id.hblEt);
		containerSearchBtn = (Button) findViewById(R.id.containerSearchBtn);

	}

	// 给所有Views注册监听器
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		containerSearchBtn.setOnClickListener(this);
	}

	// OnClick事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.weekLl:
			// Each field closes the soft keyboard separately, whichever one holds focus.
			KeyBoardUtils.closeKeybord(orderCodeEt, this);
			KeyBoardUtils.closeKeybord(mblEt, this);
			KeyBoardUtils.closeKeybord(hblEt, this);
			break;
		case R.id.selectDateLl:
			KeyBoardUtils.closeKeybord(orderCodeEt, this);
			KeyBoardUtils.closeKeybord(mblEt, this);
			KeyBoardUtils.closeKeybord(hblEt, this);
			break;
		case R.id.containerSearchBtn:
			Intent intent = new Intent(this, OrdersResultListActivity.class);
			intent.putExtra("orderCode", orderCodeEt.getText().toString().trim());
			intent.putExtra("mbl", mblEt.getText().toString().trim());
			intent.putExtra("hbl", hblEt.getText().toString().trim());
			// Date and weeks go out as empty strings, so the results screen filters only by the
			// three text fields.
			intent.putExtra("date", "");
			intent.putExtra("weeks", "");
			this.startActivity(intent);
			// Stays unclickable until onResume, so a second tap cannot open another results screen
			// before the user comes back.
			containerSearchBtn.setClickable(false);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables search once the results screen is closed and this screen is visible again.
		containerSearchBtn.setClickable(true);
	}
}
