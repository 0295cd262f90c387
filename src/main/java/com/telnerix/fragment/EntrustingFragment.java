/*
 * Shows the current user's offered shipments with hasGrab=true in a pull-to-refresh list,
 * requested page by page from the shipment list endpoint. After views are bound in
 * onActivityCreated, every resume and every reload tap checks the network, then either shows the
 * offline layout or loads page 0. A pull-down replaces the items with page 0; a pull-up appends
 * page currPage. The response callback updates entrusts, currPage and the pull mode that these
 * triggers read, and once a page has fewer than ten items only pull-down remains.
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
import com.telnerix.activity.EntrustDetailActivity;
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

public class EntrustingFragment extends Fragment implements View.OnClickListener {

	private View notwork;// 无网络状态布局
	private Button btn_notwork;
	private LinearLayout loading;
	private View emptyView;
	private PullToRefreshListView pullToRefreshLv;
	private ListView listView;
	/**
	 * Next page for pull-up; set to 1 after each page-0 load and raised by one per full page
	 * appended.
	 */
	protected int currPage=1;
	/**
	 * Shared by every adapter created in search; cleared in place on refresh.
	 */
	private List<Entrust> entrusts;
	private EntrustAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pull, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before onResume in the fragment lifecycle, so the views are bound before
		// is_not_work first uses them.
		super.onActivityCreated(savedInstanceState);
		// 初始化控件
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		entrusts=new ArrayList<Entrust>();
		loading = (LinearLayout) getView().findViewById(R.id.loadingLl);
		emptyView = getView().findViewById(R.id.emptyView);
		pullToRefreshLv = (PullToRefreshListView) getView().findViewById(
				R.id.pullToRefreshLv);
		// Both pulls are enabled until a response shorter than ten items limits the list to
		// pull-down.
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		listView = pullToRefreshLv.getRefreshableView();
		// 刷新监听
		pullToRefreshLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Header and footer are checked separately: a header pull reloads page 0,
						// a footer pull loads page currPage.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Entrust entrust = (Entrust) adapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(),
						EntrustDetailActivity.class);
				intent.putExtra("code", entrust.getShipmentId());
				// Only the shipment id is passed as "code"; this list adds no other extra.
				startActivity(intent);
			}
		});
		notwork=getView().findViewById(R.id.not_work);
		btn_notwork=(Button)getView().findViewById(R.id.btn_reload);
	}
	/*判断是否有网络*/
	public void is_not_work(){
		// Offline, the spinner is hidden and the offline layout shown; nothing is requested until
		// reload or the next resume.
		if(!WorkUtil.isNetworkAvailable(getActivity())){
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			
		}else{
			notwork.setVisibility(View.GONE);
			// isFirst=true means the automatic load shows no refresh toast.
			search(0, true);
		}
	}
	
	/**
	 * 设置点击监听
	 */
	private void setOnClickListener() {
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			// The reload button reruns onResume, repeating the network check and page-0 request.
			onResume();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, so the list is fetched again from page 0 whenever the fragment
		// returns.
		is_not_work();
	}

	protected void loadMoteData() {
		search(currPage, false);
	}

	protected void refreshData() {
		search(0, false);
	}
	// 获取数据的方法
	private void search(final int page, final boolean isFirst) {
		// Filters to OFFERED shipments with hasGrab=true for RongApp.selfId, appending the page as
		// given.
		String url = "http://app.cargo.example:9001/app/shipment/list?uid=" + RongApp.selfId+ "&status=OFFERED&hasGrab=true&page=" + page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();

					}
					@Override
					public void onFailure(HttpException error, String msg) {									
						// Completes the pull first, then hides the list behind the offline layout,
						// from which reload restarts at page 0.
						pullToRefreshLv.onRefreshComplete();
						notwork.setVisibility(View.VISIBLE);
						pullToRefreshLv.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loading.setVisibility(View.GONE);
						pullToRefreshLv.setVisibility(View.VISIBLE);
						// The empty view is set only after data arrives, so it does not show
						// during loading.
						listView.setEmptyView(emptyView);
						try {
							// JSONException is thrown if the body is not an object with a "data"
							// field, and is handled in the catch.
							String data = new JSONObject(responseInfo.result).getString("data");
							List<Entrust> list = new Gson().fromJson(data, new TypeToken<List<Entrust>>() {
									}.getType());
							if (list == null) {
								// Turning null into an empty list lets every size check below run
								// without a null test.
								list = new ArrayList<Entrust>();
							}
							if (page == 0) {

								if (entrusts != null
										&& entrusts.size() > 0) {
									entrusts.clear();
								}
								// Example: a refresh with 6 items leaves only pull-down, one with
								// 10 leaves both directions.
								if(list.size()<10){
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else{
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								entrusts.addAll(list);
								// The next pull-up after a refresh asks for page 1.
								currPage = 1;
								if (!isFirst) {
									ToastUtils.toast("刷新成功");
								}
								
							} else {
								
								// At least ten items count as a full page: appended, with currPage
								// going e.g. from 2 to 3.
								if(list != null && list.size()>=10){
									entrusts.addAll(list);
									currPage++;
								}else{
									// A short page ends paging: it is appended, a toast reports
									// all data loaded, pull-up is turned off, and currPage is
									// kept.
									ToastUtils.toast("已加载全部数据");
									entrusts.addAll(list);
									adapter = new EntrustAdapter(getActivity(), entrusts, true, 1);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									listView.setSelection(entrusts.size() - list.size());
									pullToRefreshLv.onRefreshComplete();
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
							// The last adapter argument is 1 for this list.
							adapter = new EntrustAdapter(getActivity(), entrusts, true, 1);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Selects the first new row: 20 rows after appending 10 gives 20 - 10
							// = 10; after a refresh it gives 0.
							listView.setSelection(entrusts.size() - list.size());
							pullToRefreshLv.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							pullToRefreshLv.onRefreshComplete();
							// Unlike a network failure, a parse failure keeps the list shown and
							// reports the failed load with a toast.
							ToastUtils.toast("加载失败");
						}
						
						
					}
				});
	}

}
