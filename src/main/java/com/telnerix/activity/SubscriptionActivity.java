/*
 * Subscription screen that sets its title to "订阅" and closes when the left area of the title bar
 * is tapped.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

/**
 * 订阅界面
 */
public class SubscriptionActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		initializeView();
		setOnClickListener();

	}

	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("订阅");
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left area has this listener registered, so any other ID falls
		// through to default and does nothing.
		switch (v.getId()) {

		case R.id.mTitleLeftRL:
			finish();
			break;
		default:
			break;
		}

	}
}
