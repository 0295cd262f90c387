/*
 * Shows the sailing schedules that match the search terms passed in the starting Intent, as a
 * pull-to-refresh list that loads pages from the server. initializeView reads the extras and, if
 * the device is online, runs search for page 0. Pulling down reruns page 0 and pulling up asks for
 * currPage. Each response's "data" field is parsed into Shipment objects, merged into the shared
 * shipments list and shown through a newly built ShipmentAdapter. Tapping a row opens
 * ShipmentDetailActivity with that row's period ID.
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
import com.telnerix.adapter.ShipmentAdapter;
import com.telnerix.entities.Shipment;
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

/**
 * 查询船期
 */
public class ShipmentResultActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private PullToRefreshListView pullToRefreshLv;
	private View emptyView;
	private TextView titleTv;
	private SlidingMenu slideMenu;
	private ListView listView;
	/**
	 * Backing list for the adapter; page 0 replaces its contents and later pages append to it.
	 */
	private List<Shipment> shipments;	//船期集合
	private ShipmentAdapter adapter;
	private View notwork;
	private Button btn_notwork;
	private LinearLayout loading;	//加载提示
	private String carrier;		//承运人
	private String startPort;	//起始港
	private String endPort;		//目的港
	private String date;		//日期
	private String weeks; 		//周
	/**
	 * Next page to request on pull-up; reset to 1 after page 0 loads and raised only when a page
	 * comes back with 10 or more items.
	 */
	private int currPage = 1;	//当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_list);

		initializeView();
		setOnClickListener();

	}

	/**
	 * The reload button also calls this, so it re-reads the extras, creates a new empty shipments
	 * list and re-registers the listeners before checking the network again.
	 */
	private void initializeView() {
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		shipments = new ArrayList<Shipment>();
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("查询结果");

		carrier = getIntent().getStringExtra("carrier");
		startPort = getIntent().getStringExtra("startPort");
		endPort = getIntent().getStringExtra("endPort");
		date = getIntent().getStringExtra("date");
		weeks = getIntent().getStringExtra("weeks");
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);

		pullToRefreshLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
		// Both directions start enabled; search narrows this to pull-down only once a page returns
		// fewer than 10 items.
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		emptyView = findViewById(R.id.emptyView);
		listView = pullToRefreshLv.getRefreshableView();

		pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Whether the header or the footer is showing tells which gesture fired: pulling
				// down reloads from page 0, pulling up fetches the next page.
				if (pullToRefreshLv.isHeaderShown()) {
					refreshData();
				}
				if (pullToRefreshLv.isFooterShown()) {
					loadMoreData();
				}

			}
		});
		pullToRefreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShipmentResultActivity.this,
						ShipmentDetailActivity.class);
				// Subtracts one so that list position 1 maps to index 0 of shipments.
				intent.putExtra("id", shipments.get(position - 1)
						.getShippingPeriodId()); //船期ID
				startActivity(intent);
			}
		});
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		is_not_work();
	}

	/**
	 * 判断是否有网络
	 */
	public void is_not_work() {
		// Offline on entry: show the reload panel and hide the spinner without sending a request.
		if (!WorkUtil.isNetworkAvailable(ShipmentResultActivity.this)) {
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			// Passing isFirst as true makes the response hide the spinner and show the list.
			search(0, true);
		}
	}

	public void toggle(View view){
	    slideMenu.toggle();
	}

	/**
	 * 加載更多数据
	 */
	protected void loadMoreData() {
		// Uses currPage, which starts at 1, because page 0 is fetched by the first load and by
		// refresh.
		search(currPage, false);
	}

	/**
	 * 刷新数据
	 */
	protected void refreshData() {
		search(0, false);
	}

	/**
	 * 初始化点击事件
	 */
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.btn_reload:
			// Reload reruns the whole setup, which searches again if the network is now available.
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

	private static String enc(String s) {
		try {
			// String.valueOf turns a missing extra into the text "null" before encoding; the catch
			// returns the text unencoded.
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}

	/**
	 * 查询船期
	 *
	 * @param page		加载第几页内容
	 * @param isFirst	是否初次加载
	 */
	private void search(final int page,final boolean isFirst) {
		// Each search term is URL-encoded, the page number is appended, and the request is sent as
		// a GET.
		String url = "http://app.shipline.example:9001/app/"
				+ "shippingperiod/list?carrier="
				+ enc(carrier)
				+ "&startPort="
				+ enc(startPort)
				+ "&endPort="
				+ enc(endPort)
				+ "&date="
				+ enc(date)
				+ "&weeks="
				+ enc(weeks)
				+ "&page=" + page;

		HttpUtils httpUtils = HttpUtilsTool.getInstance().getHttpUtilsHasCache();

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request replaces the list with the reload panel.
						notwork.setVisibility(View.VISIBLE);
						pullToRefreshLv.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Only the first load swaps the spinner for the list and attaches the
						// empty view.
						if (isFirst) {
							loading.setVisibility(View.GONE);
							pullToRefreshLv.setVisibility(View.VISIBLE);
							listView.setEmptyView(emptyView);
						}

							try {
								JSONObject jb = new JSONObject(info.result);
								String data = jb.getString("data");
								List<Shipment> list = new Gson().fromJson(data,
										new TypeToken<List<Shipment>>() {
										}.getType());
								// A null parse result, which Gson returns for JSON null, becomes
								// an empty list so the size checks below still work.
								if (list == null) {
									list = new ArrayList<Shipment>();
								}

								if (page == 0) {
									if (shipments != null && shipments.size() > 0) {
										shipments.clear();
									}
									// Fewer than 10 rows means there is no further page, so
									// pull-up is turned off; a full page keeps both directions.
									if(list.size()<10)
									{
										pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}else
									{
										pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
									}

									shipments.addAll(list);
									currPage = 1;
									if (!isFirst) {
										ToastUtils.toast("刷新成功");
									}

								} else {

									// A short page on load-more shows the final toast, appends the
									// rows and stops pull-up. For example, 10 rows shown plus 4
									// returned gives 14 rows, and currPage is left unchanged.
									if (list == null || list.size() < 10) {

										ToastUtils.toast("已查找到全部船期");

										shipments.addAll(list);
										adapter = new ShipmentAdapter(
												ShipmentResultActivity.this, shipments);
										listView.setAdapter(adapter);
										// 通知listView刷新
										adapter.notifyDataSetChanged();
										listView.setSelection(shipments.size() - list.size());

										pullToRefreshLv.onRefreshComplete();
										pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										//禁止上拉加载
									} else {
										shipments.addAll(list);
										// A full page advances currPage so the next pull-up asks
										// for the following page; for example, a full page 1 makes
										// currPage 2.
										currPage++;

									}
								}
								adapter = new ShipmentAdapter(
										ShipmentResultActivity.this, shipments);
								listView.setAdapter(adapter);
								// 通知listView刷新
								adapter.notifyDataSetChanged();
								// Scrolls to the first new row. With 10 rows before and 4 added,
								// 14 minus 4 selects row 10. After page 0 the list was cleared
								// first, so this selects 0.
								listView.setSelection(shipments.size() - list.size());

								// Ends the pull animation whichever branch ran.
								pullToRefreshLv.onRefreshComplete();

							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed body still ends the pull animation and shows a
								// failure toast, leaving shipments unchanged.
								pullToRefreshLv.onRefreshComplete();
								ToastUtils.toast("加载失败");
							}
					}

				});
	}
}
