/*
 * Port search screen that returns the chosen port's code to the screen that opened it. On open it
 * shows a stored history of earlier picks for one of ten selection contexts, chosen by the
 * "history" extra. Typing a keyword or tapping the search icon hides that history and fetches
 * 20-port pages from a start-port or end-port endpoint, chosen by the "type" extra. Pull-down
 * reloads page 0 and pull-up loads the page in currPage, both with the last searched keywords.
 * Picking a search result first sets that context's flag on the Port and saves it through
 * PortController, so it appears in history next time; picking a history row only returns its code.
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
import com.telnerix.adapter.PortAdapter;
import com.telnerix.db.PortController;
import com.telnerix.entities.Port;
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

public class PortListActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout frame_content;
	private View notwork;
	private Button btn_notwork;
	
	private PullToRefreshListView portLv;
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private ListView listView;
	private ImageView searchIv;
	private EditText clearEt;
	private PortAdapter adapter;
	private List<Port> ports;
	private List<Port> history;
	private String keywords = "";
	/**
	 * 0 selects the start-port endpoint in search; any other value, including the default 1 when
	 * the extra is missing, selects the end-port endpoint.
	 */
	private int type; // 0===发货港  1===目的港
	/**
	 * Index of the next page a pull-up requests; reset to 1 after every page-0 load and advanced
	 * only when a page comes back full.
	 */
	private int currPage = 1;
	private LinearLayout loading;
	private View emptyView;
	private ListView historyLv;
	private LinearLayout historyLl;
	private LinearLayout historyEmp;
	private ImageView dustbinsIv;
	private PortAdapter hisAdapter;
	/**
	 * Values 1 to 10 pick both which Port flag a result click sets and which stored set is queried
	 * for history; any other value, such as the -1 default, leaves history null and saves nothing.
	 */
	private int historyStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_port_list);
		initializeView();
		setOnClickListener();
	}
	private void initializeView() {
		notwork = findViewById(R.id.not_work);//网络不可用
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		frame_content = (LinearLayout) findViewById(R.id.frame_content);
		ports = new ArrayList<Port>();
		type = getIntent().getIntExtra("type", 1);
		historyStatus = getIntent().getIntExtra("history", -1);
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		portLv = (PullToRefreshListView) findViewById(R.id.portLv);
		searchIv = (ImageView) findViewById(R.id.searchIv);
		clearEt = (EditText) findViewById(R.id.clearEt);
		clearEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the soft keyboard's search action and a hardware Enter key; event
				// may be null, hence the null check, and returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					keywords = v.getText().toString().trim();
					search(keywords, 0, true);
					return true;
				}
				return false;
			}
		});
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("港口查询");
		emptyView = findViewById(R.id.emptyView);
		// BOTH enables the pull-down header and the pull-up footer until a short page switches the
		// list to PULL_FROM_START.
		portLv.setMode(PullToRefreshBase.Mode.BOTH);
		portLv.initSet();
		listView = portLv.getRefreshableView();
		portLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Header and footer are checked separately, so the end the user pulled decides
				// between reloading page 0 and appending the next page.
				if (portLv.isHeaderShown()) {
					// 刷新
					refreshData();
				}
				if (portLv.isFooterShown()) {
					// 加载
					loadMoteData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// List positions here run one ahead of ports, so position - 1 indexes the tapped
				// port; tapping the first result gives position 1 and ports.get(0).
				Port port = ports.get(position - 1);
				switch (historyStatus) {
				case 1:
					port.setShipmentStart(true);
					PortController.addOrUpdate(port);
					break;
				case 2:
					port.setShipmentEnd(true);
					PortController.addOrUpdate(port);
					break;
				case 3:
					port.setFreightrateStart(true);
					PortController.addOrUpdate(port);
					break;
				case 4:
					port.setFreightrateEnd(true);
					PortController.addOrUpdate(port);
					break;
				case 5:
					port.setOrderStart(true);
					PortController.addOrUpdate(port);
					break;
				case 6:
					port.setOrderEnd(true);
					PortController.addOrUpdate(port);
					break;
				case 7:
					port.setSendStart(true);
					PortController.addOrUpdate(port);
					break;
				case 8:
					port.setSendEnd(true);
					PortController.addOrUpdate(port);
					break;
				case 9:
					port.setJingzhuntuanStart(true);
					PortController.addOrUpdate(port);
					break;
				case 10:
					port.setJingzhuntuanEnd(true);
					PortController.addOrUpdate(port);
					break;
				default:
					break;
				}
				// The caller reads the "info" extra in onActivityResult, so only the port code
				// goes back.
				intent.putExtra("info", port.getCode());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// The loading indicator stays hidden until a search's onStart shows it.
		loading.setVisibility(View.GONE);
		
		historyLl = (LinearLayout) findViewById(R.id.historyLl);
		historyEmp = (LinearLayout)findViewById(R.id.historyEmp);
		historyLl.setVisibility(View.VISIBLE);
		historyLv = (ListView) findViewById(R.id.historyLv);
		// The empty layout is shown in place of the history list whenever its adapter has no rows.
		historyLv.setEmptyView(historyEmp);
		// Each status reads the set whose name matches the flag a result click sets in that same
		// status, so a port picked in context 9 shows up in the context-9 history.
		switch (historyStatus) {
		case 1:
			history = PortController.query("shipmentstart");
			break;
		case 2:
			history = PortController.query("shipmentend");
			break;
		case 3:
			history = PortController.query("freightratestart");
			break;
		case 4:
			history = PortController.query("freightrateend");
			break;
		case 5:
			history = PortController.query("orderstart");
			break;
		case 6:
			history = PortController.query("orderend");
			break;
		case 7:
			history = PortController.query("sendstart");
			break;
		case 8:
			history = PortController.query("sendend");
			break;
		case 9:
			history = PortController.query("jingzhuntuanstart");
			break;
		case 10:
			history = PortController.query("jingzhuntuanend");
			break;
		default:
			break;
		}
		dustbinsIv = (ImageView) findViewById(R.id.dustbinsIv);
		hisAdapter = new PortAdapter(PortListActivity.this, history);
		historyLv.setAdapter(hisAdapter);
		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// History rows are indexed directly, with no offset, and the pick is not saved
				// again.
				intent.putExtra("info", history.get(position).getCode());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		is_not_work();
	}
	
	public void is_not_work(){
		// Without a network the no-network view replaces the whole content frame, so neither
		// history nor search is reachable until the reload button finds a connection.
		boolean is_not_work = WorkUtil.isNetworkAvailable(PortListActivity.this);
		if(!is_not_work){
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
		btn_notwork.setOnClickListener(this);//重新连接事件
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.searchIv:
			keywords = clearEt.getText().toString().trim();
			search(keywords, 0, true);
			break;
		case R.id.dustbinsIv:
			// Each port's flag is cleared before it is handed to addOrUpdateAll. The set is then
			// queried again so the adapter shows what is stored, not the in-memory list.
			if (history != null && history.size() > 0) {
				switch (historyStatus) {
				case 1:
					for (Port port : history) {
						port.setShipmentStart(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("shipmentstart");
					break;
				case 2:
					for (Port port : history) {
						port.setShipmentEnd(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("shipmentend");
					break;
				case 3:
					for (Port port : history) {
						port.setFreightrateStart(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("freightratestart");
					break;
				case 4:
					for (Port port : history) {
						port.setFreightrateEnd(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("freightrateend");
					break;
				case 5:
					for (Port port : history) {
						port.setOrderStart(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("orderstart");
					break;
				case 6:
					for (Port port : history) {
						port.setOrderEnd(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("orderend");
					break;
				case 7:
					for (Port port : history) {
						port.setSendStart(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("sendstart");
					break;
				case 8:
					for (Port port : history) {
						port.setSendEnd(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("sendend");
					break;
				case 9:
					for (Port port : history) {
						port.setJingzhuntuanStart(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("jingzhuntuanstart");
					break;
				case 10:
					for (Port port : history) {
						port.setJingzhuntuanEnd(false);
					}
					PortController.addOrUpdateAll(history);
					history = PortController.query("jingzhuntuanend");
					break;
				default:
					break;
				}
			}
			// The adapter is rebuilt in every case, including when history was empty or null and
			// nothing was cleared.
			hisAdapter = new PortAdapter(PortListActivity.this, history);
			historyLv.setAdapter(hisAdapter);
			break;
		case R.id.btn_reload:
			is_not_work();
			break;
		default:
			break;
		}
	}
	/**
	 * Reuses the keywords of the last search, not whatever is currently typed in the box.
	 */
	protected void loadMoteData() {
		search(keywords, currPage, false);
	}
	protected void refreshData() {
		// Page 0 replaces the list; isFirst false makes the success toast appear, unlike a search
		// started by the user.
		search(keywords, 0, false);
	}
	private void search(String keywords, final int page, final boolean isFirst) {
		String encodedKeywords;
		try {
			// Encoding keeps spaces and non-ASCII port names intact in the query string; if it
			// throws, the raw keywords are sent.
			encodedKeywords = URLEncoder.encode(keywords, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedKeywords = keywords;
		}
		String url = "";
		// page is zero-based and size is fixed at 20, the same threshold onSuccess uses to decide
		// whether more pages remain.
		if (type == 0) {
			url = "http://app.shipping.example:9001/app/seaport/startport?text=" + encodedKeywords + "&page=" + page + "&size=20";
		} else {
			url = "http://app.shipping.example:9001/app/seaport/endport?text=" + encodedKeywords + "&page=" + page + "&size=20";
		}
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				loading.setVisibility(View.VISIBLE);
				portLv.setVisibility(View.GONE);
				// Once a search starts the history panel is hidden, and nothing in this screen
				// shows it again.
				historyLl.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loading.setVisibility(View.GONE);
				portLv.setVisibility(View.VISIBLE);
				portLv.onRefreshComplete();
				ToastUtils.toast("网络连接异常，请检查网络");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loading.setVisibility(View.GONE);
				portLv.setVisibility(View.VISIBLE);
				portLv.setEmptyView(emptyView);
				try {
					// The body must be a JSON object whose "data" field holds the port array; a
					// missing field or malformed body lands in the JSONException branch.
					String data = new JSONObject(arg0.result).getString("data");
					List<Port> portList = new Gson().fromJson(data,
							new TypeToken<List<Port>>() {
							}.getType());
					// Gson gives null for empty or null data; an empty list keeps the size checks
					// below working.
					if (portList == null) {
						portList = new ArrayList<Port>();
					}
					if (page == 0) {
						if (ports != null && ports.size() > 0) {
							ports.clear();
						}
						// Fewer than 20 rows means this was the last page, so the footer is
						// disabled; exactly 20 keeps pull-up enabled even if the next page turns
						// out empty.
						if (portList.size() < 20) {
							//if the http request size<20
							//then set the PULL_FROM_START mode,only show header
							portLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							portLv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						ports.addAll(portList);
						currPage = 1;
						if (!isFirst) {
							ToastUtils.toast("刷新成功");
						}
					} else {
						// A full page means more may follow, so currPage advances: pages 0 and 1
						// each full leave currPage at 2, and a page 2 of 7 rows ends paging and
						// disables the footer.
						if (null != portList && portList.size() >= 20) {
							ports.addAll(portList);
							currPage++;
						} else {
							ToastUtils.toast("已查找到全部港口");
							ports.addAll(portList);
							adapter = new PortAdapter(PortListActivity.this, ports);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setSelection(ports.size() - portList.size());
							portLv.onRefreshComplete();
							portLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
					adapter = new PortAdapter(PortListActivity.this, ports);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Scrolls to the first row just added: 40 kept plus 7 new gives size 47 and
					// selection 40; after page 0 the list holds only the new rows, so selection is
					// 0.
					listView.setSelection(ports.size() - portList.size());
					// Ends the pull animation on every parsed response, whether refresh or
					// load-more.
					portLv.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					portLv.onRefreshComplete();
					ToastUtils.toast("数据解析失败");
				}
			}
		});
	}
}
