/*
 * Shows the gift exchange list as a pull-to-refresh list loaded from the server page by page, and
 * lets the user redeem a gift after a confirmation dialog. onResume checks the network and loads
 * page 0. Pulling down reloads page 0, and pulling up loads page currPage; search merges each
 * result into the shared gifts list and rebuilds the adapter. Tapping a row opens an
 * ExchangeDialog, and confirming checks the local gold balance. exchangeGift then posts the
 * exchange, and on success getGold updates both this activity's gold field and the app-wide
 * RongApp.goldCount.
 */
package com.telnerix.activity;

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
import com.telnerix.adapter.GiftAdapter;
import com.telnerix.entities.Gift;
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

/**
 * 兑换中心界面
 */
public class UserExchangeActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mTitleLeftRL, mTitleRightRL;
	private GiftAdapter adapter;
	private ExchangeDialog dialog;
	private TextView titleTv;
	private ImageView mTitleRightImage;
	private PullToRefreshListView pullToRefreshLv;
	private ListView listView;
	/**
	 * Backing list for every adapter built in search; it is created once, cleared when page 0
	 * arrives and appended to for later pages, so item clicks index the same rows the list shows.
	 */
	private List<Gift> gifts;
	private View notwork;
	/**
	 * Local copy of the user's balance, parsed from RongApp.goldCount at setup and updated by
	 * getGold; doConfirm compares it with a gift's price before any request is sent.
	 */
	private int gold;
	private LinearLayout loading;
	private Button btn_notwork;
	/**
	 * Next page number for pull-up loading; it is reset to 1 after page 0 loads and incremented
	 * only when a later page comes back with 10 or more items.
	 */
	private int currPage = 1;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_exchange);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		gifts = new ArrayList<Gift>();
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		// RongApp.goldCount must hold a decimal integer string here, otherwise Integer.valueOf
		// throws NumberFormatException during onCreate.
		gold = Integer.valueOf(RongApp.goldCount);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("兑换中心");
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_exchange_history);

		pullToRefreshLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
		// Both pull directions start enabled; search narrows this to PULL_FROM_START once a page
		// returns fewer than 10 items.
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		emptyView = findViewById(R.id.emptyView);
		listView = pullToRefreshLv.getRefreshableView();

		pullToRefreshLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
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
					final int position, long id) {
				// The code treats the row position as one past the gift index, so position - 1
				// maps the tapped row onto gifts; each tap replaces the dialog field, and
				// exchangeGift's success path dismisses whichever dialog the field then holds.
				dialog = new ExchangeDialog(UserExchangeActivity.this,
						R.style.exdialog, "兑换礼品", "确定", "取消", gifts.get(
								position - 1).getName());

				dialog.show();
				dialog.setClicklistener(new ExchangeDialog.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						// Example: with gold 50 and a gift priced "80", 50 < 80, so the dialog
						// closes with a not-enough-points toast and no request is sent; with 80 or
						// more the request goes out and the dialog stays open until the server
						// answers.
						if (gold < Integer.valueOf(gifts.get(position - 1)
								.getGolden())) {
							dialog.dismiss();
							ToastUtils.toast("您的积分不够兑换此礼品!");
						} else {
							exchangeGift(RongApp.selfId, gifts
									.get(position - 1).getgId());
						}

					}

					@Override
					public void doCancel() {
						dialog.dismiss();
					}
				});

			}

		});

		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
	}

	public void is_not_work() {
		/* 判断是否有网络连接 */
		boolean netState = WorkUtil.isNetworkAvailable(UserExchangeActivity.this);
		if (!netState) {
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			search(0, true);
		}
	}

	/**
	 * Runs the network check on every return to the screen, so page 0 is reloaded each time,
	 * including after the history or success screens close.
	 */
	protected void onResume() {
		super.onResume();
		is_not_work();
	}

	private void setOnClickListener() {
		this.mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	protected void loadMoreData() {
		search(currPage, false);
	}

	protected void refreshData() {
		search(0, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;

		case R.id.mTitleRightRL:
			Intent intent = new Intent(UserExchangeActivity.this,
					ExchangeHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_reload:
			onResume();
			break;
		}

	}

	/**
	 * Fetches one page through the caching HTTP client and merges it into gifts. isFirst marks the
	 * load started by is_not_work: it hides the loading view, shows the list, attaches the empty
	 * view and suppresses the refresh toast.
	 */
	private void search(final int page, final boolean isFirst) {
		String url = "http://app.freight.example:9001/app/gift/list?page=" + page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						notwork.setVisibility(View.VISIBLE);
						pullToRefreshLv.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (isFirst) {
							loading.setVisibility(View.GONE);
							pullToRefreshLv.setVisibility(View.VISIBLE);
							listView.setEmptyView(emptyView);
						}
						try {
							JSONObject object = new JSONObject(arg0.result);
							// The response must carry a data field holding a JSON array of gifts;
							// a missing field throws JSONException, which is only logged, and the
							// list stays as it was.
							String data = object.getString("data");
							List<Gift> temp = new Gson()
									.fromJson(
											data,
											new TypeToken<List<Gift>>() {
											}.getType());
							// Gson yields null for a null data value, so an empty list takes its
							// place and the size checks below still work.
							if (temp == null) {
								temp = new ArrayList<Gift>();
							}
							// Page 0 replaces the list. Example: 7 items come back, so pull-up is
							// turned off; 10 items keep both directions on, and the next pull-up
							// asks for page 1.
							if (page == 0) {
								if (gifts != null && gifts.size() > 0) {
									gifts.clear();
								}
								if (temp.size() < 10) {
									pullToRefreshLv
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									pullToRefreshLv
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
								gifts.addAll(temp);
								currPage = 1;
								if (!isFirst) {
									ToastUtils.toast("刷新成功");
								}
							} else {
								// A page of 10 or more is appended and advances currPage, so page
								// 1 returning 10 makes the next pull-up ask for page 2; a shorter
								// page is the last, so its rows are appended and pull-up is
								// switched off.
								if (temp != null && temp.size() >= 10) {
									gifts.addAll(temp);
									currPage++;
								} else {
									ToastUtils.toast("已查找到全部礼品");
									gifts.addAll(temp);
									adapter = new GiftAdapter(
											UserExchangeActivity.this, gifts);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									listView.setSelection(gifts.size()
											- temp.size());
									pullToRefreshLv.onRefreshComplete();
									pullToRefreshLv
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
							adapter = new GiftAdapter(UserExchangeActivity.this,
									gifts);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Jumps to the first new row: with 20 gifts after appending 10,
							// gifts.size() - temp.size() is 10; after a page-0 load it is 0, the
							// top.
							listView.setSelection(gifts.size() - temp.size());
							pullToRefreshLv.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Posts a one-unit exchange of gift gid for user uid. Status "0" counts as success and
	 * "200303" gives the not-enough-points toast; any other status or a connection failure leaves
	 * the dialog open.
	 */
	private void exchangeGift(String uid, String gid) {
		String url = "http://app.freight.example:9001/app/gift/exchange";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("giftid", gid);
		params.addBodyParameter("exchangenum", "1");

		HttpUtilsTool.getInstance().getHttpUtils()
				.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.toast("连接服务器失败!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							String status = object.getString("status");
							if ("0".equals(status)) {
								dialog.dismiss();
								HttpUtilsTool.clearCache();
								getGold(RongApp.selfId);
								Intent intent = new Intent(
										UserExchangeActivity.this,
										ExchangerSucceedActivity.class);
								startActivity(intent);
							} else if ("200303".equals(status)) {
								ToastUtils.toast("您的积分不够兑换此礼品!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Reads the balance for uid, and on status "0" stores data.goldCount in RongApp.goldCount,
	 * which other screens read, and in gold, so the next confirm check uses the new value;
	 * failures leave both unchanged.
	 */
	private void getGold(String uid) {
		String url = "http://app.freight.example:9001/app/userdata/getgold" + "?uid="
				+ uid;
		HttpUtilsTool.getInstance().getHttpUtils()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							String status = object.getString("status");
							if ("0".equals(status)) {
								JSONObject data = object
										.getJSONObject("data");
								String goldCount = data.getString("goldCount");
								RongApp.goldCount = goldCount;
								gold = Integer.valueOf(goldCount);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
