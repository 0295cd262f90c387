/*
 * Lets the user choose a gender with two radio buttons. The starting choice comes from the
 * "gender" extra: female is checked only when the extra equals "大美女", and male is checked in every
 * other case, including when the extra is absent. Tapping a button returns its label under "info"
 * with RESULT_OK. Every click, including the back area, reaches the finish call after the switch.
 */
package com.telnerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

/**
 * 设置性别
 *
 */
public class SetGenderActivity extends BaseActivity implements
		View.OnClickListener {

	private RadioButton male;
	private RadioButton female;
	private TextView titleTv;
	private RelativeLayout mTitleLeftRL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender_set);
		initializeView();
		setOnClickListener();
	}

	// 初始化控件
	private void initializeView() {
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("性别");
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);

		male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
		// The literal is compared with equals, so a null extra falls through to the male branch.
		gender = getIntent().getStringExtra("gender");
		if("大美女".equals(gender)){
			female.setChecked(true);
		}else{
			male.setChecked(true);
		}
	}

	/**
	 * Holds the gender passed in by the caller and is used only for choosing the initial check.
	 */
	private String gender;

	// 为控件加上监听器
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
        male.setOnClickListener(this);
        female.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
            case R.id.male://大帅哥

                Intent mIntent = new Intent();
                // The returned value is this display label, not a code. The caller receives the
                // same text it can pass back in as "gender".
                mIntent.putExtra("info", "大帅哥");
                setResult(Activity.RESULT_OK, mIntent);

                break;
            case R.id.female://大美女

                Intent intent = new Intent();
                intent.putExtra("info", "大美女");
                setResult(Activity.RESULT_OK, intent);

                break;

            default:
			break;
		}
        // Because this sits after the switch, any click closes the screen right away. A tap on a
        // radio button returns its result in one step, with no separate save.
        finish();

	}

}
