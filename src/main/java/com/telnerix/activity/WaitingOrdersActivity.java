/*
 * A waiting-for-order screen set inside a sliding menu; the left and right title areas both close
 * it, and a button opens the entrust history screen. Public toggle(View) has the signature a
 * layout onClick attribute needs, and it opens or closes the menu.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.widget.SlidingMenu;

/**
 * 等待接单
 */
public class WaitingOrdersActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mTitleLeftRL, mTitleRightRL;
	private Button seeEntrustBtn;

	private TextView titleTv, mTitleRightTv;
	//侧滑菜单
	private SlidingMenu slideMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiting_orders);
			
		initializeView();
		setOnClickListener();
	}

	/**
	 * 初始化
	 */
	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		seeEntrustBtn = (Button) findViewById(R.id.seeEntrustBtn);
		titleTv = (TextView) findViewById(R.id.titleTv);
		mTitleRightTv = (TextView) findViewById(R.id.mTitleRightTv);
	
		titleTv.setText("等待接单");
		mTitleRightTv.setText("完成");
		
		slideMenu=(SlidingMenu)findViewById(R.id.slideMenu);
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		seeEntrustBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mTitleLeftRL:
				finish();
				break;
			// The right-hand title action only closes the screen, the same as the left one.
			case R.id.mTitleRightRL:
				finish();
				break;
			case R.id.seeEntrustBtn:
				Intent mintent = new Intent(WaitingOrdersActivity.this, EntrustHistoryActivity.class);
				startActivity(mintent);
				break;
			default:
				break;
		}

	}
	@Override 
	protected void onResume() { 
	    super.onResume(); 
	    // Asks the sliding menu to lay itself out again each time the screen comes back to the
	    // foreground.
	    slideMenu.requestLayout();
	}
	
	public void toggle(View v){
		slideMenu.toggle();
	}
}
