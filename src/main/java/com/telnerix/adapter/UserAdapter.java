/*
 * Lists User entries with an avatar, name, company and a follow-state label, and lets the user
 * follow a not-yet-followed entry from its row. Avatars load through one image loader per adapter,
 * cached under a directory below Constants.CACHEROOTPATH, with a default portrait as fallback.
 * Relation "YGZ" and relation "SXGZ" each show their own label. Any other relation shows a
 * clickable label that sends a GET request with the own id and the target uid through the shared
 * HttpUtilsTool. When the response status is "0", the callback marks the User as followed, swaps
 * the labels if the row still shows that User, and then calls HttpUtilsTool.clearCache.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.User;
import com.telnerix.utils.Constants;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.xUtilsImageLoader;
import com.telnerix.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdapter extends BaseAdapter {
	private Context context;
	private List<User> userList;
	/**
	 * Created once in the constructor and reused for every row's avatar.
	 */
	private xUtilsImageLoader imageLoader;

	public UserAdapter(Context context, List<User> userList) {
		super();
		this.context = context;
		this.userList = userList;
		this.imageLoader = new xUtilsImageLoader(context);
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Declared final so the click listener and the HTTP callback can reach the row's views
		// after getView has returned.
		final ViewHolder holder;
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.friends_list_item, null);
			holder = new ViewHolder();
			// The catalog header is not kept in the holder. It is hidden only when a row is first
			// inflated.
			TextView tv_catalog = (TextView) view.findViewById(R.id.catalog);
			tv_catalog.setVisibility(View.GONE);
			holder.userHeader = (CircleImageView) view
					.findViewById(R.id.userHeader);
			holder.userName = (TextView) view.findViewById(R.id.userName);
			holder.company = (TextView) view.findViewById(R.id.userCompany);
			holder.tv_forwar = (TextView) view.findViewById(R.id.tv_forwar);
			holder.tv_attention = (TextView) view
					.findViewById(R.id.tv_attention);
			holder.tv_mutual_attention = (TextView) view
					.findViewById(R.id.tv_mutual_attention);
			holder.tv_wei_attention = (TextView) view
					.findViewById(R.id.tv_wei_attention);
			view.setTag(holder);
		}

		final User info = (User) getItem(position);
		// Records which User this row shows right now. The async follow callback compares against
		// it, because the row may be recycled for another user before the response arrives.
		holder.user = info;
		String path = info.getPic();
		// A null or empty path sets the default portrait directly. Without this branch, a recycled
		// row would keep the previous user's avatar.
		if (path != null && !"".equals(path)) {
			String cachePath = Constants.CACHEROOTPATH + "userheader";
			imageLoader.getBitmapUtil(cachePath,
					R.drawable.rc_default_portrait).display(holder.userHeader, path);
		} else {
			holder.userHeader.setImageResource(R.drawable.rc_default_portrait);
		}

		// An empty string is written explicitly so a recycled row does not keep the previous
		// user's name.
		if (info.getName() != null && !"".equals(info.getName())) {
			holder.userName.setText(info.getName());
		} else {
			holder.userName.setText("");
		}

		// The company label prefix is always shown, and the company name is appended only when it
		// is non-empty.
		if (info.getCompany() != null && !"".equals(info.getCompany())) {
			holder.company.setText("公司：" + info.getCompany());
		} else {
			holder.company.setText("公司：");
		}

		// Exactly one of the three labels is visible per row. Each branch sets all three because
		// rows are recycled.
		if ("YGZ".equals(info.getRelation())) {
			holder.tv_attention.setVisibility(View.VISIBLE);
			holder.tv_mutual_attention.setVisibility(View.GONE);
			holder.tv_wei_attention.setVisibility(View.GONE);
		} else if ("SXGZ".equals(info.getRelation())) {
			holder.tv_mutual_attention.setVisibility(View.VISIBLE);
			holder.tv_attention.setVisibility(View.GONE);
			holder.tv_wei_attention.setVisibility(View.GONE);
		} else {
			holder.tv_mutual_attention.setVisibility(View.GONE);
			holder.tv_attention.setVisibility(View.GONE);
			holder.tv_wei_attention.setVisibility(View.VISIBLE);
			// A new listener is attached each time this branch binds a row. It captures this row's
			// User and holder.
			holder.tv_wei_attention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The query sends the own id from RongApp.selfId as fromuid and the row user's
					// uid as touid.
					String url = "http://im.freight.example:8888/ry/attention" + "?fromuid="
							+ RongApp.selfId + "&touid=" + info.getUid();

					HttpUtilsTool.getInstance()
							.getHttpUtils()
							.send(HttpRequest.HttpMethod.GET, url,
									new RequestCallBack<String>() {

										@Override
										public void onFailure(
												HttpException error, String msg) {
											ToastUtils.toast("网络错误，关注失败");
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											JSONObject jsonObject;
											try {
												jsonObject = new JSONObject(
														responseInfo.result);
												String status = jsonObject
														.getString("status");
												// The status is compared as a string. "200002" shows
												// a user-not-found toast and "0" means the follow
												// succeeded; any other value produces no visible
												// change.
												if ("200002".equals(status)) {
													ToastUtils.toast("用户不存在");
												} else if ("0".equals(status)) {
													// The model is updated even when the row now shows
													// someone else. The next time this User is bound,
													// getView then takes the YGZ branch.
													info.setRelation("YGZ");
													// This is an identity check on the object. The
													// labels change only if the holder is still bound to
													// the same User instance that was clicked.
													if (holder.user == info) {
														holder.tv_mutual_attention
																.setVisibility(View.GONE);
														holder.tv_attention
																.setVisibility(View.VISIBLE);
														holder.tv_wei_attention
																.setVisibility(View.GONE);
													}
													HttpUtilsTool.clearCache();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
				}
			});
		}

		return view;
	}

	class ViewHolder {
		CircleImageView userHeader;
		TextView userName;
		TextView company;
		TextView tv_attention;
		TextView tv_mutual_attention;
		TextView tv_wei_attention;
		TextView tv_forwar;
		User user;
	}
}
