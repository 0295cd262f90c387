/*
 * Lets the user look up a company and returns the choice to the caller. Picking a row from search
 * results or from stored history ends the activity with RESULT_OK and puts the company's code and
 * name into the extras "company_cede" and "company_name". search() fetches pages of 20 from an
 * HTTP endpoint, parses the data array with Gson and fills the shared companies list. keywords and
 * currPage carry the query and the next page between a first search, a pull-down refresh and a
 * pull-up load. History comes from CompanyController, and a result picked from search is written
 * there before returning.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.CompanyAdapter;
import com.telnerix.db.CompanyController;
import com.telnerix.entities.Company;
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

public class CompanyQueryActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView portLv;
	private View notwork;
	private RelativeLayout mTitleLeftRL;
	/** 标题文字 */
	private TextView titleTv;
	/** 空布局 */
	private View emptyView;

	/** 列表数据集合 */
	private List<Company> companies, history;
	/** 列表适配器 */
	private CompanyAdapter adapter, hisAdapter;
	/** 点击搜索的查询关键字 */
	private String keywords = "";
	/** 当前页码 */
	private int currPage = 1;
	/** 搜索的图标 */
	private ImageView searchIv, dustbinsIv;

	/** 搜索框 */
	private EditText clearEt;

	private LinearLayout historyLl, historyEmp, loading,frame_content;
	private ListView listView, historyLv;

	private Button btn_notwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_port_list);

		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		companies = new ArrayList<Company>();
		getIntent().getIntExtra("Company_history", -999);
		frame_content = (LinearLayout) findViewById(R.id.frame_content);
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		portLv = (PullToRefreshListView) findViewById(R.id.portLv);
		searchIv = (ImageView) findViewById(R.id.searchIv);
		clearEt = (EditText) findViewById(R.id.clearEt);
		clearEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 3 is EditorInfo.IME_ACTION_SEARCH and 66 is KeyEvent.KEYCODE_ENTER, so either
				// the keyboard's search action or the Enter key starts a fresh first-page search.
				if (actionId == 3
						|| (event != null && event.getKeyCode() == 66)) {
					keywords = v.getText().toString().trim();
					search(keywords, 0, true);
					return true;
				}
				return false;
			}
		});
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("公司查询");
		emptyView = findViewById(R.id.emptyView);
		portLv.setMode(PullToRefreshBase.Mode.BOTH); // 下拉刷新以及上拉加载
		portLv.initSet(); // 设置刷新数据
		listView = portLv.getRefreshableView(); // 获取ListView实例

		// 下拉刷新或者上拉加载的刷新监听事件
		portLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A shown header means a pull-down, which reloads page 0; a shown footer means a
				// pull-up, which fetches currPage.
				if (portLv.isHeaderShown()) { // 下拉刷新
					refreshData();
				}
				if (portLv.isFooterShown()) { // 上拉加载
					loadMoteData();
				}
			}
		});
		// 点击Item操作
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions here run one ahead of the companies index, so the first result row,
				// position 1, maps to companies.get(0).
				Company company = companies.get(position - 1);
				// Recording the pick before finishing makes it appear in the history list the next
				// time this screen opens.
				CompanyController.addOrUpdate(company);
				intent.putExtra("company_cede", company.getCode());
				intent.putExtra("company_name", company.getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		loading.setVisibility(View.GONE);

		historyLl = (LinearLayout) findViewById(R.id.historyLl);
		historyEmp = (LinearLayout) findViewById(R.id.historyEmp);
		historyLl.setVisibility(View.VISIBLE);
		historyLv = (ListView) findViewById(R.id.historyLv);
		dustbinsIv = (ImageView) findViewById(R.id.dustbinsIv);

		// With no saved companies, historyEmp is shown in place of the list.
		historyLv.setEmptyView(historyEmp);

		history = CompanyController.queryAll();
		hisAdapter = new CompanyAdapter(CompanyQueryActivity.this, history);
		historyLv.setAdapter(hisAdapter);
		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// History rows map directly to history indexes, unlike the result list above.
				intent.putExtra("company_cede", history.get(position).getCode());
				intent.putExtra("company_name", history.get(position).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// Runs once here; after this, only the reload button repeats the check.
		is_not_work();
	}
	
	/**
	 * Shows the no-network view and hides the content when no network is reported, and does the
	 * reverse otherwise. It does not start a search.
	 */
	public void is_not_work(){
		if(!WorkUtil.isNetworkAvailable(CompanyQueryActivity.this)){
			notwork.setVisibility(View.VISIBLE);
			frame_content.setVisibility(View.GONE);
		}else{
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
		case R.id.mTitleLeftRL:
			this.finish();
			break;
		case R.id.searchIv:
			// 点击搜索
			keywords = clearEt.getText().toString().trim();
			search(keywords, 0, true);
			break;
		case R.id.dustbinsIv:
			// Does nothing when history is already empty. Otherwise it deletes all rows and
			// rebuilds the adapter from the re-queried, now empty, list.
			if (history != null && history.size() > 0) {
				CompanyController.deleteAll();
				history = CompanyController.queryAll();
				hisAdapter = new CompanyAdapter(CompanyQueryActivity.this,
						history);
				historyLv.setAdapter(hisAdapter);
			}
			break;
		case R.id.btn_reload:
			is_not_work();
			break;
		}

	}

	/**
	 * currPage holds the next page to request. It is set to 1 after any page-0 result and grows by
	 * one for each full page loaded.
	 */
	protected void loadMoteData() {
		search(keywords, currPage, false);
	}

	protected void refreshData() {
		// Passing isFirst as false makes a successful refresh show its toast, unlike a search
		// started from the keyboard or the icon.
		search(keywords, 0, false);
	}

	/** 对URL参数进行编码 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Requests one page of up to 20 companies for keywords. Page 0 replaces the list and resets
	 * paging; any other page appends, and isFirst only suppresses the refresh toast. Example: a
	 * search returns 20 rows, so pull-up stays on and currPage is 1. A pull-up then sends page=1
	 * and gets 7 rows, which are appended to make 27; the end is announced and pull-up is turned
	 * off.
	 */
	private void search(final String keywords, final int page,
			final boolean isFirst) {
		String url = "http://app.freight-chat.example:9001/app/shippingagent/list?text="
				+ encode(keywords) + "&page=" + page + "&size=20";

		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// From the first request on, the history section stays hidden; nothing in
						// this class shows it again.
						loading.setVisibility(View.VISIBLE);
						portLv.setVisibility(View.GONE);
						historyLl.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the list keeps its previous rows, and onRefreshComplete ends
						// the pull indicator.
						loading.setVisibility(View.GONE);
						portLv.setVisibility(View.VISIBLE);
						portLv.onRefreshComplete();
						ToastUtils.toast("网络连接异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading.setVisibility(View.GONE);
						portLv.setVisibility(View.VISIBLE);
						// Set only after a response arrives, so the empty view cannot appear
						// before the first search completes.
						portLv.setEmptyView(emptyView);
						try {
							JSONObject json = new JSONObject(arg0.result);
							String data = json.getString("data");
							Gson gson = new Gson();
							List<Company> list = gson.fromJson(data,
									new TypeToken<List<Company>>() {
									}.getType());
							// A null parse result is treated as an empty page, so the size checks
							// below see 0.
							if (list == null) {
								list = new ArrayList<Company>();
							}
							if (page == 0) { // 刷新
								if (companies != null && companies.size() > 0) {
									companies.clear();
								}
								// 刷新去掉上拉加载
								if (list.size() < 20) {
									// A first page shorter than 20 rows means there are no more
									// pages, so only pull-down refresh stays enabled.
									portLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									portLv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								companies.addAll(list);
								currPage = 1;
								if (!isFirst) {
									ToastUtils.toast("刷新成功");
								}
							} else { // 加载
								// list is never null at this point. A full page of 20 keeps
								// loading open and advances currPage.
								if (list != null && list.size() >= 20) {
									companies.addAll(list);
									currPage += 1;
								} else {
									ToastUtils.toast("已查找到全部公司信息");
									// 如果少于20条数据，加载去掉
									companies.addAll(list);
									adapter = new CompanyAdapter(
											CompanyQueryActivity.this, companies);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									listView.setSelection(companies.size()
											- list.size());
									portLv.onRefreshComplete();
									portLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
							adapter = new CompanyAdapter(
									CompanyQueryActivity.this, companies);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Scrolls to the first row just added. With 20 rows shown and 7
							// appended, companies.size() is 27 and the selection is 20; after a
							// refresh the selection is 0.
							listView.setSelection(companies.size() - list.size());
							portLv.onRefreshComplete();
						} catch (JSONException e) {
							// Only JSON errors are caught here; the list keeps its rows and the
							// pull indicator is stopped.
							e.printStackTrace();
							portLv.onRefreshComplete();
							ToastUtils.toast("数据加载失败");
						}
					}
				});
	}
}
