/*
 * Lists the user's received booking entrusts in a paged pull-to-refresh view and opens a detail
 * screen keyed by booking code on tap. The first load starts from initview, right after the views
 * are found, and later loads come from pulls or the reload button. All of these paths go through
 * getReceive, which requests a page and either replaces or extends liMyEntrus. It then rebuilds
 * the adapter and sets the pull mode according to how many items came back. Pull-triggered loads
 * show a modal LoadingDialog, while the first load relies on the loading panel.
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
import com.telnerix.activity.MyEntrustDetailActivity;
import com.telnerix.adapter.MyEntrusAdapter;
import com.telnerix.entities.MyEntrus;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.LoadingDialog;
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

public class EntrusMySelfFragment extends Fragment implements View.OnClickListener{
	/**
	 * Next page for pull-up. A page-0 load resets it to 1, and a later page raises it only when it
	 * returns 10 or more items.
	 */
	private int currPage = 1;
	private PullToRefreshListView entruts_my_list;
	private ListView listView;
	private List<MyEntrus> liMyEntrus;
	private MyEntrusAdapter myEntrusAdapter;
	private View notwork;
	private Button btn_notwork;
	private View view;
	/**
	 * Shown only for loads that are not first, and dismissed on both success and failure.
	 */
	private LoadingDialog dialog;
	private View emptyView;
	private LinearLayout loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pull, null);
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initview();
		setOnClickListener();

	}

	private void initview() {
		liMyEntrus = new ArrayList<MyEntrus>();
		dialog=new LoadingDialog(getActivity());

		// Views are found under the fragment's own root from getView(), which is available here
		// because onCreateView has already returned it.
		emptyView = getView().findViewById(R.id.emptyView);
		loading = (LinearLayout) getView().findViewById(R.id.loadingLl);

		entruts_my_list = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshLv);
		listView = entruts_my_list.getRefreshableView();
		entruts_my_list.setMode(PullToRefreshBase.Mode.BOTH);
		entruts_my_list.initSet();

		entruts_my_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 0 and pull-up fetches page currPage.
				if (entruts_my_list.isHeaderShown()) {
					refreshData();
				}
				if (entruts_my_list.isFooterShown()) {
					loadMoteData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The tapped position minus one gives the adapter index.
				MyEntrus information = (MyEntrus) myEntrusAdapter.getItem((position-1));
				Intent intent = new Intent(getActivity(),MyEntrustDetailActivity.class);
				intent.putExtra("BookingCode", information.getBookingCode());
				startActivity(intent);
			}
		});
		notwork=getView().findViewById(R.id.not_work);
		btn_notwork=(Button) getView().findViewById(R.id.btn_reload);	
		// This starts the first load. notwork and loading must already be assigned above because
		// is_not_work touches both.
		is_not_work();
	}
	public void is_not_work(){
		if(!WorkUtil.isNetworkAvailable(getActivity())){
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}else{
			notwork.setVisibility(View.GONE);
			// isFirst is true, so no dialog or toast appears and the success handler reveals the
			// list.
			getReceive(0,true);
		}
	}

	private void setOnClickListener() {
		btn_notwork.setOnClickListener(this);
	}
	protected void loadMoteData() {
		getReceive(currPage, false);

	}
	protected void refreshData() {
		getReceive(0, false);
	}
	private void getReceive(final int page, final boolean isFirst){
		// The URL carries the user id, the agent code from RongApp.user, the RECEIVE type and the
		// page, so RongApp.user must be non-null here.
		String url="http://api.freight.example:9001/app/booking/list?uid="+RongApp.selfId+"&agentCode="+RongApp.user.getShippingAgentId()
				+"&selectType=RECEIVE&page="+page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				// The first load uses the loading panel, so only later loads pop the dialog.
				if(!isFirst){
					dialog.show();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// A failure swaps the list for the offline panel.
				notwork.setVisibility(View.VISIBLE);
				entruts_my_list.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// Only the first load hides the loading panel and attaches the empty view; later
				// loads find the list already visible.
				if(isFirst){
					loading.setVisibility(View.GONE);
					entruts_my_list.setVisibility(View.VISIBLE);
					listView.setEmptyView(emptyView);
				}
				try {	
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String strResult=jsonObject.getString("data");
					
					Gson gson=new Gson();
					List<MyEntrus> list=gson.fromJson(strResult,new TypeToken<List<MyEntrus>>(){}.getType());
					// A null "data" array becomes an empty list so the size checks and addAll
					// below stay valid.
					if(list==null){
						list=new ArrayList<MyEntrus>();
					}
					
					if(page==0){
						if(liMyEntrus!=null&&liMyEntrus.size()>0){
							liMyEntrus.clear();
						}
						//如果小于上拉加载的一个页面，则模式为下拉刷新
						if(list.size()<4){
							// Page 0 uses a threshold of 4 while later pages use 10. For example,
							// 3 items on page 0 disables pull-up, but 5 keeps BOTH.
							entruts_my_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);		
						}else{
							entruts_my_list.setMode(PullToRefreshBase.Mode.BOTH);
						}
						liMyEntrus.addAll(list);
						// The next pull-up requests page 1.
						currPage=1;
						if(!isFirst){
							ToastUtils.toast("刷新成功");
						}
					}else{
						//获取的集合为空或者集合个数小于10，设为仅下拉刷新
						if(list==null||list.size()<10){
							// A short later page ends paging. For example, 14 rows plus 6 from
							// page 2 gives 20 rows, with pull-up off and currPage unchanged.
							ToastUtils.toast("已查找到全部委托信息");
							liMyEntrus.addAll(list);

							//刷新完成
							myEntrusAdapter = new MyEntrusAdapter(getActivity(), liMyEntrus);
							listView.setAdapter(myEntrusAdapter);
							myEntrusAdapter.notifyDataSetChanged();
							listView.setSelection(liMyEntrus.size()-list.size());
							entruts_my_list.onRefreshComplete();
							//设置上拉刷新不可用
							entruts_my_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							liMyEntrus.addAll(list);
							// Only a full page of 10 or more advances currPage.
							currPage++;
						}
						
					}
					//刷新完成
					myEntrusAdapter = new MyEntrusAdapter(getActivity(), liMyEntrus);
					// A fresh adapter wraps the shared list after each successful parse.
					listView.setAdapter(myEntrusAdapter);
					myEntrusAdapter.notifyDataSetChanged();
					// This scrolls to the first new row, for example 20 − 6 = 14; it is 0 after a
					// page-0 load.
					listView.setSelection(liMyEntrus.size()-list.size());
					entruts_my_list.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error only stops the pull animation and keeps the current rows.
					entruts_my_list.onRefreshComplete();
				}
				
			}
		});
			
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			// The reload button reruns the connectivity check and, if the network is up, reloads
			// page 0 as a first load.
			is_not_work();
		break;
		}
		
	}

}
