/*
 * Lists group-price offers that match the search criteria passed in the launching Intent, with
 * pull-down refresh and pull-up paging. initializeView reads the criteria, wires up the list and
 * calls is_not_work, which either shows the no-network view or starts the first search. Every
 * fetch goes through search. Its callback merges the returned page into the shared preferentials
 * list, rebuilds the adapter and advances currPage; refreshData restarts at page 0 and
 * loadMoreData asks for currPage. Tapping a row opens PrecisionBallDateilActivity with that
 * offer's PriceId.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.PrecisionBallAdapter;
import com.telnerix.entities.Preferential;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.SlidingMenu;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrecisionBallResultActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleTv;
    private RelativeLayout mTitleLeftRL;
    private PrecisionBallAdapter adapter;
	private List<Preferential> preferentials;
	private SlidingMenu slideMenu;
	private PullToRefreshListView pullToRefreshLv;
	private ListView listView;
	private View  emptyView;
	/**
	 * Next page number for loadMoreData. Page 0 is the first page; a successful page-0 load sets
	 * this to 1, and each full later page adds one.
	 */
	private int currPage = 1;
    private LinearLayout loading;
    private View notwork;
    private Button btn_notwork;
	
	
	private String carrier;
	private String startPort;
	private String endPort;
	private String date;
	private String weeks;
	private String airline;
	private String orderBy;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_list);
		initializeView();
		setOnClickListener();
	}
	private void initializeView() {
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		preferentials = new ArrayList<Preferential>();
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("查询结果");
		
		// These extras go into the query URL encoded. A missing extra is sent as an empty
		// value.
		carrier = getIntent().getStringExtra("carrier");
		startPort = getIntent().getStringExtra("startPort");
		endPort = getIntent().getStringExtra("endPort");
		date = getIntent().getStringExtra("date");
		weeks = getIntent().getStringExtra("weeks");
		airline = getIntent().getStringExtra("airline");
		orderBy = getIntent().getStringExtra("orderBy");
		
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);  
		pullToRefreshLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
		// BOTH enables pull-down refresh and pull-up load-more; the result callback narrows this
		// to PULL_FROM_START once a page returns fewer than 10 rows.
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		emptyView = findViewById(R.id.emptyView);
		listView = pullToRefreshLv.getRefreshableView();
		pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// The header and footer checks tell which gesture fired: a pull from the top
				// reloads page 0, a pull from the bottom fetches the next page.
				if (pullToRefreshLv.isHeaderShown()) { // 更新
					// 刷新页
					refreshData();
				}
				if(pullToRefreshLv.isFooterShown()){
					//加载更多
					loadMoreData();
				}
			}
		});
		pullToRefreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The list's positions include one leading row ahead of the adapter's rows, so
				// arg2-1 maps the clicked position onto the adapter index.
				Preferential preferential = (Preferential) adapter.getItem(arg2-1);
				Intent intent = new Intent(PrecisionBallResultActivity.this,PrecisionBallDateilActivity.class);
				intent.putExtra("PriceId", preferential.getPriceId());
				startActivity(intent);
			}
		});
		
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);

		is_not_work();
	}
	/**
	 * Loading depends on connectivity: offline shows the not-work view and hides the spinner
	 * without sending any request; online starts search(0, true), whose first-load flag lets the
	 * callback swap the spinner for the list.
	 */
	public void is_not_work(){
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}else {
			notwork.setVisibility(View.GONE);
			search(0,true);
		}
	}
	
	public void toggle(View view) {
		slideMenu.toggle();
	}

	/**
	 * Requests the page held in currPage without the first-load handling; the callback decides
	 * from the page size whether more pages remain.
	 */
	protected void loadMoreData() {
				// 加载更多
		search(currPage, false);
	}

	/**
	 * Restarts from page 0; the callback clears the accumulated rows, resets currPage to 1 and
	 * shows a success toast because isFirst is false.
	 */
	protected void refreshData() {
		// 刷新
		search(0, false);
	}
	private void setOnClickListener(){
		mTitleLeftRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);//无连接页面的重新加载
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 左上角
		case R.id.mTitleLeftRL:
			this.finish();
			break;

		case R.id.btn_reload:
			//点击重新加载
			initializeView();
			break;
			
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		slideMenu.requestLayout();
	}

	/**
	 * A null value becomes an empty string; any other value is UTF-8 percent-encoded, e.g. "Los
	 * Angeles" becomes "Los+Angeles". Every Java platform must support UTF-8, so the fallback to
	 * the raw value is not reached in practice.
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 
	 * @param page
	 * @param isFirst
	 *            : 是否是第一次进入
	 */
	private void search(final int page, final boolean isFirst) {
		
		// page is appended as a plain int, while every criterion goes through encode.
		String url = "http://app.freight.example:9001/app/groupprice/list?"+
				"startPort="+encode(startPort)+"&endPort="+encode(endPort)+"&voyageLine="+encode(airline)+"&carrier="+encode(carrier)+"&startEtd="+encode(date)+"&weeks="+encode(weeks)+"&orderBy="+encode(orderBy)+"&page=" + page;

		HttpUtils httpUtils = HttpUtilsTool.getInstance().getHttpUtilsHasCache();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFailure(HttpException type, String msg) {
						// Any failure, whether from a refresh or from paging, switches to the
						// not-work view and hides the list; onRefreshComplete stops the pull
						// animation so a later gesture can fire.
						notwork.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						pullToRefreshLv.onRefreshComplete();
						pullToRefreshLv.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only the first load hides the spinner, reveals the list and attaches
						// emptyView, which the ListView shows while the adapter has no rows.
						if(isFirst){
							loading.setVisibility(View.GONE);
							pullToRefreshLv.setVisibility(View.VISIBLE);
							listView.setEmptyView(emptyView);
						}
						
						try {
							JSONObject jb = new JSONObject(arg0.result);
							// The body must carry a data field; a missing one throws
							// JSONException, which the catch below handles with a failure toast.
							String data = jb.getString("data");
							List<Preferential> list = new Gson().fromJson(data, new TypeToken<List<Preferential>>() {
									}.getType());
							// Gson yields null for a JSON null data value, so it is replaced with
							// an empty list before its size is read.
							if (list == null) {
								list = new ArrayList<Preferential>();
							}
							if(page == 0){
                                if(preferentials !=null && preferentials.size()>0 ){
                                    preferentials.clear();
                                }
								// Fewer than 10 rows on page 0 means there is nothing further to
								// page through, so pull-up is turned off; 10 or more keeps both
								// gestures.
								if(list.size()<10){
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else{
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								preferentials.addAll(list);
								currPage = 1;
								if(!isFirst){
									ToastUtils.toast("刷新成功");
								}
							}else{
								// A later page with fewer than 10 rows is the last one: the toast
								// reports that everything has been found, pull-up is disabled and
								// currPage is left unchanged. A full page appends its rows and
								// advances currPage.
								if(list==null || list.size()<10){
									ToastUtils.toast("已查找到全部信息");
									preferentials.addAll(list);
									adapter = new PrecisionBallAdapter(
											PrecisionBallResultActivity.this, preferentials);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									listView.setSelection(preferentials.size()
											- list.size());
									pullToRefreshLv.onRefreshComplete();
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else{
									preferentials.addAll(list);
									currPage++;
								}
							}
							// The adapter is rebuilt over the whole accumulated list, then the
							// selection jumps to the first row of the page just added. For
							// example, after pages of 10, 10 and 4 rows, 24 minus 4 selects index
							// 20; on page 0 the result is index 0.
							adapter = new PrecisionBallAdapter(PrecisionBallResultActivity.this, preferentials);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setSelection(preferentials.size()
									- list.size());
							pullToRefreshLv.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							pullToRefreshLv.onRefreshComplete();
							ToastUtils.toast("加载失败");
						}
					}

				});
	}
	

}
