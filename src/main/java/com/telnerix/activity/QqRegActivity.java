/*
 * Shows the QQ account login layout, sets its title text and closes the screen when the title
 * bar's left area is tapped.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

public class QqRegActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qq_reg);

		initializeView();
		// Must run after initializeView, which finds the view this registers on.
		setOnClickListener();

	}

	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("使用QQ账号登录");

	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		}
	}

}
