/*
 * Shows the current user's collected freight rates as a paged list with pull-down refresh and
 * pull-up load-more, and opens a detail screen for a tapped entry. Views are looked up through the
 * activity after it is created. Both onStart and onResume run the connectivity check, which either
 * shows the no-network panel or requests page 0. Pull gestures call search with page 0 or
 * currPage, and its async callback merges results into the shared rates list, rebuilds the adapter
 * and enables or disables pull-up.
 */
package com.telnerix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.FreightRateDetailActivity;
import com.telnerix.adapter.FreightRateAdapter;
import com.telnerix.entities.FreightRate;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionShipRiceFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * 列表控件
	 */
	private ListView listView;
	/**
	 * 运价信息
	 */
	private List<FreightRate> rates;
	/**
	 * 当前页
	 */
	private int currPage = 1;
	/**
	 * 适配器
	 */
	private FreightRateAdapter adapter;
	/**
	 * 没有网络
	 */
	private View notwork;
	/**
	 * 重新加载
	 */
	private Button btn_notwork;
	/**
	 * 下拉刷新、上拉加载更多
	 */
	private PullToRefreshListView pullToRefreshLv;

	/**
	 * Loading indicator, hidden when a response or failure arrives and when the connectivity check
	 * finds no network.
	 */
	private LinearLayout loading;
	/**
	 * 暂无数据
	 */
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the child views are found later through the activity, not
		// read from this returned view.
		View view = inflater.inflate(R.layout.fragment_pull, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before onStart and onResume, since both call is_not_work, which uses notwork
		// and loading assigned here.
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		rates = new ArrayList<FreightRate>();

		loading = (LinearLayout) getActivity().findViewById(R.id.loadingLl);
		emptyView = getActivity().findViewById(R.id.emptyView);

		pullToRefreshLv = (PullToRefreshListView) getActivity().findViewById(
				R.id.pullToRefreshLv);

		// Starts with both directions; the first response switches to pull-down only if fewer than
		// 10 rates arrive.
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);// 上拉和下拉
		pullToRefreshLv.initSet();
		listView = pullToRefreshLv.getRefreshableView();
		pullToRefreshLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Whichever indicator is showing decides between reloading page 0 and
						// appending page currPage.
						if (pullToRefreshLv.isHeaderShown()) {
							// 显示头部时
							refreshData();
						}
						if (pullToRefreshLv.isFooterShown()) {
							// 显示尾部时
							loadMoteData();
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表有头部，位置需减一
				FreightRate item = (FreightRate) adapter
						.getItem(position - 1);
				Intent intent = new Intent(getActivity(),
						FreightRateDetailActivity.class);
				// The rate's shipping price id is passed under the extra key "code".
				intent.putExtra("code", item.getShippingPriceId());
				startActivity(intent);
			}
		});
		notwork = getActivity().findViewById(R.id.not_work);
		btn_notwork = (Button) getActivity().findViewById(R.id.btn_reload);

	}

	/**
	 * When online it loads page 0 with isFlag true, so these automatic loads show no success
	 * toast.
	 */
	public void is_not_work() {
		if (!WorkUtil.isNetworkAvailable(getActivity())) {

			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);

		} else {
			notwork.setVisibility(View.GONE);
			search(0,true);
		}
	}

	private void setOnClickListener() {
		btn_notwork.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			// The reload button re-runs onStart, which repeats the connectivity check before the
			// superclass call.
			onStart();
			break;
		}
	}

	public void onStart() {
		is_not_work();
		super.onStart();
	}

	public void onResume() {
		// Because onStart also runs the check, a normal start followed by resume issues the page 0
		// request from each.
		is_not_work();
		super.onResume();
	}

	protected void loadMoteData() {
		// currPage is 1 after page 0 loads and advances only when a full page of 10 or more
		// arrives.
		search(currPage, false);
	}

	protected void refreshData() {
		// isFlag false makes a successful refresh show a toast.
		search(0, false);
	}

	/**
	 * Page 0 clears and refills rates; any other page appends to it.
	 */
	private void search(final int page,final boolean isFlag) {
		String url = "http://api.freight.example:9001/app/shippingprice/collectionlist?uid=" + RongApp.selfId + "&page="
				+ page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					public void onStart() {
						super.onStart();
					}

					// Unlike the success path, a failure also ends the refresh animation and hides
					// the loading indicator before showing the no-network panel.
					public void onFailure(HttpException error, String msg) {
						loading.setVisibility(View.GONE);
						pullToRefreshLv.onRefreshComplete();
						notwork.setVisibility(View.VISIBLE);
						pullToRefreshLv.setVisibility(View.GONE);
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						loading.setVisibility(View.GONE);
						pullToRefreshLv.setVisibility(View.VISIBLE);
						listView.setEmptyView(emptyView);

						Gson gson = new Gson();
						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result);
							// A missing "data" key throws JSONException, handled in the catch with
							// a toast.
							String data = object.getString("data");
							Type type = new TypeToken<List<FreightRate>>(){}.getType();
							List<FreightRate> list = gson.fromJson(data,
									type);
							// Gson yields null for a JSON null, so an empty list stands in to keep
							// the size checks valid.
							if (list == null) {
								list = new ArrayList<FreightRate>();
							}
							if (page == 0) {
								if (rates != null && rates.size() > 0) {
									rates.clear();
								}
								// 不足一页时只允许下拉
								if (list.size() < 10) {
									// Fewer than 10 rates means page 0 is the only page, so
									// pull-up is turned off.
									pullToRefreshLv
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									// 允许上拉加载更多
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								rates.addAll(list);
								// Next pull-up will request page 1.
								currPage = 1;
								if(!isFlag){
									ToastUtils.toast("\u5237\u65b0\u6210\u529f");
								}
							} else {
								// For example, page 0 with 10 rates and then page 1 with 10 rates
								// leaves currPage at 2; a shorter page leaves it unchanged.
								if (list != null && list.size() >= 10) {
									rates.addAll(list);
									++currPage;
								} else {
									// A short page is treated as the last: items are appended and
									// pull-up is disabled until a refresh returns 10 or more.
									ToastUtils.toast("\u5df2\u52a0\u8f7d\u5168\u90e8\u8fd0\u4ef7\u4fe1\u606f");
									rates.addAll(list);
									adapter = new FreightRateAdapter(getActivity(),
											rates);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									listView.setSelection(rates.size()
											- list.size());
									pullToRefreshLv.onRefreshComplete();
									pullToRefreshLv
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
							// The adapter is recreated over the shared rates list for every
							// response.
							adapter = new FreightRateAdapter(getActivity(),
									rates);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Positions the list at the first item of the new batch, e.g. 10 when
							// 10 rates were appended to 10; after a refresh this is 0.
							listView.setSelection(rates.size() - list.size());
							pullToRefreshLv.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							pullToRefreshLv.onRefreshComplete();
							// A parse failure shows a toast and leaves the previous rates in
							// place.
							ToastUtils.toast("加载失败");
						}
					}
				});
	}
}
