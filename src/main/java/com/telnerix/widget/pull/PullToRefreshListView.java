/*
 * Supplies a plain ListView as the scrolling child of the pull-to-refresh base and tells the base
 * when the list rests at its top or bottom edge, so a pull may begin there. The base's headerTv
 * becomes a non-selectable first header row. Item-click and empty-view setters are passed straight
 * to the inner list.
 */
package com.telnerix.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 下拉刷新列表. 下拉提示作为 ListView 自己的一行表头(不可点), 所以条目点击的 position 比数据下标大 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.addHeaderView(headerTv, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// No laid-out rows, as before the first layout or with an empty adapter, counts as being
		// at both edges.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// 提示行在第 0 行; 列表 setSelection 到第一个可选行时提示行会滚出顶部, 这时也算到顶
		return listView.getFirstVisiblePosition() <= 1
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int count = listView.getChildCount();
		if (count == 0) {
			return true;
		}
		// At the bottom when the adapter's last position is on screen and that row's bottom is
		// inside the bottom padding; getCount includes the header row, so one data item gives a
		// count of 2.
		return listView.getLastVisiblePosition() >= listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}
}
