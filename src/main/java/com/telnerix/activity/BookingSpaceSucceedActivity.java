/*
 * Confirmation screen shown after a booking succeeds. The title-bar back area simply closes it.
 * The button opens MyEntrustActivity with the extra "back" set to 1 and then finishes this screen,
 * so it does not stay on the back stack.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

public class BookingSpaceSucceedActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private Button btn_space_succeed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_space_succeed);
		initializeView();
		setOnClickListener();
	}
	
	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		btn_space_succeed = (Button) findViewById(R.id.btn_space_succeed);
		titleTv.setText("订舱成功");
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		btn_space_succeed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_space_succeed:
//				查看我的委托
				Intent space_intent = new Intent(BookingSpaceSucceedActivity.this,MyEntrustActivity.class);
				space_intent.putExtra("back", 1);
				startActivity(space_intent);
				finish();
				break;
			case R.id.mTitleLeftRL:
//				返回
				finish();
				break;

			default:
				break;
		}
	}
}
