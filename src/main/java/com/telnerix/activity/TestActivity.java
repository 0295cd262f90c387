/*
 * Activity that only shows the null_view layout and does nothing else.
 */
package com.telnerix.activity;

import android.os.Bundle;

import com.telnerix.R;

public class TestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.null_view);
    }
}
