/*
 * Does the same as BaseActivity for FragmentActivity subclasses: each is added to
 * ActivityCollector in onCreate and removed in onDestroy. Overrides must call super to stay
 * registered.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telnerix.utils.ActivityCollector;

/**
 * 含Fragment的Activity的基类：与BaseActivity一样登记到ActivityCollector。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
