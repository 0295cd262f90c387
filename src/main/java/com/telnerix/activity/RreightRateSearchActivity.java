/*
 * Shows a screen titled 兑换中心 whose only action is closing itself when the title bar's left area is
 * tapped. onCreate first inflates the layout, then finds the views, then attaches the listener,
 * because the listener step needs mTitleLeftRL to be found first.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

/**
 * 兑换中心
 */

public class RreightRateSearchActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_reg);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv=(TextView) findViewById(R.id.titleTv);
		titleTv.setText("兑换中心");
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
		default:
			break;
		}
	}
}
