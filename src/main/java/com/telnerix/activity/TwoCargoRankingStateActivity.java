/*
 * Static help screen for the ranking page, opened from the ranking screen's "?" button. It sets
 * its title and closes itself when the left title area is tapped.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

public class TwoCargoRankingStateActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_cargo_ranking_state);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView)findViewById(R.id.titleTv);
		titleTv.setText("二货排名说明");
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.mTitleLeftRL:
			finish();
			break;
		}
		
	}

}
