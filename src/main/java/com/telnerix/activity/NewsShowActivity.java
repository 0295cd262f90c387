/*
 * Loads the page given in the "url" extra into a WebView, with the title taken from the "title"
 * extra or a default heading. JavaScript is on, and links open inside the same view.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

/**
 * 网页展示：显示extra "url"指向的网页，标题取extra "title"。
 */
public class NewsShowActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private WebView newsWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_show);
		initializeView();
		mTitleLeftRL.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		// 首页资讯只传url，没有title
		String title = getIntent().getStringExtra("title");
		// A missing title falls back to "资讯详情".
		titleTv.setText(title == null ? "资讯详情" : title);
		newsWv = (WebView) findViewById(R.id.newsWv);
		newsWv.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本WebView中打开
		newsWv.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// With no url the WebView stays blank rather than loading anything.
		if (url != null) {
			newsWv.loadUrl(url);
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy to release its resources.
		newsWv.destroy();
	}
}
