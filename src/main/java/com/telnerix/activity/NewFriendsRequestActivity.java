/*
 * Lists pending friend requests for the signed-in user and lets a long press reject one through a
 * confirmation dialog. The list loads from the server when the view is built and again from the
 * reload button, but only while a network is available. A successful load replaces `users` and the
 * adapter as a whole. A reject sends the requester's uid, and on a recognised status removes that
 * user from `users` and refreshes the list in place.
 */
package com.telnerix.activity;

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
import com.telnerix.adapter.FriendsRequestAdapter;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.DeleteDialog;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.SlidingMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsRequestActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView newFriendsRequestLv;
	private List<User> users;
	private FriendsRequestAdapter adapter;
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	/**
	 * Side menu from the activity layout; `toggle` opens or closes it, and `onResume` asks it to
	 * lay out again.
	 */
	private SlidingMenu slideMenu;
	private LoadingDialog dialog;
	private DeleteDialog deleteDialog;
	private View emptyView,notwork;
	private Button btn_notwork;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_request);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		slideMenu = (SlidingMenu) this.findViewById(R.id.slideMenu);
		deleteDialog = new DeleteDialog(NewFriendsRequestActivity.this,
				R.style.exdialog);
		dialog = new LoadingDialog(this);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("好友申请");
		emptyView = findViewById(R.id.emptyView);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		newFriendsRequestLv = (ListView) findViewById(R.id.newFriendsRequestLv);
		// The request list is fetched before the no-network check at the end of this method, so an
		// offline start still attempts the request.
		hasRequest(RongApp.selfId);
		newFriendsRequestLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				deleteDialog.show();
				LinearLayout deleteLv = (LinearLayout) deleteDialog
						.findViewById(R.id.deleteLv);
				// A new click listener replaces the previous one on every long press, so the
				// dialog's delete row always acts on the most recently pressed position.
				deleteLv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rejectFriendRequest(RongApp.selfId, users.get(position)
								.getUid(), position);
					}
				});
				return true;
			}
		});
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button)findViewById(R.id.btn_reload);
		is_not_work();
	}
	
	

	/**
	 * Only toggles the no-network view; unlike a loader, it starts no request itself.
	 */
	public void is_not_work()
	{
		if(!WorkUtil.isNetworkAvailable(this)){
			notwork.setVisibility(View.VISIBLE);
		}else{
			notwork.setVisibility(View.GONE);
		}
	}
	
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		slideMenu.requestLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			this.finish();
			break;
		case R.id.btn_reload:
			is_not_work();
			// The network is checked a second time so the list becomes visible and reloads only
			// when a connection exists.
			if (WorkUtil.isNetworkAvailable(this)) {
				newFriendsRequestLv.setVisibility(View.VISIBLE);
				hasRequest(RongApp.selfId);
			}
			break;
		}
	}

	public void toggle(View v) {
		slideMenu.toggle();
	}

	private void hasRequest(String uid) {
		String url = "http://im.chat-service.example:8888/ry/getFriendRequest?uid=" + uid;
		HttpUtilsTool.getInstance().getHttpUtils()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						notwork.setVisibility(View.VISIBLE);
						newFriendsRequestLv.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.dismiss();
						// The empty view takes effect only once an adapter is set, so "data"
						// holding an empty array shows it.
						newFriendsRequestLv.setEmptyView(emptyView);
						try {
							JSONObject jsonObj = new JSONObject(arg0.result);
							String result = jsonObj.getString("data");
							Gson gson = new Gson();
							users = gson.fromJson(result,
									new TypeToken<List<User>>() {
									}.getType());
							adapter = new FriendsRequestAdapter(
									NewFriendsRequestActivity.this, users);
							newFriendsRequestLv.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not valid JSON or has no "data" key is treated like a
							// network failure: the list and empty view are hidden and the
							// no-network view shows.
							emptyView.setVisibility(View.GONE);
							notwork.setVisibility(View.VISIBLE);
							newFriendsRequestLv.setVisibility(View.GONE);
						}
					}
				});
	}

	private void rejectFriendRequest(String uid, String requid, final int pos) {
		String url = "http://im.chat-service.example:8888/ry/rejectFriendRequest?uid="
				+ uid + "&requid=" + requid;
		// The `User` object is captured before the request, so the later removal is by identity
		// rather than by a position that may have shifted.
		final User reqUser = users.get(pos);
		HttpUtilsTool.getInstance().getHttpUtils()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Dismisses the loading dialog, not `deleteDialog`, so the delete dialog
						// stays open for a retry.
						dialog.dismiss();
						ToastUtils.toast("拒绝好友请求失败,请重试!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						try {
							JSONObject jsonObj = new JSONObject(arg0.result);
							String status = jsonObj.getString("status");
							// Status "0" means the reject succeeded: the dialog closes, the user
							// is removed, the shared HTTP cache is cleared so the next load is
							// fresh, and the list redraws.
							if ("0".equals(status)) {
								deleteDialog.dismiss();
								ToastUtils.toast("拒绝好友请求成功!");
								users.remove(reqUser);
								HttpUtilsTool.clearCache();
								adapter.notifyDataSetChanged();
							} else if ("200002".equals(status)) {
								ToastUtils.toast("用户不存在");
								users.remove(reqUser);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
