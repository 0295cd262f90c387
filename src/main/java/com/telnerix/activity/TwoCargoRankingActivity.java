/*
 * Shows a paged ranking list, fetched over HTTP, in a pull-to-refresh list. init wires the views
 * and calls is_not_work. is_not_work starts the first load when the network is up, and otherwise
 * shows the retry panel. Pulling down requests page 0, and pulling up requests currPage. Each
 * response either replaces (page 0) or extends the shared rankings list, rebuilds the adapter, and
 * narrows the pull mode once a page returns fewer than 10 entries. The reload button reruns init,
 * which re-finds the views, creates a new rankings list and checks the network again.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.TowCargoRankingAdapter;
import com.telnerix.entities.Ranking;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.SlidingMenu;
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

public class TwoCargoRankingActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mTitleLeftRL,mTitleRightRL;
	private ImageView mTitleRightImage;
	private SlidingMenu slideMenu;
	private PullToRefreshListView pullToRefreshLv;
	private ListView listView;
	private TextView titleTv;//标题
	private List<Ranking> rankings;//排名数据源
	private TowCargoRankingAdapter towCargoRankingAdapter;//排名适配器
	/**
	 * Next page number requested by pull-up. It is reset to 1 after a page 0 load and goes up by
	 * one after each later page of 10 or more entries. Example: after a refresh it is 1; if page 1
	 * returns 10 rows it becomes 2.
	 */
	private int currPage = 1;	//刷新页
	private View emptyView;//数据为空时的提示界面
	private LinearLayout loading;	//请求加载框
	private View notwork;  //网络连接失败时提示框
	private Button btn_notwork; //重新加载按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_list);
		init();
		setOnClickListener();
	}

	private void init() {
		rankings  = new ArrayList<>();
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_wenhao);
		emptyView = findViewById(R.id.emptyView);
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		loading.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("二货排名");
		pullToRefreshLv= (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
		listView = pullToRefreshLv.getRefreshableView();
		listView.setEmptyView(emptyView);
		// BOTH allows pull-down refresh and pull-up paging; search later drops to PULL_FROM_START
		// when a page comes back short.
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The header and footer checks are independent, so the end the user pulled decides
				// whether a refresh or a next-page load runs.
				if(pullToRefreshLv.isHeaderShown()){
					//	顶部刷新
					refreshData();
				}
				if(pullToRefreshLv.isFooterShown()){
					//	底部加载下一页
					loadMoreData();
				}
			}
		});
		notwork = findViewById(R.id.not_work); //网络连接失败时提示框
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		is_not_work();
	}
	
	/**
	 * When offline, only the retry panel shows and no request is sent. When online, page 0 is
	 * requested with isFirst true, so the success handler reveals the list and shows no refresh
	 * toast.
	 */
	public void is_not_work(){
		
		if(!WorkUtil.isNetworkAvailable(this)){
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}else{
			notwork.setVisibility(View.GONE);
			search(0, true);
		}
	}
	
	private void setOnClickListener(){
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}
	
	public void toggle(View v) {
		slideMenu.toggle();
	}
	
	/**
	 * 加载下一页时调用
	 */
	protected void loadMoreData() {
		search(currPage, false);
	}
	
	/**
	 * 刷新时调用
	 */
	protected void refreshData(){
		search(0, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		slideMenu.requestLayout();
	}
	
	/**
	 * Builds a GET query from the signed-in user's mobile and the page number. The mobile
	 * parameter is left empty when there is no user or the mobile is null or blank. The query is
	 * sent through the cached HTTP instance, and its rows are merged into rankings in the
	 * callback.
	 */
	private void search(final int page,final boolean isFirst){
		String url;
		if(RongApp.user != null && RongApp.user.getMobile() != null && !"".equals(RongApp.user.getMobile())){
			url = new StringBuilder("http://app.freight.example:9001/app/usershare/order").
					append("?mobile=").append(RongApp.user.getMobile()).append("&page=").append(page).toString();
		}else{
			url = new StringBuilder("http://app.freight.example:9001/app/usershare/order").append("?mobile=&page=").append(page).toString();
		}
		
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					
					
					@Override
					public void onStart() {
						super.onStart();
						
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Any request failure hides the list and brings back the retry panel.
						notwork.setVisibility(View.VISIBLE);
						pullToRefreshLv.setVisibility(View.GONE);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only the first load hides the loading view; refreshes and page loads
						// leave the view state as it is.
						if(isFirst){
							loading.setVisibility(View.GONE);
							pullToRefreshLv.setVisibility(View.VISIBLE);
							listView.setEmptyView(emptyView);
						}
						
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String data = jsonObject.getString("data");
							// The "data" field is read as a JSON array of Ranking through Gson. A
							// null result becomes an empty list, so the size checks below can run.
							List<Ranking> list = new Gson().fromJson(data, new TypeToken<List<Ranking>>(){}.getType());
							if(list == null)
								list = new ArrayList<>();
							// Page 0 is a refresh: existing rows are dropped, and a first page
							// shorter than 10 turns off pull-up. Example: 7 rows give mode
							// PULL_FROM_START and currPage 1.
							if(page == 0){
								if(rankings != null && rankings.size() > 0){
									rankings.clear();
								}
								if(list.size() < 10){
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else{
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								rankings.addAll(list);
								currPage = 1;
								if(!isFirst)
									ToastUtils.toast("刷新成功");
							}else{
								// For later pages, a full page of 10 or more advances currPage. A
								// shorter page is still appended, is announced as the end of the
								// list, and turns pull-up off.
								if(list != null && list.size() >= 10){
									rankings.addAll(list);
									currPage++;
								}else{
									ToastUtils.toast("已查找到全部排名");
									rankings.addAll(list);
									towCargoRankingAdapter = new TowCargoRankingAdapter(TwoCargoRankingActivity.this, rankings);
									listView.setAdapter(towCargoRankingAdapter);
									towCargoRankingAdapter.notifyDataSetChanged();
									listView.setSelection(rankings.size() - list.size());
									pullToRefreshLv.onRefreshComplete();
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
							// The adapter is rebuilt over the whole list, then selection jumps to
							// the first newly added row. Example: 10 rows added to give 20 selects
							// position 10; a refresh selects 0.
							towCargoRankingAdapter = new TowCargoRankingAdapter(TwoCargoRankingActivity.this, rankings);
							listView.setAdapter(towCargoRankingAdapter);
							towCargoRankingAdapter.notifyDataSetChanged();
							listView.setSelection(rankings.size() - list.size());
							pullToRefreshLv.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							pullToRefreshLv.onRefreshComplete();
							ToastUtils.toast("数据加载失败");
						}
						
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		Intent PrecisionBallIntent;
		switch (v.getId()) {
		case R.id.mTitleLeftRL://返回按钮
			finish();
			break;
		case R.id.mTitleRightRL://右侧"?"号
			PrecisionBallIntent = new Intent(TwoCargoRankingActivity.this,TwoCargoRankingStateActivity.class);
			startActivity(PrecisionBallIntent);
			break;
		case R.id.btn_reload://网络异常时重试
			// Retry reruns init, which creates a new rankings list, rechecks the network and
			// restarts the first load.
			init();
			break;
		default:
			break;
		}
	}

}
