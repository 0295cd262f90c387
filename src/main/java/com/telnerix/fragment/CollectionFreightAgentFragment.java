/*
 * Shows the current user's collected freight agents in a pull-to-refresh list that pages through
 * server results. `onResume` checks the network and then requests page 0. Pulling the header
 * reloads page 0, and pulling the footer requests page `currPage`. Each response's "data" array is
 * parsed with Gson and merged into `companies`, which backs a freshly built `FreightAgentAdapter`.
 * A page with fewer than 10 entries switches the list to header-only pulling, which stops further
 * footer loads.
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
import com.telnerix.activity.FreightAgentDetailActivity;
import com.telnerix.adapter.FreightAgentAdapter;
import com.telnerix.entities.FreightAgent;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFreightAgentFragment extends Fragment implements View.OnClickListener {

	private PullToRefreshListView pullToRefreshLv;
	private List<FreightAgent> companies;
	private FreightAgentAdapter adapter;
	private ListView listView;

	private View notwork;
	private Button btn_notwork;
	private LinearLayout loading;
	private View emptyView;
	/** 当前第几页*/
	private int currPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pull, null);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeView();
		setOnClickListener();

	}

	/* 初始化 控件 */
	private void initializeView() {
		companies = new ArrayList<FreightAgent>();
		// Views are looked up through the activity, so these ids must be present in the activity's
		// view hierarchy once this fragment's layout is attached.
		loading = (LinearLayout) getActivity().findViewById(R.id.loadingLl);
		emptyView = getActivity().findViewById(R.id.emptyView);
		pullToRefreshLv = (PullToRefreshListView) getActivity().findViewById(R.id.pullToRefreshLv);
		// Starts allowing both pull directions; `search` narrows this to `PULL_FROM_START` when a
		// short page arrives.
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		listView = pullToRefreshLv.getRefreshableView();
		pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (pullToRefreshLv.isHeaderShown()) {
					refreshData();
				}
				if (pullToRefreshLv.isFooterShown()) {
					loadMoteData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is the list position minus one, so list position 1 maps to the
				// first agent.
				FreightAgent company = (FreightAgent) adapter.getItem(position-1);
				Intent intent = new Intent(getActivity(), FreightAgentDetailActivity.class);
				intent.putExtra("code", company.getCode());
				startActivity(intent);
			}
		});
		notwork = getActivity().findViewById(R.id.not_work);
		btn_notwork = (Button) getActivity().findViewById(R.id.btn_reload);

	}

	/**
	 *网络监测
	 */
	public void is_not_work() {
		// When offline, the reload panel replaces the loading view. When online, page 0 is
		// requested with `isFlag` true, so no refresh toast is shown.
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

    @Override
    public void onResume() {
        // Runs on every resume, so returning from a detail screen reloads page 0 and resets
        // paging.
        is_not_work();
        super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reload:
				is_not_work();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取更多
	 */
	protected void loadMoteData() {
		search(currPage,false);
	}

	/**
	 * 下拉刷新
	 */
	protected void refreshData() {
		search(0,false);
	}

	/**
	 * 查询
	 */
	private void search(final int page, final boolean isFlag) {
		// `page` 0 is the first page. The request uses the cache-enabled `HttpUtils` instance.
		String url = "http://app.freight.example:9001/app/directorshipagent/collectionlist?uid=" + RongApp.selfId + "&page=" + page;

		HttpUtils httpUtils = HttpUtilsTool.getInstance().getHttpUtilsHasCache();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// A failure hides the list entirely and shows the reload panel.
				notwork.setVisibility(View.VISIBLE);
				pullToRefreshLv.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				pullToRefreshLv.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading.setVisibility(View.GONE);
                pullToRefreshLv.setVisibility(View.VISIBLE);
				// The empty view is attached only after a successful response, so it cannot appear
				// before data has arrived.
				listView.setEmptyView(emptyView);
				JSONObject obj;
				try {
                    obj = new JSONObject(responseInfo.result);
					String jsonStr = obj.getString("data");

					Gson gson = new Gson();
					List<FreightAgent> temp = gson.fromJson(jsonStr, new TypeToken<List<FreightAgent>>(){}.getType());
					// Guards against a null result from Gson, so `temp` is never null below.
					if (temp == null) {
						temp = new ArrayList<FreightAgent>();
					}
					// Page 0 replaces the whole list. Example: 7 entries give `PULL_FROM_START`,
					// `currPage` 1, and no footer pulling.
					if (page == 0) {
						if (companies != null && companies.size() > 0) {
							companies.clear();
						}

						if (temp.size() < 10) {
							pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else {
							pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
						}

						companies.addAll(temp);
						currPage = 1;
						// The toast appears only for a user-initiated pull, not for the automatic
						// load from `is_not_work`.
						if (!isFlag) {
							ToastUtils.toast("刷新成功");
						}
					} else {
						// Example: with `currPage` 1 and 10 entries returned, they are appended
						// and `currPage` becomes 2. A shorter page is appended and footer pulling
						// is switched off.
						if (temp != null && temp.size() >= 10) {
							companies.addAll(temp);
							currPage++;
						} else {
							ToastUtils.toast("已加载全部货代信息");
							companies.addAll(temp);
							adapter = new FreightAgentAdapter(getActivity(), companies);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setSelection(companies.size() - temp.size());
							pullToRefreshLv.onRefreshComplete();
							pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
					// A new adapter is built over `companies` after every load. The selection
					// jumps to the first new row: 10 old entries plus 4 new give selection 10, and
					// page 0 gives 0.
					adapter = new FreightAgentAdapter(getActivity(),companies);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listView.setSelection(companies.size() - temp.size());
					pullToRefreshLv.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON parse error only ends the refresh indicator; the list keeps its
					// earlier contents.
					pullToRefreshLv.onRefreshComplete();
				}

			}
		});

	}
}
