/*
 * Runs an order search using criteria from the Intent (orderCode, mbl, hbl, date, weeks) and shows
 * the results in a pull-to-refresh list. initializeView reads the criteria and binds the views,
 * then is_not_work starts the first load if a network is available. Pulling down calls refreshData
 * and pulling up calls loadMoreData, and both lead to search. search builds the query from the
 * criteria and RongApp.role; its callback replaces or extends the shared orders list and rebuilds
 * the adapter. A failed request shows the not_work view, whose reload button runs initializeView
 * again.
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
import com.telnerix.RongApp;
import com.telnerix.adapter.OrderAdapter;
import com.telnerix.entities.Order;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrdersResultListActivity extends BaseActivity implements View.OnClickListener{
	
	private SlidingMenu slideMenu;
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private LinearLayout loading;
	private LinearLayout queryEmpty;
	
	// 下拉刷新和上拉加载更多的listview
	private PullToRefreshListView pullToRefreshLv;
	private ListView listView;
	/**
	 * Backing list for every adapter built in search; the item click handler reads it by position,
	 * so it must match the rows on screen.
	 */
	private List<Order> orders;
	private OrderAdapter adapter;
	
	/**
	 * Next page for load-more. A refresh asks for page 0 and sets this to 1, and each later page
	 * of 10 or more rows adds one.
	 */
	private int currPage = 1;
	
	/** 没网络 */
	private View notwork;
	/**
	 * Search criteria, set once per initializeView and read by every search call; only orderCode,
	 * mbl and hbl are URL-encoded.
	 */
	private String mbl;
	private String hbl;
	private String orderCode;
	private String date;
	private String weeks;
	
	/** 重新加载按钮 */
	private Button btn_notwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_list);
		initializeView();
		setOnClickListener();
	}
	
	private void initializeView() {
		orders = new ArrayList<Order>();
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("订单列表");
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		queryEmpty = (LinearLayout) findViewById(R.id.queryEmpty);
		
		// These are read again on each initializeView, including a reload from btn_reload.
		orderCode = getIntent().getStringExtra("orderCode");
		mbl = getIntent().getStringExtra("mbl");
		hbl = getIntent().getStringExtra("hbl");
		date = getIntent().getStringExtra("date");
		weeks = getIntent().getStringExtra("weeks");
		
		pullToRefreshLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshLv.initSet();
		listView = pullToRefreshLv.getRefreshableView();
		pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A visible header means a pull-down and a visible footer means a pull-up; each
				// starts its own request.
				if (pullToRefreshLv.isHeaderShown()) {
					refreshData();
				}
				if(pullToRefreshLv.isFooterShown()){
					loadMoreData();
				}
			}
		});
		pullToRefreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent primeIntent=new Intent(OrdersResultListActivity.this,PrimeOrderDetailActivity .class);
				// Row positions are one ahead of list indexes, so position 1 reads orders.get(0).
				primeIntent.putExtra("hblId", orders.get(position - 1).getHbl());
				primeIntent.putExtra("orderId", orders.get(position - 1).getOrderCode());
				primeIntent.putExtra("isordertype", orders.get(position - 1).getOrderType());
				primeIntent.putExtra("mbl", orders.get(position - 1).getMbl());
				startActivity(primeIntent);
			}
		});
		
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		is_not_work();
	}
	
	public void is_not_work() {
		if (!WorkUtil.isNetworkAvailable(this)) { // 没有网络
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			search(0, true);
		}
	}
	
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}
	
	public void toggle(View v) {
		slideMenu.toggle();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.btn_reload:
			// Rebuilds a new empty orders list, rereads the extras, and checks the network again
			// before searching.
			initializeView();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the sliding menu is laid out again; nothing reloads on resume, so returning from
		// the detail screen keeps the current results.
		slideMenu.requestLayout();
	}
	
	/**
	 * 加载更多
	 */
	protected void loadMoreData() {
		search(currPage, false);
	}

	/**
	 * 下拉刷新初始化
	 */
	protected void refreshData() {
		search(0,false);
	}
	
	/**
	 * 发送请求
	 * @param page 页数
	 */
	private void search(final int page, final boolean isFirst) {
		// 编码到局部变量，避免重复搜索时对字段重复编码
		String encodedOrderCode = orderCode;
		String encodedMbl = mbl;
		String encodedHbl = hbl;
		try {
			// If the encoding throws, any values not yet encoded keep their raw field values in
			// the URL.
			encodedOrderCode = URLEncoder.encode(orderCode,"utf-8");
			encodedMbl = URLEncoder.encode(mbl,"utf-8");
			encodedHbl = URLEncoder.encode(hbl,"utf-8");
		// 当前登录的是货主，只搜索与自己相关的订单
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url ="";
		// The role decides the identity filters. SHIPPER sends uid with an empty agentCode,
		// SHIPPINGAGENT sends uid plus shippingAgentId as agentCode, and any other role, including
		// null, sends both empty.
		if("SHIPPER".equals(RongApp.role)){
			// date and weeks are added exactly as received, without encoding.
			url = "http://app.freight.example:9001/app/saleorder/list"+"?uid="+RongApp.selfId+"&agentCode=&orderCode="+encodedOrderCode+"&mbl="+encodedMbl+"&hbl="+encodedHbl+"&date="+date+"&weeks="+weeks+"&page=" + page;
		}else if("SHIPPINGAGENT".equals(RongApp.role)){
			url = "http://app.freight.example:9001/app/saleorder/list"+"?uid="+RongApp.selfId+"&agentCode="+RongApp.shippingAgentId+"&orderCode="+encodedOrderCode+"&mbl="+encodedMbl+"&hbl="+encodedHbl+"&date="+date+"&weeks="+weeks+"&page=" + page;
		}else {
			url = "http://app.freight.example:9001/app/saleorder/list"+"?uid=&agentCode=&orderCode="+encodedOrderCode+"&mbl="+encodedMbl+"&hbl="+encodedHbl+"&date="+date+"&weeks="+weeks+"&page=" + page;
		}
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport failure hides the list and shows the offline view. It also
						// ends the refresh animation so the widget can be pulled again.
						notwork.setVisibility(View.VISIBLE);
						pullToRefreshLv.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
						pullToRefreshLv.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loading.setVisibility(View.GONE);
						pullToRefreshLv.setVisibility(View.VISIBLE);
						// Makes queryEmpty replace the rows whenever the search leaves orders
						// empty.
						listView.setEmptyView(queryEmpty);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String jsonData = json.getString("data");
							// The "data" string is parsed as a JSON array of Order; a null result
							// becomes an empty list so the size checks below still work.
							List<Order> fetchOrders = new Gson().fromJson(jsonData, new TypeToken<List<Order>>() {}.getType());
							if(fetchOrders == null) fetchOrders = new ArrayList<Order>();
							System.out.println(fetchOrders);
							if(page == 0){//下拉刷新
								if(orders != null && orders.size() > 0)
									orders.clear();
								// A first page with fewer than 4 rows turns off pull-up; 4 or more
								// restore BOTH.
								if(fetchOrders.size() < 4)
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								else pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
								orders.addAll(fetchOrders);
								currPage = 1;
								if(!isFirst) ToastUtils.toast("刷新成功");
							}else{//上拉加载更多
								// isFirst is false here, because only is_not_work passes true and
								// it asks for page 0. Any page with fewer than 10 rows therefore
								// ends paging.
								if(fetchOrders == null || (fetchOrders.size() < 10 && !isFirst)){
									ToastUtils.toast("已查找到全部订单");
									//仍然要把结果添加进去
									orders.addAll(fetchOrders);
									adapter = new OrderAdapter(OrdersResultListActivity.this, orders);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									// Scrolls to the first new row: with 10 rows already shown and
									// 7 fetched, orders holds 17 and the selection is 10.
									listView.setSelection(orders.size() - fetchOrders.size());
									pullToRefreshLv.onRefreshComplete();
									// Leaves only pull-down enabled, so load-more stops until a
									// refresh returning 4 or more rows switches back to BOTH.
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //一次性的上拉		
								}else{
									orders.addAll(fetchOrders);
									// Only a page of 10 or more rows moves on to the next page
									// number.
									++currPage;
								}
							}
							//最后的SetAdapter
							adapter = new OrderAdapter(OrdersResultListActivity.this, orders);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// After a refresh, orders and fetchOrders are the same size, so this
							// selects row 0.
							listView.setSelection(orders.size() - fetchOrders.size());
							pullToRefreshLv.onRefreshComplete();//必须调	
						} catch (JSONException e) {
							e.printStackTrace();
							// A body whose "data" cannot be read ends the refresh and shows a
							// failure toast; the current rows stay as they are.
							pullToRefreshLv.onRefreshComplete();
							ToastUtils.toast("加载失败");
						}
					}
				});
	}

}
