/*
 * Shows a message list in a pull-to-refresh list, with a selection mode for deleting entries.
 * initializeView fills the list with fifteen generated entries and binds them to the adapter. The
 * title bar's right button flips the adapter's static iscbk flag, which turns checkbox selection
 * on and off. The delete icon then removes each checked entry whose bean allows removal. search
 * sends a GET request and parses the "data" array with Gson: page 0 replaces the list, any other
 * page appends to it, and each success rebuilds the adapter over meList. The reload button reruns
 * initializeView, then is_not_work checks the network before the first search.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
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
import com.telnerix.adapter.MessageCenterAdapter;
import com.telnerix.entities.MessageCenter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleTv;
	private ListView listView;
	private View emptyView;
	private LinearLayout loading;
	private PullToRefreshListView pullToRefreshLv;
	/**
	 * Page number passed on load-more; a page-0 load resets it to 1, and it goes up by one when a
	 * later page returns at least 10 items.
	 */
	private int currPage = 1;
	private MessageCenterAdapter messageCenterAdapter;
	private RelativeLayout mTitleLeftRL, mTitleRightRL;
	private ImageView mTitleRightImage;
	private List<MessageCenter> meList;
	private LinearLayout linear_message_delete;
	private ImageView iv_message_delete;
	private TextView tv_selected_query;
	private View notwork;
	private Button btn_notwork;
	/**
	 * The adapter's check map at the moment of deletion, keyed by each row's index before any row
	 * is removed.
	 */
	private Map<Integer, Boolean> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initializeView();
		setOnClickListener();
	}

	@SuppressLint("NewApi")
	private void initializeView() {
		meList = new ArrayList<MessageCenter>();
		linear_message_delete = (LinearLayout) findViewById(R.id.linear_message_delete);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_message1);
		titleTv = (TextView) findViewById(R.id.titleTv);

		tv_selected_query = (TextView) findViewById(R.id.tv_selected_query);
		iv_message_delete = (ImageView) findViewById(R.id.iv_message_delete);
		titleTv.setText("消息中心");
		emptyView = findViewById(R.id.emptyView);
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		loading.setVisibility(View.GONE);
		pullToRefreshLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
		pullToRefreshLv.setVisibility(View.VISIBLE);

		listView = pullToRefreshLv.getRefreshableView();
		listView.setEmptyView(emptyView);
		// Multiple choice lets several rows be checked at once while selection mode is on.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// BOTH allows pulling from the top to refresh and from the bottom to load more; search
		// narrows this to PULL_FROM_START once a page comes back with fewer than 10 items.
		pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshLv.initSet();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// A row tap toggles that row's checkbox only while selection mode is on; rows
				// whose tag is not a ViewHolder are ignored, and outside selection mode a tap does
				// nothing.
				if (MessageCenterAdapter.iscbk) {
					if (!(view.getTag() instanceof MessageCenterAdapter.ViewHolder)) {
					} else {
						MessageCenterAdapter.ViewHolder holder = (MessageCenterAdapter.ViewHolder) view
								.getTag();
						holder.ckb.toggle();
					}
				}
			}
		});
		// The flag is static, so it is shared by every adapter instance; resetting it here makes
		// the screen start out of selection mode.
		MessageCenterAdapter.iscbk = false;
		// 模拟数据
		for (int i = 0; i < 15; i++) {
			MessageCenter mc = new MessageCenter();
			mc.setName("印度洋及索马里海盗区域缩小" + i);
			mc.setLaiyuan("远洋航务网");
			mc.setDate("2015.12.12");
			meList.add(mc);
		}
		messageCenterAdapter = new MessageCenterAdapter(this, meList);
		listView.setAdapter(messageCenterAdapter);
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
	}

	/**
	 * When offline it shows the no-network view and hides the loading view; otherwise it loads
	 * page 0 as a first load, so no refresh toast appears.
	 */
	public void is_not_work() {
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			search(0, true);
		}

	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		tv_selected_query.setOnClickListener(this);
		iv_message_delete.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	/**
	 * 加载更多数据
	 */
	protected void loadMoreData() {
		search(currPage, false);
	}

	/**
	 * 刷新数据
	 */
	protected void refreshData() {
		// Page 0 with isFirst false replaces the list and shows the refresh toast on success.
		search(0, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.mTitleRightRL:
			// Leaving selection mode hides the delete bar and clears every check; entering it only
			// shows the bar. The flag is flipped after either branch.
			if (MessageCenterAdapter.iscbk) {
				linear_message_delete.setVisibility(View.GONE);
				messageCenterAdapter.configCheckMap(false);
				messageCenterAdapter.notifyDataSetChanged();
			} else {
				linear_message_delete.setVisibility(View.VISIBLE);
			}
			MessageCenterAdapter.iscbk = !MessageCenterAdapter.iscbk;
			messageCenterAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_selected_query: // 全选
			messageCenterAdapter.configCheckMap(true);
			messageCenterAdapter.notifyDataSetChanged();
			break;
		case R.id.iv_message_delete:
			map = messageCenterAdapter.getCheckMap();
			// count is taken before the loop; count minus the current adapter count is the number
			// of rows removed so far, which converts an original index into its shifted position.
			// Example: with 5 rows and rows 1 and 3 checked and removable, i=1 removes position 1,
			// and i=3 then uses position 3-(5-4)=2, which is the former row 3.
			int count = messageCenterAdapter.getCount();
			for (int i = 0; i < count; i++) {
				int position = i
						- (count - messageCenterAdapter.getCount());
				if (map.get(i) != null && map.get(i)) {
					MessageCenter bean = (MessageCenter) messageCenterAdapter
							.getItem(position);
					// A row whose bean refuses removal stays in the list and is unchecked in the
					// map.
					if (bean.isCanRemove()) {
						messageCenterAdapter.getCheckMap().remove(i);
						messageCenterAdapter.remove(position);
					} else {
						map.put(i, false);
					}
				}
			}
			messageCenterAdapter.notifyDataSetChanged();
			// After a delete, selection mode ends and the delete bar hides.
			MessageCenterAdapter.iscbk = false;
			linear_message_delete.setVisibility(View.GONE);
			break;
		case R.id.btn_reload:
			// initializeView builds a new list, new generated entries and a new adapter before the
			// network check runs.
			initializeView();
			is_not_work();
			break;
		default:
			break;
		}
	}

	/**
	 * page 0 means refresh and replace; any other value means append. isFirst hides the loading
	 * view and suppresses the refresh toast.
	 */
	private void search(final int page, final boolean isFirst) {
		String url = "";
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the list is hidden behind the no-network view, and the pull
						// animation is ended so it does not keep spinning.
						notwork.setVisibility(View.VISIBLE);
						pullToRefreshLv.setVisibility(View.GONE);
						pullToRefreshLv.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (isFirst) {
							loading.setVisibility(View.GONE);
							pullToRefreshLv.setVisibility(View.VISIBLE);
							listView.setEmptyView(emptyView);
						}
						notwork.setVisibility(View.GONE);
						pullToRefreshLv.setVisibility(View.VISIBLE);
						try {
							// The body must be a JSON object whose "data" field holds an array of
							// MessageCenter; a missing field throws JSONException, which is caught
							// below.
							JSONObject json = new JSONObject(arg0.result);
							String data = json.getString("data");
							List<MessageCenter> rankings = new Gson()
									.fromJson(
											data,
											new TypeToken<List<MessageCenter>>() {
											}.getType());
							// A null result from Gson is swapped for an empty list, so the size
							// checks below still work.
							if (rankings == null) {
								rankings = new ArrayList<MessageCenter>();
							}
							if (page == 0) {
								if (meList != null && meList.size() > 0) {
									meList.clear();
								}
								// 10 is the full-page threshold. Example: 7 items mean no further
								// page, so pulling up is disabled; 10 items keep BOTH.
								if (rankings.size() < 10) {
									pullToRefreshLv
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								meList.addAll(rankings);
								// After a refresh, the next load-more asks for page 1.
								currPage = 1;
								if (!isFirst) {
									ToastUtils.toast("刷新成功");
								}
							} else {
								// A full page of at least 10 items is appended and advances
								// currPage; a shorter page is appended, reported as the last one,
								// and pulling up is turned off.
								if (rankings != null && rankings.size() >= 10) {
									meList.addAll(rankings);
									currPage++;
								} else {
									ToastUtils.toast("已查找到全部排名");
									meList.addAll(rankings);
									messageCenterAdapter = new MessageCenterAdapter(
											MessageCenterActivity.this, meList);
									listView.setAdapter(messageCenterAdapter);
									messageCenterAdapter
											.notifyDataSetChanged();
									listView.setSelection(meList
											.size() - rankings.size());
									pullToRefreshLv.onRefreshComplete();
									pullToRefreshLv
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
							messageCenterAdapter = new MessageCenterAdapter(
									MessageCenterActivity.this, meList);
							listView.setAdapter(messageCenterAdapter);
							messageCenterAdapter.notifyDataSetChanged();
							// Scrolls to the first newly received row. Example: 10 rows appended
							// to make 20 selects index 10; a refresh of 12 rows selects index 0.
							listView.setSelection(meList.size()
									- rankings.size());
							pullToRefreshLv.onRefreshComplete();
						} catch (JSONException e) {
							// On a parse error the list stays as it was, and only the refresh
							// animation is stopped.
							e.printStackTrace();
							pullToRefreshLv.onRefreshComplete();
						}
					}
				});
	}
}
