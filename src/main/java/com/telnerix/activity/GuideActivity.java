/*
 * Builds a three-page ViewPager at first launch. Each page gets a background colour and a line of
 * text, and only the last page has a start button. Pressing it opens SelectActionActivity and
 * finishes this screen.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telnerix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页。SplashActivity已把isFirst置为false并结束自己；
 * 最后一页的按钮进入SelectActionActivity，与非首次启动且未选择身份时相同。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Its length sets the number of pages. colors is read with the same index, so it needs at
	 * least as many entries.
	 */
	private String[] texts = { "运价船期，一查便知", "货主货代，在线沟通", "订舱跟踪，随时掌握" };
	private int[] colors = { R.color.guide_page1_added, R.color.guide_page2_added,
			R.color.guide_page3_added };
	private ViewPager guideVp;
	private List<View> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initializeView();
	}

	private void initializeView() {
		guideVp = (ViewPager) findViewById(R.id.guideVp);
		pages = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < texts.length; i++) {
			// Pages are inflated once up front and held in pages, so the adapter only attaches and
			// detaches them.
			View page = inflater.inflate(R.layout.item_guide_page, null);
			page.setBackgroundColor(getResources().getColor(colors[i]));
			((TextView) page.findViewById(R.id.guideTextTv)).setText(texts[i]);
			// 只有最后一页显示开始按钮
			if (i == texts.length - 1) {
				Button startBtn = (Button) page.findViewById(R.id.guideStartBtn);
				startBtn.setVisibility(View.VISIBLE);
				startBtn.setOnClickListener(this);
			}
			pages.add(page);
		}
		// The page view itself serves as the page key: instantiateItem adds it and returns it,
		// isViewFromObject compares by identity, and destroyItem removes it.
		guideVp.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guideStartBtn:
			startActivity(new Intent(this, SelectActionActivity.class));
			// Finishing here keeps the back button from returning to the guide.
			finish();
			break;
		default:
			break;
		}
	}
}
