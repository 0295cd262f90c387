/*
 * Shows a screen with four information category text views and a back button in the title bar. All
 * five views get this activity as their click listener. onClick acts only on the back layout,
 * which closes the screen.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

public class ClassifyInformationActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private TextView tv_industry_information,tv_nterior_information,tv_news_information,tv_real_time_information;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_classify_information);
		
		initializeView();
		setOnClickListener();
		
	}
	
	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("搜索");
		
		tv_industry_information=(TextView) findViewById(R.id.tv_industry_information);
		tv_nterior_information=(TextView) findViewById(R.id.tv_nterior_information);
		tv_news_information=(TextView) findViewById(R.id.tv_news_information);
		tv_real_time_information=(TextView) findViewById(R.id.tv_real_time_information);
		
	}
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		tv_industry_information.setOnClickListener(this);
		tv_nterior_information.setOnClickListener(this);
		tv_news_information.setOnClickListener(this);
		tv_real_time_information.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. With no default case, any id other than the back layout
		// leaves the method without effect.
		switch (v.getId()) {
		
		case R.id.mTitleLeftRL :
			this.finish();
			break;
		
		}
		
	}
}
