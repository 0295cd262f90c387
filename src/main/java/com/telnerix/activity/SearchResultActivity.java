/*
 * Shows the users that match the keywords passed in the intent, fetched page by page from a
 * user-search endpoint into a pull-to-refresh list. onResume loads page 0 as the first load,
 * pulling down reloads page 0, and pulling up loads currPage. All three go through searchUser,
 * whose success callback merges the page into the shared users list, sets the pull mode and
 * rebuilds the adapter. Tapping a row opens UserDetailActivity with that user's id, type and
 * relation.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.UserAdapter;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.SlidingMenu;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找结果
 *
 */

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
	private SlidingMenu slideMenu;
	private LoadingDialog dialog;
	
	private PullToRefreshListView searchResultList;
	private List<User> users;
	private ListView listView;
	private UserAdapter adapter;
	private View emptyView;
	/**
	 * Index of the next page for pull-up loading; it is reset to 1 after page 0 loads and goes up
	 * by one after each full page.
	 */
	private int currPage = 1;
	private String keywords = "&nbsp;";

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		slideMenu=(SlidingMenu) findViewById(R.id.slideMenu);
		dialog = new LoadingDialog(this);
		
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("查找结果");
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);

		// Replaces the field's initial value with the term passed in by the caller.
		keywords = getIntent().getStringExtra("keywords");
		searchResultList = (PullToRefreshListView) findViewById(R.id.searchResultList);
		searchResultList.initSet();
		emptyView = findViewById(R.id.emptyView);
		listView = searchResultList.getRefreshableView();
		listView.setEmptyView(emptyView);
		users = new ArrayList<User>();

		searchResultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The header is shown for a pull-down, which reloads from page 0; the footer is
				// shown for a pull-up, which appends the next page.
				if (searchResultList.isHeaderShown()) {
					refreshData();
				}
				if (searchResultList.isFooterShown()) {
					loadMoteData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one before it indexes the adapter, so list
				// position 1 reads users index 0.
				User user = (User) adapter.getItem(position - 1);
				Intent intent = new Intent(SearchResultActivity.this, UserDetailActivity.class);
				intent.putExtra("userId", user.getUid());
				intent.putExtra("userType", user.getUserType());
				intent.putExtra("Relation", user.getRelation());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		slideMenu.requestLayout();
		// Every resume reloads page 0 with isFirst true, so returning from a detail screen
		// refreshes the list without the refresh toast.
		searchUser(0, keywords, true);
	}

	public void toggle(View v){
		slideMenu.toggle();
	}

	protected void loadMoteData() {
		searchUser(currPage, keywords, false);
	}

	protected void refreshData() {
		searchUser(0, keywords, false);
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 查找用户
	 */
	private void searchUser(final int page, String keywords, final boolean isFirst) {
		// Uri.encode percent-encodes the keywords so that spaces and symbols survive in the query
		// string.
		String url = "http://im.shipping.example:8888/ry/getusersforattention?uid=" + RongApp.selfId + "&search=" + Uri.encode(keywords) + "&page=" + page;
		// Sends the request through the caching HttpUtils that HttpUtilsTool provides.
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(info.result);
					String data = obj.getString("data");
					List<User> appUsers = new Gson().fromJson(data, new TypeToken<List<User>>() {
					}.getType());
					// A non-empty page 0 replaces the whole list; an empty one keeps the old rows
					// and leaves the empty view in charge when there are none.
					if (page == 0) {
						if (appUsers != null && appUsers.size() > 0) {
							if (users != null && users.size() > 0) {
								users.clear();
							}
							// A page with fewer than 10 rows is treated as the last one, so only
							// pull-down stays enabled; with 7 results the mode becomes
							// PULL_FROM_START, and with 10 or more it becomes BOTH.
							if (appUsers.size() < 10) {
								searchResultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								searchResultList.setMode(PullToRefreshBase.Mode.BOTH);
							}
							users.addAll(appUsers);
							currPage = 1;
							if (!isFirst) {
								ToastUtils.toast("刷新成功");
							}
						} else {
							listView.setEmptyView(emptyView);
						}
					} else {
						// A later page with at least 10 rows is appended and moves currPage on,
						// e.g. from 1 to 2; a shorter or null page appends what it has, tells the
						// user that all users were found, and turns off pull-up.
						if (appUsers != null && appUsers.size() >= 10) {
							users.addAll(appUsers);
							currPage += 1;
						} else {
							ToastUtils.toast("已查找到全部用户");
							if (appUsers != null) {
								users.addAll(appUsers);
							}
							adapter = new UserAdapter(SearchResultActivity.this, users);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							if (appUsers != null) {
								listView.setSelection(users.size() - appUsers.size());
							}
							searchResultList.onRefreshComplete();
							searchResultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
					// After either branch, the adapter is rebuilt over users and the selection
					// moves to the first new row: with 10 old rows and 7 new ones, users.size() -
					// appUsers.size() = 10, the first row of the new page.
					adapter = new UserAdapter(SearchResultActivity.this, users);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					if (appUsers != null && appUsers.size() > 0) {
						listView.setSelection(users.size() - appUsers.size());
					}
					// Ends the pull indicator so that the next pull can fire onRefresh again.
					searchResultList.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

}
