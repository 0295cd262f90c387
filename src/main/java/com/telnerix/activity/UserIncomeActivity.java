/*
 * Shows the user's points income and spending records as a pull-to-refresh list loaded page by
 * page, with the current balance taken from RongApp.goldCount at setup. initializeView builds the
 * views and then runs the network check, which loads page 0 when online. Pulling down reloads page
 * 0 and pulling up requests page currPage. search merges each page into the incomes list, rebuilds
 * the adapter and decides, by a 10-item page size, whether pull-up stays available.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.IncomeAdapter;
import com.telnerix.entities.Income;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收支明细界面
 */
public class UserIncomeActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mTitleLeftRL;
	private IncomeAdapter adapter;
	private TextView titleTv, currentGoldTv, tv_query;
	private PullToRefreshListView pullToRefreshLv;
	private ListView listView;
	/**
	 * Rows shown by the adapter; initializeView replaces it with a new empty list each time it
	 * runs, then page 0 clears it and later pages append to it.
	 */
	private List<Income> incomes;
	private View notwork;
	private LinearLayout loading;
	private LinearLayout linear;
	private Button btn_notwork;
	/**
	 * Next page to request on pull-up; set to 1 after a page-0 load and incremented only when a
	 * later page returns at least 10 records.
	 */
	private int currPage = 1;
	private View emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_income);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		incomes = new ArrayList<Income>();
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		linear = (LinearLayout) findViewById(R.id.linear);
		currentGoldTv = (TextView) findViewById(R.id.currentGoldTv);
		// The balance shown is whatever RongApp.goldCount holds when the view is set up; this
		// screen does not read it again afterwards.
		currentGoldTv.setText(RongApp.goldCount);
		titleTv = (TextView) findViewById(R.id.titleTv);
		tv_query = (TextView) findViewById(R.id.tv_query);
		titleTv.setText("收支明细");
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);

		pullToRefreshLv =
				(PullToRefreshListView) findViewById(R.id.incomeList);
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		emptyView = findViewById(R.id.emptyView);
		listView = pullToRefreshLv.getRefreshableView();

		pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (pullToRefreshLv.isHeaderShown()) {
					refreshData();
				}
				if (pullToRefreshLv.isFooterShown()) {
					loadMoreData();
				}
			}
		});
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		// The first load starts here rather than in onResume, so it runs once per onCreate and
		// again on each press of the reload button.
		is_not_work();
	}
	public void is_not_work() {
		/* 判断是否有网络连接 */
		boolean netState = WorkUtil.isNetworkAvailable(UserIncomeActivity.this);
		// Offline, the query label and linear container are hidden along with the loading view,
		// leaving only the no-network view; online they are shown and page 0 is requested as a
		// first load.
		if (!netState) {
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			tv_query.setVisibility(View.GONE);
			linear.setVisibility(View.GONE);
		} else {
			tv_query.setVisibility(View.VISIBLE);
			linear.setVisibility(View.VISIBLE);
			notwork.setVisibility(View.GONE);
			search(0, true);
		}
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	protected void loadMoreData() {
		search( currPage, false);
	}

	protected void refreshData() {
		search(0, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mTitleLeftRL:
				finish();
				break;
			case R.id.btn_reload:
				// Reload reruns the whole setup: views are looked up again, incomes starts empty,
				// the refresh listener is reattached and the network check loads page 0.
				initializeView();
				break;
		}
	}


	/**
	 * Requests one page of the records for RongApp.selfId through the caching HTTP client; isFirst
	 * hides the loading view, shows the list, attaches the empty view and suppresses the refresh
	 * toast.
	 */
	private void search(int requestedPage, final boolean isFirst) {
		final int page = requestedPage;
		String url =
				"http://app.freight.example:9001/app/goldlog/list?uid=" + RongApp.selfId
						+
						"&page=" + page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failure hides the list and the loading view and ends the refresh
						// animation, so no spinner keeps running over the no-network view.
						notwork.setVisibility(View.VISIBLE);
						pullToRefreshLv.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
						pullToRefreshLv.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (isFirst) {
							loading.setVisibility(View.GONE);
							pullToRefreshLv.setVisibility(View.VISIBLE);
							listView.setEmptyView(emptyView);
						}
						try {
							JSONObject object = new JSONObject(arg0.result);
							String data = object.getString("data");
							List<Income> temp =
									new Gson()
											.fromJson(
													data,
													new TypeToken<List<Income>>() {
													}
															.getType());
							if (temp == null) {
								temp = new ArrayList<Income>();
							}
							// Page 0 replaces the rows. For example, 4 records turn pull-up off,
							// while 10 keep both directions and the next pull-up asks for page 1.
							if (page == 0) {
								if (incomes != null && incomes.size() > 0) {
									incomes.clear();
								}
								if (temp.size() < 10) {
									pullToRefreshLv
											.setMode(
													PullToRefreshBase.Mode.PULL_FROM_START);
								} else
								{
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								incomes.addAll(temp);
								currPage = 1;
								if (!isFirst) {
									ToastUtils.toast("刷新成功");
								}
							} else {
								// A page of 10 or more is appended and advances currPage; fewer
								// means the last page, so its rows are appended, a done toast
								// shows and pull-up is turned off.
								if (temp != null && temp.size() >= 10) {
									incomes.addAll(temp);
									currPage++;

								} else {
									ToastUtils.toast("已查找到全部结果");
									incomes.addAll(temp);
									adapter =
											new IncomeAdapter(UserIncomeActivity.this,
													incomes);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									listView.setSelection(incomes.size() - temp.size());
									pullToRefreshLv.onRefreshComplete();
									pullToRefreshLv
											.setMode(
													PullToRefreshBase.Mode.PULL_FROM_START);
								}

							}
							adapter = new IncomeAdapter(UserIncomeActivity.this,
									incomes);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Scrolls to the first row of the new page: 30 records after appending
							// 10 gives index 20; after a page-0 load the index is 0.
							listView.setSelection(incomes.size() - temp.size());
							pullToRefreshLv.onRefreshComplete();
						} catch (JSONException e) {
							// A malformed response or missing data field still ends the refresh
							// animation and shows a load-failed toast, keeping the rows already
							// listed.
							e.printStackTrace();
							pullToRefreshLv.onRefreshComplete();
							ToastUtils.toast("数据加载失败");
						}
					}
				});

	}

}
