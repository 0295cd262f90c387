/*
 * Adds each activity that extends this class to ActivityCollector in onCreate and removes it in
 * onDestroy, keeping the collector's list in step with the lifecycle. Subclasses that override
 * these methods must call super, or they drop out of that list.
 */
package com.telnerix.activity;

import android.app.Activity;
import android.os.Bundle;

import com.telnerix.utils.ActivityCollector;

/**
 * 所有普通Activity的基类：创建时登记到ActivityCollector，销毁时移除，
 * 以便注销、改密码后可用ActivityCollector.finishAll()关闭全部界面。
 */
public abstract class BaseActivity extends Activity {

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
