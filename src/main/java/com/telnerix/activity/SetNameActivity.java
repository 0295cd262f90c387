/*
 * Edits a display name. The current name comes from the "name" extra, with the cursor placed at
 * the end. Saving rejects text containing emoji with a toast and keeps the screen open. Otherwise
 * it returns the trimmed name under "info" with RESULT_OK, hides the keyboard and finishes. The
 * back area finishes without a result.
 */
package com.telnerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.KeyBoardUtils;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.sortlist.ClearEditText;

/*
* 修改名字
* */
public class SetNameActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView BaoCunTv; //保存按钮
	private ClearEditText infoNameEt;
	private RelativeLayout mTitleLeftRL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_set);
		initializeView();
		setOnClickListener();
	}

	/**
	 * 初始化控件
	 */
	private void initializeView() {
		BaoCunTv = (TextView) findViewById(R.id.BaoCunTv);
		infoNameEt = (ClearEditText) findViewById(R.id.infoNameEt);
		infoNameEt.setText(getIntent().getStringExtra("name"));
		// Moves the cursor to the end of the preset name. This expects the caller to provide the
		// "name" extra.
		infoNameEt.setSelection(getIntent().getStringExtra("name").length());
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
	}

	/**
	 * 使控件生效
	 */
	private void setOnClickListener() {
		BaoCunTv.setOnClickListener(this);
		mTitleLeftRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.BaoCunTv:
			// The emoji check is applied before trimming. Breaking keeps the screen open for
			// correction.
			if(CheckUtil.containsEmoji(infoNameEt.getText().toString())){
				ToastUtils.toast("只能输入中文、英文或者数字");
				break;
			}

			Intent btnIntent = new Intent();
			// Only surrounding spaces are removed. An empty name is accepted and returned as an
			// empty string.
			btnIntent.putExtra("info", infoNameEt.getText().toString().trim());
			setResult(Activity.RESULT_OK, btnIntent);

			KeyBoardUtils.closeKeybord(infoNameEt, this);
			finish();
			break;
		default:
			break;
		}
	}

}
