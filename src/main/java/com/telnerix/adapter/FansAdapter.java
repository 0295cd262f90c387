/*
 * Shows User entries as contact-style rows, loading each avatar through an image loader and
 * showing one of three follow labels chosen by the user's relation code. For a user with neither
 * known code, the add label sends an HTTP GET follow request carrying the current user's selfId
 * and the row user's uid. A success response updates that User in place and calls
 * notifyDataSetChanged, so the list redraws the row with the followed label. The list is held by
 * reference, so the updated relation is also visible in the list object the caller passed in.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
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

public class FansAdapter extends BaseAdapter {

	private Context context;

	private List<User> userlist;
	
	/**
	 * Created once in the constructor and shared by every row for avatar loading.
	 */
	private xUtilsImageLoader imageLoader;

	public FansAdapter(Context context, List<User> userlist) {
		this.context = context;
		this.userlist = userlist;
		imageLoader = new xUtilsImageLoader(context);

	}

	@Override
	public int getCount() {
		return userlist == null ? 0 : userlist.size();
	}

	@Override
	public Object getItem(int position) {
		return userlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_contacts, null);
			holder = new ViewHolder();
			holder.contactsHeader = (CircleImageView) convertView.findViewById(R.id.contactsHeader);
			holder.contactsName = (TextView) convertView.findViewById(R.id.contactsName);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.relat_contacts=(RelativeLayout) convertView.findViewById(R.id.relat_contacts);
			holder.contactsPhone = (TextView) convertView.findViewById(R.id.contactsPhone);
			holder.tv_attention = (TextView) convertView.findViewById(R.id.tv_attention);
			holder.tv_mutual_attention = (TextView) convertView.findViewById(R.id.tv_mutual_attention);
			holder.tv_add_attention = (TextView) convertView.findViewById(R.id.tv_add_attention);
			convertView.setTag(holder);
		}
		final User user = (User) getItem(position);
		// A non-empty pic URL is displayed through a loader that caches under a userheader folder
		// in the cache root, with the default portrait as its fallback. Otherwise the default is
		// set directly, so a recycled row does not keep the previous user's avatar.
		if (null != user.getPic() && !"".equals(user.getPic())) {
			String addloc = Constants.CACHEROOTPATH + "userheader";
			imageLoader.getBitmapUtil(addloc,R.drawable.rc_default_portrait)
					.display(holder.contactsHeader, user.getPic());
		} else {
			holder.contactsHeader.setImageResource(R.drawable.rc_default_portrait);
		}
		// The letter header of the shared contact layout is hidden on every row.
		holder.tvLetter.setVisibility(View.GONE);
		// One of the three labels is visible: YGZ shows the followed label, SXGZ the mutual label,
		// and null or any other relation the add button.
		if ("YGZ".equals(user.getRelation())) {
			holder.tv_attention.setVisibility(View.VISIBLE);
			holder.tv_mutual_attention.setVisibility(View.GONE);
			holder.tv_add_attention.setVisibility(View.GONE);
		}else if ("SXGZ".equals(user.getRelation())) {
			holder.tv_attention.setVisibility(View.GONE);
			holder.tv_mutual_attention.setVisibility(View.VISIBLE);
			holder.tv_add_attention.setVisibility(View.GONE);
		}else {
			holder.tv_attention.setVisibility(View.GONE);
			holder.tv_mutual_attention.setVisibility(View.GONE);
			holder.tv_add_attention.setVisibility(View.VISIBLE);
			// The listener is attached only in this branch; rows in the other two states keep the
			// add button hidden.
			holder.tv_add_attention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "http://im.freight-hub.example:8888/ry/attention?fromuid="+RongApp.selfId+"&touid="+user.getUid();
					HttpUtilsTool.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.toast("关注失败，请检查网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// getString throws JSONException when status is missing, and the
								// catch below only logs it. A status of 200002 shows a
								// user-not-found toast, 0 marks the user as followed, and any
								// other value changes nothing on screen.
								String status = new JSONObject(responseInfo.result).getString("status");
								if("200002".equals(status)) {
									ToastUtils.toast("用户不存在");
								}else if("0".equals(status)) {
									// Setting the relation before notifyDataSetChanged makes the
									// rebind take the YGZ branch, which hides the add button and
									// shows the followed label.
									user.setRelation("YGZ");
									FansAdapter.this.notifyDataSetChanged();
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
		// Every row gets the same light grey background.
		holder.relat_contacts.setBackgroundColor(Color.parseColor("#f0f0f0"));
		
		holder.contactsName.setText(user.getName());
		// A null or empty company leaves only the 公司： prefix.
		if (null != user.getCompany() && !"".equals(user.getCompany())) {
			holder.contactsPhone.setText("公司：" + user.getCompany());
		} else {
			holder.contactsPhone.setText("公司：");
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvLetter;
		RelativeLayout relat_contacts;
		CircleImageView contactsHeader;
		TextView contactsName;
		TextView contactsPhone;
		TextView tv_attention;
		TextView tv_mutual_attention;
		TextView tv_add_attention;
	}
}
