/*
 * Success screen shown after an exchange. It decodes two drawables into bitmaps with
 * BitmapUtil.readBitMap, using one as the background of the relBg container and the other in
 * imageBg, and then wires the back and record buttons.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.BitmapUtil;

/**
 * NewApi is suppressed for the setBackground call on relBg.
 */
@SuppressLint("NewApi")
public class ExchangerSucceedActivity extends BaseActivity implements View.OnClickListener{

	//声明控件
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private RelativeLayout relBg;
	private ImageView imageBg;
	private Button exchangerRecordBtn;
	private Bitmap bitmapRelBg;
	private Bitmap bitmapImageBg;
	private Drawable relBgdrawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_succeed);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		bitmapRelBg=BitmapUtil.readBitMap(this, R.drawable.mhome_application_bg,true);
		bitmapImageBg=BitmapUtil.readBitMap(this, R.drawable.iv_imagebg,true);
		// The layout background takes a Drawable, so the decoded bitmap is wrapped here.
		relBgdrawable = new BitmapDrawable(bitmapRelBg);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("兑换成功");
		relBg = (RelativeLayout) findViewById(R.id.relBg);
		relBg.setBackground(relBgdrawable);
		imageBg = (ImageView) findViewById(R.id.imageBg);
		imageBg.setImageBitmap(bitmapImageBg);
		exchangerRecordBtn = (Button) findViewById(R.id.exchangerRecordBtn);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
	}

	private void setOnClickListener() {
		exchangerRecordBtn.setOnClickListener(this);
		mTitleLeftRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.exchangerRecordBtn:
			startActivity(new Intent(this, ExchangeHistoryActivity.class));
			// This screen is closed after history opens, so pressing back from history skips the
			// success page.
			finish();
			break;
		default:
			break;
		}
	}
}
