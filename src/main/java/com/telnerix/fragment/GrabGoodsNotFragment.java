/*
 * Shows the current user's shipments with status OFFERED in a pull-to-refresh list that is loaded
 * from the server one page at a time. Setup runs when the activity is created and again from the
 * reload button. It looks up views on the host activity, checks the network and requests page 0.
 * Pulling down reloads page 0. Pulling up requests currPage. Every successful response is merged
 * into entrusts, the adapter is rebuilt over the whole list, and a pull-up is allowed only while
 * the last page was full. Tapping a row opens the shipment's detail screen.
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
import com.telnerix.activity.GrabGoodsDetailActivity;
import com.telnerix.adapter.EntrustAdapter;
import com.telnerix.entities.Entrust;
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

public class GrabGoodsNotFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Its mode switches between BOTH and PULL_FROM_START, depending on whether the last page
	 * returned a full 10 items.
	 */
	private PullToRefreshListView pullToRefreshLv;
	/** 自定义的Adapter */
	private EntrustAdapter adapter;
	/** 下拉刷新listView */
	private ListView listView;
	/** 当前页数 */
	private int currPage = 1;
	/** 委托集合 */
	private List<Entrust> entrusts;
	/** 加载中布局 */
	private LinearLayout loading;
	/** 没网View */
	private View notwork;
	/** 重新加载按钮 */
	private Button btn_notwork;
	/** 数据为空时提示布局 */
	private View emptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_pull, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initializeView();
		setOnClickListener();
	}
	
	private void initializeView() {
		// Views are found on the host activity rather than on this fragment's own view, so the
		// activity's layout must contain these ids.
		loading =(LinearLayout) getActivity().findViewById(R.id.loadingLl);
		emptyView = getActivity().findViewById(R.id.emptyView);
		pullToRefreshLv = (PullToRefreshListView) getActivity().findViewById(R.id.pullToRefreshLv);
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		// A new list is made on every call, so pressing reload starts from an empty collection.
		entrusts = new ArrayList<Entrust>();
		listView = pullToRefreshLv.getRefreshableView();
		pullToRefreshLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The header or footer that is showing decides whether this is a refresh
						// of page 0 or a load of the next page.
						if (pullToRefreshLv.isHeaderShown()) {
							// 下拉刷新
							refreshData();
						}
						if (pullToRefreshLv.isFooterShown()) {
							// 上拉加载
							loadMoteData();
						}
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are shifted by one against the adapter, so position 1 maps to
				// adapter item 0.
				Entrust entrust = (Entrust) adapter.getItem(position - 1);
				// The remaining-hours string is parsed directly as an int, and its value decides
				// whether the detail screen is flagged invalid.
				int validTime =  Integer.parseInt(entrust.getLastHour());
				Intent intent = new Intent(getActivity(), GrabGoodsDetailActivity.class);
				intent.putExtra("code", entrust.getShipmentId());
				intent.putExtra("not", 1);
				//当该单子有效时间小于或者等于0时候，则表示当前单子已无效
				if(validTime<=0){
					intent.putExtra("isInvalid", true);
				}
				startActivity(intent);
			}

		});
		notwork = getActivity().findViewById(R.id.not_work);
		btn_notwork = (Button) getActivity().findViewById(R.id.btn_reload);
		
		// Page 0 is requested here with isFirst set to true, so that load shows no "refreshed"
		// toast.
		is_not_work();
	}
	
	/**
	 * 功能：判断是否有网络并加载
	 */
	public void is_not_work() {
		// With no network the no-network view is shown, the spinner is hidden and no request is
		// made.
		if (!WorkUtil.isNetworkAvailable(getActivity())) {
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {/*--------------------------有网络--------------------------*/
				notwork.setVisibility(View.GONE);
				searchEntrust(0, true);
		}
	}
	
	private void setOnClickListener() {

		btn_notwork.setOnClickListener(this);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume checks the network again and reloads page 0, including the first display
		// right after onActivityCreated.
		is_not_work();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			// Reload runs the whole setup again, which rebinds the listeners, resets the list and
			// repeats the network check.
			initializeView();
			break;
		default:
			break;
	}
		
	}
	
	protected void loadMoteData() {
		searchEntrust(currPage, false);
	}
	
	protected void refreshData() {
		searchEntrust(0, false);
	}
	
	private void searchEntrust(final int page, final boolean isFirst) {
		// The request is scoped to RongApp.selfId, and page is the zero-based page index.
		String url = "http://app.freight.example:9001/app/shipment/list?grabUid="+RongApp.selfId+"&status=OFFERED&page="+page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

      @Override
      public void onStart() {
          super.onStart();
      }
         @Override
         public void onFailure(HttpException exception, String message) {
        	 // On failure the list is hidden in favour of the no-network view, and
        	 // onRefreshComplete stops any pull indicator that is spinning.
        	 notwork.setVisibility(View.VISIBLE);
     		pullToRefreshLv.setVisibility(View.GONE);
     		loading.setVisibility(View.GONE);
     		pullToRefreshLv.onRefreshComplete();
         }  
         
         @Override
         public void onSuccess(ResponseInfo<String> response) {
        	 loading.setVisibility(View.GONE);
     		pullToRefreshLv.setVisibility(View.VISIBLE);
     		// The empty-state view is attached only after a response arrives, so it cannot appear
     		// before the first load.
     		listView.setEmptyView(emptyView);
        	 try {
        		 JSONObject jsonObject = new JSONObject(response.result);
        		 // The "data" field holds a JSON array, which Gson turns into the Entrust list.
        		 String object = jsonObject.getString("data");
        		 Gson gson = new Gson();
					List<Entrust> list = gson.fromJson(object, new TypeToken<List<Entrust>>() {}.getType());
					// The result is null when "data" is JSON null, so it falls back to an empty
					// list.
					if (list == null) {
						list = new ArrayList<Entrust>();
					}
					if (page==0) {
						if (entrusts != null && entrusts.size() > 0) {
							entrusts.clear();
						}
						// If page 0 holds fewer than 10 items there are no further pages, so
						// pull-up is disabled.
						if (list.size() < 10) {
							pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						entrusts.addAll(list);
						currPage = 1;
						if (!isFirst) {
							ToastUtils.toast("刷新成功");
						}
					} else {
						// A full page is appended and moves currPage forward. A short page is
						// appended, reports that everything is loaded and disables pull-up.
						if (list!=null&&list.size()>=10) {
							entrusts.addAll(list);
							currPage++;
						} else {
							ToastUtils.toast("已加载全部信息");
							entrusts.addAll(list);
							adapter = new EntrustAdapter(getActivity(), entrusts, false,0);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setSelection(entrusts.size()-list.size());
							pullToRefreshLv.onRefreshComplete();
							pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
					// setSelection scrolls to the first newly added row. For example, 20 items
					// after appending 10 gives position 10, while a page 0 reload gives 0, which
					// is the top.
					adapter = new EntrustAdapter(getActivity(), entrusts, false,0);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listView.setSelection(entrusts.size()-list.size());
					pullToRefreshLv.onRefreshComplete();
        	 } catch (JSONException e) {
					// A malformed response still ends the refresh indicator and shows a
					// load-failed toast.
					e.printStackTrace();
					pullToRefreshLv.onRefreshComplete();
					ToastUtils.toast("加载失败");
				}
         }
        });
        
	}

}
