/*
 * Shows a paged, pull-to-refresh list of the current user's collected shipments fetched over HTTP,
 * opening a detail screen when a row is tapped. Each time the fragment resumes, and whenever the
 * reload button is pressed, it checks connectivity and either shows the offline panel or loads
 * page 0. Pulling down reloads page 0 and pulling up requests currPage. All of these paths go
 * through search, which parses the "data" array, updates the shared shipments list and currPage,
 * and rebuilds the adapter.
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
import com.telnerix.activity.ShipmentDetailActivity;
import com.telnerix.adapter.ShipmentAdapter;
import com.telnerix.entities.Shipment;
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

public class CollectionShipmentFragment extends Fragment implements View.OnClickListener{

	private LinearLayout loading;
	private View emptyView;

	private PullToRefreshListView pullToRefreshLv;
	private ListView listView;
	/**
	 * Backing list for every adapter built in search; it is cleared on a page-0 response and
	 * appended to on later pages.
	 */
	private List<Shipment> shipments;
	/**
	 * Next page index used by pull-up. It is reset to 1 after a page-0 load and advanced only when
	 * a later page returns 10 or more items.
	 */
	private int currPage = 1;
	private ShipmentAdapter adapter;
	private View notwork;
	private Button btn_notwork;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pull, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initializeView looks views up through getActivity().findViewById, so it runs here, after
		// onCreateView has returned the layout.
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		shipments = new ArrayList<Shipment>();
		loading = (LinearLayout)this.getActivity().findViewById(R.id.loadingLl);
		emptyView = this.getActivity().findViewById(R.id.emptyView);

		pullToRefreshLv = (PullToRefreshListView)this.getActivity().findViewById(R.id.pullToRefreshLv);
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		listView = pullToRefreshLv.getRefreshableView();
		pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A shown header means the user pulled down, so page 0 is reloaded; a shown footer
				// means the user pulled up, so page currPage is fetched.
				if (pullToRefreshLv.isHeaderShown()) {
					refreshData();
				}
				if (pullToRefreshLv.isFooterShown()) {
					loadMoteData();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is the list position minus one, so list position 1 maps to
				// adapter item 0.
				Shipment shipment = (Shipment) adapter.getItem((position-1));
				Intent intent = new Intent(getActivity(), ShipmentDetailActivity.class);
				intent.putExtra("id", shipment.getShippingPeriodId());
				startActivity(intent);
			}
		});
		notwork=this.getActivity().findViewById(R.id.not_work);
		btn_notwork=(Button)this.getActivity().findViewById(R.id.btn_reload);
	}
	/**
	 * With no network, this shows the not_work panel and hides the loading panel. Otherwise it
	 * loads page 0 with isFlag true, so the refresh toast stays silent.
	 */
	public void is_not_work(){
		if(!WorkUtil.isNetworkAvailable(getActivity())){
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}else{
			notwork.setVisibility(View.GONE);
			search(0, true);
		}
	}
	private void setOnClickListener() {
		btn_notwork.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			is_not_work();
			break;
		}
		
	}
	@Override
	public void onResume() {
		// Every resume reloads page 0, which replaces any pages appended earlier.
		is_not_work();
		super.onResume();
	}

	protected void loadMoteData() {
		search(currPage, false);
	}

	protected void refreshData() {
		search(0, false);
	}

	/**
	 * page 0 replaces the list and any other page appends to it; isFlag true marks a silent load
	 * that shows no success toast.
	 */
	private void search(final int page, final boolean isFlag) {
		String url = "http://api.freight.example:9001/app/shippingperiod/collectionlist?uid="+RongApp.selfId+"&page="+page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On a request failure, the list and loading panel are swapped for the offline
				// panel and any running pull animation is stopped.
				notwork.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				pullToRefreshLv.onRefreshComplete();
				pullToRefreshLv.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading.setVisibility(View.GONE);
				pullToRefreshLv.setVisibility(View.VISIBLE);
				// The empty view is attached only once a response arrives, so it does not show
				// while the first load is in progress.
				listView.setEmptyView(emptyView);
				try {	
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String strResult=jsonObject.getString("data");
					Gson gson=new Gson();
					List<Shipment> list=gson.fromJson(strResult,new TypeToken<List<Shipment>>(){}.getType());	
					// Gson yields null when "data" is JSON null; an empty list keeps the size
					// checks and addAll below safe.
					if(list==null){
						list=new ArrayList<Shipment>();
					}
					if(page==0){
						if(shipments!=null&&shipments.size()>0){
							shipments.clear();
						}
						//如果小于上拉加载的一个页面，则模式为下拉刷新
						if(list.size()<10){
							// Fewer than 10 items on page 0 is treated as the whole list, so
							// pull-up is disabled. For example, 7 items gives PULL_FROM_START and
							// 12 items gives BOTH.
							pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);		
						}else{
							pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						shipments.addAll(list);
						// The next pull-up requests page 1.
						currPage=1;
						if(!isFlag){
							ToastUtils.toast("刷新成功");
						}
					}else{
						//获取的集合为空或者集合个数小于10，设为仅下拉刷新
						if(list==null||list.size()<10){
							// A short later page ends paging. For example, with 20 rows loaded,
							// page 2 returning 3 rows gives 23 rows, turns pull-up off and leaves
							// currPage unchanged.
							ToastUtils.toast("已加载全部船期信息");
							shipments.addAll(list);

							//刷新完成
							adapter = new ShipmentAdapter(getActivity(), shipments);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setSelection(shipments.size()-list.size());
							pullToRefreshLv.onRefreshComplete();
							//设置上拉刷新不可用
							pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							shipments.addAll(list);
							// A full page means more may follow, so the next pull-up asks for the
							// following page.
							currPage++;
						}
						
					}
					//刷新完成
					adapter = new ShipmentAdapter(getActivity(), shipments);
					// After every successful parse, a new adapter is built over the shared list.
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// This scrolls to the first row of the page just received. For example, 23 − 3
					// = 20; after a page-0 load the value is 0.
					listView.setSelection(shipments.size()-list.size());
					pullToRefreshLv.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					// On a malformed body, only the refresh indicator is stopped, and the list
					// keeps its previous contents.
					pullToRefreshLv.onRefreshComplete();
				}
				
			}
		});

	}
}
