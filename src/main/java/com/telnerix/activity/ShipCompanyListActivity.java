/*
 * Lets the user search ship companies and pick one, returning its code to the caller through
 * setResult. Searches hit a paged list endpoint of 20 items; page 0 replaces the list and later
 * pages append, with pull-down and pull-up on the list driving refresh and load-more. The intent
 * extra "history" (1 to 4) selects one of four per-screen history flags on ShipCompany records,
 * which are set on pick, listed before a search and cleared by the dustbin button through
 * ShipCompanyController. Network availability is checked on open and on reload to switch between
 * the content and the no-network view.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.ShipCompanyAdapter;
import com.telnerix.db.ShipCompanyController;
import com.telnerix.entities.ShipCompany;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 船公司列表
 *
 */
public class ShipCompanyListActivity extends BaseActivity implements
		View.OnClickListener {
	
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;//标题
	private PullToRefreshListView searchLv;//船公司列表
	private View emptyView;
	private ImageView searchIv;
	private EditText clearEt;
	private LinearLayout loading;
	/**
	 * Last submitted search text, reused by refresh and load-more so paging stays on the same
	 * query.
	 */
	private String keywords="";
	/**
	 * Next page to request on load-more; reset to 1 after each page-0 load and raised after each
	 * full page.
	 */
	private int currPage = 1;
	private List<ShipCompany> companies;
	private ShipCompanyAdapter adapter;
	private ListView listView;
	private LinearLayout historyLl;
	private List<ShipCompany> history;
	private ListView historyLv;
	private ImageView dustbinsIv;
	private ShipCompanyAdapter hisAdapter;
	private LinearLayout historyEmp;
	//有网络时显示的内容
	private LinearLayout frame_content;
	/**
	 * Value of the "history" extra; -1 when absent, in which case no history is queried and no
	 * flag is set on pick.
	 */
	private int historyStatus;//每个界面的历史类型1-4
	private Button btn_notwork;//无网络
	private View notwork;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_port_list);
		initializeView();
		setOnClickListener();
	}
	
	private void initializeView() {
		notwork=findViewById(R.id.not_work);  
        btn_notwork=(Button) findViewById(R.id.btn_reload);
        frame_content= (LinearLayout) findViewById(R.id.frame_content);
		companies = new ArrayList<>();
		historyStatus = getIntent().getIntExtra("history", -1);
		//正在搜索
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		//船公司信息
		searchLv = (PullToRefreshListView) findViewById(R.id.portLv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("船公司查询");//标题
		searchIv = (ImageView) findViewById(R.id.searchIv);
		clearEt = (EditText) findViewById(R.id.clearEt);
		clearEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Fires on the keyboard search action or a hardware Enter; anything else is left
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					keywords = v.getText().toString().trim();
					getShipCompany(keywords, 0, true);
					handled = true;
				}
				return handled;
			}
		});
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		emptyView = findViewById(R.id.emptyView);
		searchLv.setMode(PullToRefreshBase.Mode.BOTH);
		searchLv.initSet();
		listView = searchLv.getRefreshableView();
		searchLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down (header) reloads page 0; pull-up (footer) fetches the next page.
				if (searchLv.isHeaderShown()) {
					refreshData();
				}
				if (searchLv.isFooterShown()) {
					loadMoteData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Item positions are one ahead of list indexes: position 1 maps to companies index
				// 0.
				ShipCompany c = companies.get(position-1);
				// Marks the picked company with the flag for this screen's history type and saves
				// it, so it shows in that history next time.
				switch (historyStatus) {
					case 1:
						c.setShipmentStart(true);
						ShipCompanyController.addOrUpdate(c);
						break;
					case 2:
						c.setFreightrateStart(true);
						ShipCompanyController.addOrUpdate(c);
						break;
					case 3:
						c.setOrderStart(true);
						ShipCompanyController.addOrUpdate(c);
						break;
					case 4:
						c.setPrecisionBallStart(true);
						ShipCompanyController.addOrUpdate(c);
						break;
				}
				intent.putExtra("info", c.getCode());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		loading.setVisibility(View.GONE);

		//历史记录
		historyLl = (LinearLayout) findViewById(R.id.historyLl);
		historyEmp = (LinearLayout) findViewById(R.id.historyEmp);
		historyLl.setVisibility(View.VISIBLE);
		historyLv = (ListView) findViewById(R.id.historyLv);
		historyLv.setEmptyView(historyEmp);
		// Loads only records carrying this screen's flag; for any other historyStatus, history
		// stays null.
		switch (historyStatus) {
			case 1:
				history = ShipCompanyController.query("shipmentstart");
				break;
			case 2:
				history = ShipCompanyController.query("freightratestart");
				break;
			case 3:
				history = ShipCompanyController.query("orderstart");
				break;
			case 4:
				history = ShipCompanyController.query("precisionballstart");
				break;
		}

		dustbinsIv = (ImageView) findViewById(R.id.dustbinsIv);
		hisAdapter = new ShipCompanyAdapter(this, history);
		historyLv.setAdapter(hisAdapter);

		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The history list has no offset, so position is used directly.
				intent.putExtra("info", history.get(position).getCode());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		//检测网络
		is_not_work();
	}
	
	public void is_not_work() {
		// Shows the no-network view instead of the content when offline; btn_reload calls this
		// again.
		if (!WorkUtil.isNetworkAvailable(this))//判断是否联网
		{
			notwork.setVisibility(View.VISIBLE);
			frame_content.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			frame_content.setVisibility(View.VISIBLE);
		}
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		searchIv.setOnClickListener(this);
		dustbinsIv.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL://返回
			finish();
			break;
		case R.id.searchIv://搜索
			keywords = clearEt.getText().toString().trim();
			getShipCompany(keywords, 0, true);
			break;
		case R.id.dustbinsIv:
			//遍历数据设置为false
			if(history!=null && history.size()>0){
				switch (historyStatus) {
					case 1:
						for (ShipCompany p:history) {
							p.setShipmentStart(false);
						}
						ShipCompanyController.addOrUpdateAll(history);
						history = ShipCompanyController.query("shipmentstart");
						break;
					case 2:
						for (ShipCompany p:history) {
							p.setFreightrateStart(false);
						}
						ShipCompanyController.addOrUpdateAll(history);
						history = ShipCompanyController.query("freightratestart");
						break;
					case 3:
						for (ShipCompany p:history) {
							p.setOrderStart(false);
						}
						ShipCompanyController.addOrUpdateAll(history);
						history = ShipCompanyController.query("orderstart");
						break;
					case 4:
						for (ShipCompany p:history) {
							p.setPrecisionBallStart(false);
						}
						ShipCompanyController.addOrUpdateAll(history);
						history = ShipCompanyController.query("precisionballstart");
						break;
				}
			}
			// The adapter is rebuilt even when history was null or empty, so the empty view
			// appears.
			hisAdapter = new ShipCompanyAdapter(this, history);
			historyLv.setAdapter(hisAdapter);
			break;
			case R.id.btn_reload:
				//重新检测是否有网络
				is_not_work();
				break;
		}
	}

	/**
	 * 加载更多
	 */
	protected void loadMoteData() {
		// Requests currPage, which is 1 right after a page-0 load.
		getShipCompany(keywords, currPage, false);
	}
	/**
	 * 更新数据
	 */
	protected void refreshData() {
		getShipCompany(keywords, 0, false);
	}

	/**
	 * 搜索船公司
	 *
	 * @param keywords 关键字
	 * @param page     页码
	 * @param isFirst  是否首次搜索，否：提示刷新成功
	 */
	private void getShipCompany(String keywords, final int page, final boolean isFirst) {
		String encodedKeywords;
		try {
			// Encodes the keywords for the query string; if UTF-8 were unsupported the raw text
			// would be sent.
			encodedKeywords = URLEncoder.encode(keywords, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedKeywords = keywords;
		}
		// Pages are zero-based with a fixed size of 20; that size is also the threshold used below
		// to detect the last page.
		String url = "http://api.freightapp.example:9001/app/shippingcompany/list?text=" + encodedKeywords + "&page=" + page + "&size=20";
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// Hides both the results and the history while a request is in flight; history is
				// not shown again afterward.
				loading.setVisibility(View.VISIBLE);
				searchLv.setVisibility(View.GONE);
				historyLl.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loading.setVisibility(View.GONE);
				searchLv.setVisibility(View.VISIBLE);
				// Ends the pull animation even on failure, so the list can be pulled again.
				searchLv.onRefreshComplete();
				ToastUtils.toast("网络连接异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading.setVisibility(View.GONE);
				searchLv.setVisibility(View.VISIBLE);
				// The empty view is attached only after a response, so it does not show before the
				// first search.
				searchLv.setEmptyView(emptyView);
				try {
					String data = new JSONObject(responseInfo.result).getString("data");
					List<ShipCompany> list = new Gson().fromJson(data, new TypeToken<List<ShipCompany>>() {
					}.getType());
					// A null "data" array is treated as an empty page.
					if (list == null) {
						list = new ArrayList<>();
					}
					// Page 0 replaces the results; with fewer than 20 items, e.g. 13, pull-up is
					// disabled because no further page exists.
					if (page == 0) {
						if (companies != null && companies.size() > 0) {
							companies.clear();
						}
						if (list.size() < 20) {
							searchLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							searchLv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						companies.addAll(list);
						currPage = 1;
						if (!isFirst) {
							ToastUtils.toast("刷新成功");
						}
					} else {
						// A full page of 20 is appended and currPage advances, e.g. from 1 to 2.
						if (list != null && list.size() >= 20) {
							companies.addAll(list);
							currPage++;
						} else {
							ToastUtils.toast("已查找到全部港口");
							companies.addAll(list);
							adapter = new ShipCompanyAdapter(ShipCompanyListActivity.this, companies);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setSelection(companies.size() - list.size());
							searchLv.onRefreshComplete();
							searchLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
					// Rebinds a new adapter over the whole list rather than updating in place.
					adapter = new ShipCompanyAdapter(ShipCompanyListActivity.this, companies);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Scrolls to the first newly added row: with 45 companies after a 5-item page,
					// index 40.
					listView.setSelection(companies.size() - list.size());
					searchLv.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
