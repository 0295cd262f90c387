/*
 * Lets the user pick a cost type and returns its name and code to the calling activity under the
 * extras "info" and "costCode". On open it shows a history list loaded through
 * CostTypeController.query("cache") and checks the network once. A search from the keyboard or the
 * search icon calls getCostType for page 0. That call fetches up to 20 results from the server,
 * hides the history and fills costTypes. Pulling down reloads page 0 and pulling up requests
 * currPage. keywords and currPage are shared between the first search and later paging, so refresh
 * and load-more stay on the same query.
 */
package com.telnerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.CostTypeAdapter;
import com.telnerix.db.CostTypeController;
import com.telnerix.entities.CostType;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshBase.Mode;
import com.telnerix.widget.pull.PullToRefreshBase.OnRefreshListener;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 杂费类型选择
 */
public class CostTypeListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Holds the last submitted search text; refreshData and loadMoteData reuse it instead of
	 * reading the input box again.
	 */
	private String keywords = "";
	private EditText clearEt; // 输入框
	private PullToRefreshListView searchLv;
	private ListView listView;
	private RelativeLayout mTitleLeftRL;
	private CostTypeAdapter adapter,hisAdapter;
	private List<CostType> costTypes;
	private LinearLayout loading; // 加载器
	private TextView titleTv;
	private View emptyView, notwork;
	private ImageView searchIv, dustbinsIv;
	private LinearLayout historyLl, historyEmp;
	private ListView historyLv;
	/**
	 * Index of the next page a pull-up will request. It is reset to 1 whenever page 0 loads and
	 * goes up by one after each later page that comes back with 20 items.
	 */
	private int currPage = 1;
	private List<CostType> history;
	private Button btn_notwork;
	private LinearLayout frame_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_port_list);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		 notwork = findViewById(R.id.not_work);
		 btn_notwork=(Button) findViewById(R.id.btn_reload);
		 
		 frame_content=(LinearLayout) findViewById(R.id.frame_content);
		costTypes = new ArrayList<CostType>();
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		searchLv = (PullToRefreshListView) findViewById(R.id.portLv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("杂费类型");
		searchIv = (ImageView) findViewById(R.id.searchIv);
		clearEt = (EditText) findViewById(R.id.clearEt);
		clearEt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == 66)) {
					keywords = v.getText().toString().trim();
					// isFirst is true here, so a successful first search shows no "refresh" toast.
					getCostType(keywords, 0, true);
					return true;
				}
				return false;
			}
		});
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		emptyView = findViewById(R.id.emptyView);
		// BOTH allows pulling down and pulling up. The inner ListView from getRefreshableView is
		// the one that receives the adapter and item clicks.
		searchLv.setMode(Mode.BOTH);
		searchLv.initSet();
		listView = searchLv.getRefreshableView();
		searchLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the top reloads page 0, and a pull from the bottom asks for the next
				// page with the same keywords.
				if (searchLv.isHeaderShown()) {
					refreshData();
				}
				if (searchLv.isFooterShown()) {
					loadMoteData();
				}
			}
		});

		// 搜索结果点击监听
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The refreshable list puts a header row at position 0, so rows are one past their
				// index in costTypes. historyLv below has no header and uses position directly.
				CostType c = costTypes.get(position - 1);
				// The history list is built from query("cache"), and this is the only place in the
				// shown code that sets the cache flag to true before saving.
				c.setCache(true);
				CostTypeController.addOrUpdate(c);
				intent.putExtra("info",c.getName());
				intent.putExtra("costCode", c.getCode());
				// The caller gets the chosen name under "info" and its code under "costCode", the
				// same extras the history click below returns.
				setResult(Activity.RESULT_OK, intent);
				CostTypeListActivity.this.finish();
			}
		});
		loading.setVisibility(View.GONE);

		historyLl = (LinearLayout) findViewById(R.id.historyLl);
		historyEmp = (LinearLayout) findViewById(R.id.historyEmp);
		// History is visible at first; once any request starts, onStart hides it and no later
		// callback here shows it again.
		historyLl.setVisibility(View.VISIBLE);
		historyLv = (ListView) findViewById(R.id.historyLv);
		historyLv.setEmptyView(historyEmp);
		history = CostTypeController.query("cache");
		dustbinsIv = (ImageView) findViewById(R.id.dustbinsIv);
		hisAdapter = new CostTypeAdapter(this, history);
		historyLv.setAdapter(hisAdapter);
		historyLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("info", history.get(position).getName());
				intent.putExtra("costCode", history.get(position).getCode());
				setResult(Activity.RESULT_OK, intent);
				CostTypeListActivity.this.finish();
			}
		});
		
		// The network is checked only here and when the reload button is pressed; nothing rechecks
		// it while the screen is open.
		is_not_work();
	}
	
	public void is_not_work(){
		if (!WorkUtil.isNetworkAvailable(this)) {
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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.mTitleLeftRL:
			CostTypeListActivity.this.finish();
			break;
		case R.id.searchIv:
			keywords = clearEt.getText().toString().trim();
		getCostType(keywords, 0, true);
			
			break;
		case R.id.dustbinsIv:
			// Each cost type has its cache flag cleared before it is saved. The history adapter
			// is rebuilt either way.
			if(history!=null&&history.size()>0){
				for (CostType cost : history) {
					cost.setCache(false);
				}
				CostTypeController.addOrUpdateAll(history);
				history = CostTypeController.query("shipmentstart");
			}
			// When history was null or empty, this just rebuilds the adapter over the same list.
			hisAdapter = new CostTypeAdapter(this, history);
			historyLv.setAdapter(hisAdapter);
			break;
			
		case R.id.btn_reload:
			is_not_work();
			break;

		}
	}

	/**
	 * 上拉加载下页
	 */
	protected void loadMoteData() {
		// currPage starts at 1, so the first pull-up after a page 0 load requests page 1.
		getCostType(keywords, currPage, false);
	}
	
	/**
	 * 下拉刷新
	 */
	protected void refreshData() {
		getCostType(keywords, 0, false);
	}

	/**
	 * @param info
	 *            : 搜索内容
	 * @param page
	 *            : 一次只查询一页的数据
	 * @param isFirst
	 *            : 是否为第一次搜索 默认第一次搜搜是不给Toast 提示的
	 */
	private void getCostType(final String info,final int page,final boolean isFirst) {
		// If encoding fails, the raw text is sent unchanged. Java guarantees UTF-8 support, so the
		// catch is not reached in practice.
		String encodedInfo = info;
		try {
			encodedInfo = URLEncoder.encode(info, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The page size of 20 in this URL must match the 20 used as the full-page threshold in
		// onSuccess.
		String host = "http://app.freight.example:9001/app/expense/combo?agentCode="+RongApp.shippingAgentId+"&text=" + encodedInfo
				+ "&page=" + page + "&size=20";
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpMethod.GET, host, new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						// The loader replaces both the history and the result list while a request
						// is in flight.
						loading.setVisibility(View.VISIBLE);
						historyLl.setVisibility(View.GONE);
						searchLv.setVisibility(View.GONE);
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.toast("网络连接异常，请检查网络");
						loading.setVisibility(View.GONE);
						searchLv.setVisibility(View.VISIBLE);
						// On failure costTypes is left unchanged and the pull indicator is stopped
						// so another pull is possible.
						searchLv.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading.setVisibility(View.GONE);
						searchLv.setVisibility(View.VISIBLE);
						searchLv.setEmptyView(emptyView);
						try {
							JSONObject json = new JSONObject(arg0.result);
							// The response is a JSON object whose "data" field holds the array.
							// Gson turns it into a List<CostType> through the TypeToken.
							String da = json.getString("data");
							Type type = new TypeToken<List<CostType>>() {}.getType();
							List<CostType> list = new Gson().fromJson(da, type);
							if(page == 0){ // 第一页数据
								if(costTypes != null && costTypes.size() > 0) {
									costTypes.clear();
								}
								// For example, 7 results on page 0 switch to pull-down only and
								// set currPage to 1, while exactly 20 keep pull-up enabled.
								if (list.size() < 20) { //数据小于20条取消上拉加载
									searchLv.setMode(Mode.PULL_FROM_START);
								} else { //反之能上拉能下拉
									searchLv.setMode(Mode.BOTH);
								}
								costTypes.addAll(list);
								currPage = 1;
								if(!isFirst){
									ToastUtils.toast("刷新成功");
								}
							}else if(list != null && list.size() >= 20){ //下一页数据
								costTypes.addAll(list);
								currPage = currPage + 1;
							}else { //最后一页，取消上拉加载
								ToastUtils.toast("已查找到全部港口");
								costTypes.addAll(list);
								adapter = new CostTypeAdapter(CostTypeListActivity.this, costTypes);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								listView.setSelection(costTypes.size() - list.size());
								searchLv.onRefreshComplete();
								searchLv.setMode(Mode.PULL_FROM_START);
							}
							// The adapter is rebuilt on every success, and the selection goes to
							// the first newly added row. For example, 20 held plus 20 new gives 40
							// rows and selection 20; on page 0 it is 0.
							adapter = new CostTypeAdapter(CostTypeListActivity.this, costTypes);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setSelection(costTypes.size() - list.size());
							searchLv.onRefreshComplete();
						}catch (JSONException e) {
							e.printStackTrace();
							// A missing "data" field or a malformed body leaves the list as it was
							// and only stops the refresh indicator.
							searchLv.onRefreshComplete();
						}
					}
				});
	}
}
