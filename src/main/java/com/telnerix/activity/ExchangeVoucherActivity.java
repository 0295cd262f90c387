/*
 * Lists freight vouchers from the server page by page and lets the user trade points (gold) for
 * one. initializeView reads the "jifen" extra and the gold balance from RongApp.goldCount, sets up
 * the pull-to-refresh list, and then calls is_not_work, which starts the first search(0, true)
 * when a network is present. Each search replaces or extends the shared gifts list and rebuilds
 * the adapter over it, with currPage tracking the next page to request. Tapping an item opens an
 * ExchangeDialog. Confirming it checks gold against the item's cost and posts the exchange through
 * getGoldtoVoucher, which on status "0" deducts the cost locally and writes the balance back to
 * RongApp.goldCount.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.ExchangeVoucherAdapter;
import com.telnerix.entities.Voucher;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.ExchangeDialog;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeVoucherActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private RelativeLayout mTitleRightRL;
	private TextView titleTv;

	private LinearLayout loading;
	private View emptyView;
	/**
	 * Backing list for the adapter, indexed from list position minus one because the header row
	 * holds position 0.
	 */
	private List<Voucher> gifts;
	/**
	 * Next page for pull-up loading; it is set to 1 after a page-0 load and advances only when a
	 * full page of 10 arrives.
	 */
	private int currPage = 1;

	private ExchangeVoucherAdapter adapter;
	private PullToRefreshListView pullToRefreshLv;
	private ListView listView;
	private Integer gold;
	/**
	 * Gold cost of the last tapped item; doConfirm compares it with gold, and a successful
	 * exchange subtracts it.
	 */
	private Integer voucher;
	private ExchangeDialog dialog;
	private TextView tv_jifen;
	private LinearLayout linear_jifen;
	private int jifen;
	private ImageView mTitleRightImage;
	private Button btn_notwork;
	private View notwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_exchange);
		initializeView();
		setOnClickListener();
	}

	@SuppressLint("NewApi")
	private void initializeView() {
		// The extra defaults to 1, so only an explicit 0 shows the points row.
		jifen=getIntent().getIntExtra("jifen", 1);
		gold = Integer.valueOf(RongApp.goldCount);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		linear_jifen = (LinearLayout) findViewById(R.id.linear_jifen);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		if (jifen==0) {
			linear_jifen.setVisibility(View.VISIBLE);
			tv_jifen.setText(RongApp.goldCount);
		} else {
			linear_jifen.setVisibility(View.GONE);
		}
		
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_exchange_history);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("兑换运费券");
		loading = (LinearLayout) findViewById(R.id.loadingLl);

		gifts = new ArrayList<Voucher>();
		
		emptyView = findViewById(R.id.emptyView);

		pullToRefreshLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
		// BOTH enables pull-down refresh and pull-up loading; search narrows this to
		// PULL_FROM_START once a page returns fewer than 10 items.
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();

		emptyView = findViewById(R.id.emptyView);

		listView = pullToRefreshLv.getRefreshableView();
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表头部占用第0项
				voucher = Integer.valueOf(gifts.get(position-1).getNeedGold());
				// The dialog text uses the voucher's face value, while its gold cost is kept in
				// the voucher field for the check on confirm.
				dialog = new ExchangeDialog(
						ExchangeVoucherActivity.this,
						R.style.exdialog, "兑换礼品", "确定", "取消", gifts.get(position-1)
								.getVoucher() + " USD");
				dialog.show();
				dialog.setClicklistener(new ExchangeDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						// Both Integers are unboxed for this comparison, e.g. gold 50 against cost
						// 80 shows the toast and sends no request.
						if (gold < voucher) {
							dialog.dismiss();
							ToastUtils.toast("您的积分不够兑换此礼品!");
						} else {
							// The dialog stays open here; it is dismissed only when the server
							// answers status "0".
							getGoldtoVoucher(gifts.get(position-1).getVoucher());
						}	
					}

					@Override
					public void doCancel() {
						dialog.dismiss();
					}
				});
			}
		});
		// 设置下拉刷新和上拉加载更多的监听
		pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉时触发
				if (pullToRefreshLv.isHeaderShown()) {// 刷新数据
					refreshData();
				}
				// 上拉时触发
				if (pullToRefreshLv.isFooterShown()) {// 加载更多
					loadMoreData();
				}
			}
		});

		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);

		is_not_work();
	}

	/*--- 检测网络 ---*/
	public void is_not_work() {

		// When offline, the reload panel replaces the spinner and no request is made.
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			// first=true makes the success handler hide the spinner, show the list and attach the
			// empty view.
			search(0, true);
		}
	}
	/**
	 * 加载更多
	 */
	protected void loadMoreData() {

		search(currPage, false);
	}

	/**
	 * 刷新
	 */
	protected void refreshData() {

		// Page 0 with first=false replaces the list and shows the "refresh success" toast.
		search(0, false);

	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		// 跳转兑换历史
		case R.id.mTitleRightRL:
			startActivity(new Intent(this, ExchangeHistoryActivity.class));
			break;
		case R.id.btn_reload:
			// Reload reruns the whole setup: it finds the views again, starts a new empty gifts
			// list, registers the listeners again and rechecks the network.
			this.initializeView();
		}
	}

	private void getGoldtoVoucher(String money) {
		String url = "http://api.freightapp.example:9001/app/userdata/goldtovoucher";
		RequestParams params = new RequestParams();
		// money is the voucher's face-value string, not its gold cost.
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("money", money);
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params, 
						new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.toast("网络连接异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject object;
						try {
							object = new JSONObject(response.result);
							String status = object.getString("status");
							// On "200303" the dialog stays open and the balance is left unchanged.
							if ("200303".equals(status)) {
								ToastUtils.toast("积分不够");
								return;
							} else if ("0".equals(status)) {
								ToastUtils.toast("兑换成功");
								dialog.dismiss();
								HttpUtilsTool.clearCache();
								// Local deduction, e.g. 500 - 200 = 300, stored back as a string
								// so other screens reading RongApp.goldCount see the new balance.
								gold = gold - voucher;
								RongApp.goldCount = String.valueOf(gold);
								// The label is updated even when the points row is hidden.
								tv_jifen.setText(RongApp.goldCount);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}	
	

	private void search(int page, final boolean first) {
		String url = "http://api.freightapp.example:9001/app/voucher/types?page=" + page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
		.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On any request failure the list is hidden and the reload panel is shown.
						notwork.setVisibility(View.VISIBLE);
						pullToRefreshLv.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (first) {
							loading.setVisibility(View.GONE);
							pullToRefreshLv.setVisibility(View.VISIBLE);
							listView.setEmptyView(emptyView);
						}

						JSONObject object;
						try {
							object = new JSONObject(response.result);
							String data = object.getString("data");
							Gson gson = new Gson();
							// The "data" field holds JSON array text that Gson maps to Voucher
							// objects; a null result becomes an empty list so the size checks
							// below work.
							List<Voucher> list = gson.fromJson(data, new TypeToken<List<Voucher>>(){}.getType());
							if (list == null) {
								list = new ArrayList<Voucher>();
							}
							// Page 0 replaces the content and resets currPage to 1, so the next
							// pull-up asks for page 1.
							if (page == 0) {
								if (gifts != null && gifts.size() > 0) {
									gifts.clear();
								}
								// A page shorter than 10 is treated as the last one, which turns
								// off pull-up.
								if(list.size()<10){
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else{
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								gifts.addAll(list);
								currPage = 1;
								if (!first) {
									ToastUtils.toast("刷新成功");
								}
							} else {
								// A short later page is appended, reports that everything is
								// loaded and disables pull-up; a full page is appended and
								// advances currPage, e.g. from 1 to 2.
								if (list == null
										|| list.size() < 10) {
									ToastUtils.toast("已查找到全部信息");
									gifts.addAll(list);
									adapter = new ExchangeVoucherAdapter(
											ExchangeVoucherActivity.this, gifts);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									// Scrolls to the first newly added item, e.g. 15 items after
									// appending 5 gives position 10.
									listView.setSelection(gifts.size()
											- list.size());
									pullToRefreshLv.onRefreshComplete();
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									gifts.addAll(list);
									currPage++;
								}
							}
							adapter = new ExchangeVoucherAdapter(
									ExchangeVoucherActivity.this, gifts);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// For page 0 this is position 0, since gifts then equals list in size.
							listView.setSelection(gifts.size() - list.size());
							pullToRefreshLv.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							// The refresh indicator is also stopped when the body cannot be
							// parsed.
							pullToRefreshLv.onRefreshComplete();
							ToastUtils.toast("数据加载失败");
						}
					}		
		});
	}
}
