/*
 * Shows the user's freight vouchers in a pull-to-refresh list, fetched page by page with the user
 * id and a page number. On each onResume, a network check shows the not_work panel when offline,
 * or otherwise loads page 0 as a first load. Pulling down reloads page 0, and pulling up requests
 * currPage. Each response's "data" array is parsed with Gson and merged into the shared gifts
 * list, which is wrapped in a new DCDAdapter every time. A page of fewer than 10 items is treated
 * as the last one, so the list then allows only pull-down.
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
import com.telnerix.adapter.DCDAdapter;
import com.telnerix.entities.DistrbutionEndDiscount;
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
 * 用户运费券界面
 */
public class DiscountCouponDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private List<DistrbutionEndDiscount> gifts;
	private ListView listView;
	private DCDAdapter dcdAdapter;
	private LinearLayout loading;
	private PullToRefreshListView pullToRefreshLv;
	/**
	 * Next page index for pull-up: reset to 1 after page 0 loads and incremented after a full
	 * page, so pages 0 and 1 of 10 items each leave it at 2.
	 */
	private int currPage = 1;
	private View emptyView;

	private View notwork;
	private Button btn_notwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_exchange);
		initializeView();
		setOnClickListener();
	}

	/**
	 * 实例化
	 */
	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("我的运费券");
		gifts = new ArrayList<DistrbutionEndDiscount>();
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		pullToRefreshLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);// 设置可上下拉刷新
		pullToRefreshLv.initSet();
		
		emptyView = findViewById(R.id.emptyView);
		listView = pullToRefreshLv.getRefreshableView();// 先从pullToRefreshLv获取可刷新列表,再呼叫ListView
		listView.setDivider(null);

		pullToRefreshLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Header and footer are checked separately, so the pull direction decides
						// which request is sent.
						if (pullToRefreshLv.isHeaderShown()) { // 下拉
							refreshData();
						}
						if (pullToRefreshLv.isFooterShown()) { // 上拉加载更多
							loadMoreData();
						}
					}
				});
		
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
	}

	/**
	 * 添加监听事件
	 */
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}
	
	/**
	 * Called from onResume and, through onResume, by the reload button; each online call reloads
	 * page 0 with isFirst true, replacing the list contents.
	 */
	public void is_not_work() {
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			search(0, true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		is_not_work();
	}

	protected void loadMoreData() {
		search(currPage, false);
	}

	protected void refreshData() {
		search(0, false);
	}

	private void search(final int page, final boolean isFirst) {// 请求并解析数据
		String url = "http://app.shipper.example:9001/app/voucher/list"
				+ "?uid=" + RongApp.selfId + "&page=" + page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any failure hides the list and loading view and shows the not_work
						// panel, whose reload button retries through onResume.
						notwork.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						pullToRefreshLv.onRefreshComplete();
						pullToRefreshLv.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only a first load reveals the list and attaches the empty view;
						// refreshes and page loads leave visibility alone.
						if (isFirst) {
							loading.setVisibility(View.GONE);
							pullToRefreshLv.setVisibility(View.VISIBLE);
							listView.setEmptyView(emptyView);
						}

						try {
							JSONObject jsonObj = new JSONObject(
									responseInfo.result);
							// A response without "data" throws JSONException, which is caught
							// below, so the refresh indicator is still stopped.
							String data = jsonObj.getString("data");
							Gson gson = new Gson();
							List<DistrbutionEndDiscount> listTemp = gson
									.fromJson(data,
											new TypeToken<List<DistrbutionEndDiscount>>() {
											}.getType());
							// Gson yields null for a JSON null, so an empty list is used to keep
							// the size checks and addAll working.
							if (listTemp == null) {
								listTemp = new ArrayList<DistrbutionEndDiscount>();
							}
							// Page 0 replaces the list; later pages append to it.
							if (page == 0) {
								if (gifts!= null && gifts.size() > 0) {
									gifts.clear();
								}
								
								// Fewer than 10 items means there is no further page, so pull-up
								// is turned off; a full page turns it back on.
								if(listTemp.size()<10){
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置只能下拉刷新
								}else{
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								
								gifts.addAll(listTemp);
								currPage = 1;
								if(!isFirst){
									ToastUtils.toast("刷新成功");
								}
							} else {
								if(listTemp==null||listTemp.size()<10){
									ToastUtils.toast("已查找到全部信息");
									gifts.addAll(listTemp);
									dcdAdapter = new DCDAdapter(DiscountCouponDetailActivity.this,gifts);
									listView.setAdapter(dcdAdapter);
									dcdAdapter.notifyDataSetChanged();
									listView.setSelection(gifts.size()- listTemp.size());
									pullToRefreshLv.onRefreshComplete();
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置只能下拉刷新
								}else{
									gifts.addAll(listTemp);
									currPage++;
									
								}
							}
							dcdAdapter = new DCDAdapter(DiscountCouponDetailActivity.this, gifts);
							listView.setAdapter(dcdAdapter);
							dcdAdapter.notifyDataSetChanged();
							// Scrolls to the first item of the newest batch, for example position
							// 10 when 4 items are added to 10 existing ones, or position 0 after a
							// page 0 reload.
							listView.setSelection(gifts.size() - listTemp.size());
							pullToRefreshLv.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							pullToRefreshLv.onRefreshComplete();
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL: // 标题栏左侧布局监听事件
			finish();
			break;
		case R.id.btn_reload:
			// Reuses onResume so the network check runs again before the first-page reload.
			onResume();
			break;
		default:
			break;
		}
	}
}
