/*
 * Lists pending friend requests; each row shows an avatar, name, company and an accept button.
 * Pressing the button sends an asynchronous GET through the shared HttpUtils instance with the
 * current user's id and the requester's id. The reply callback reacts to the returned status. For
 * the two handled statuses, it removes that requester from the same users list the adapter
 * displays and refreshes the rows. An accepted requester is also stored through UserController
 * with its relation changed.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.db.UserController;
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

/**
 * 好友请求列表-数据适配器
 *
 */
public class FriendsRequestAdapter extends BaseAdapter {
	
	private List<User> users;  
    private Context context;
    private xUtilsImageLoader imageLoader;  
    
    public FriendsRequestAdapter(Context context, List<User> users) {
		this.users = users;
		this.context = context;
		imageLoader = new xUtilsImageLoader(context);
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size(); 
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);  
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;  
        if (convertView != null) {  
            viewHolder = (ViewHolder) convertView.getTag();  
        } else {  
             convertView = LayoutInflater.from(context).inflate(
            		 R.layout.listitem_friends_request, null);  
            viewHolder = new ViewHolder();  
            viewHolder.userHeader = (CircleImageView)convertView.findViewById(R.id.userHeader);
            viewHolder.userName = (TextView)convertView.findViewById(R.id.userName);
            viewHolder.userCompany = (TextView)convertView.findViewById(R.id.userCompany);
            viewHolder.requestAcceptBtn = (Button)convertView.findViewById(R.id.requestAcceptBtn);
            convertView.setTag(viewHolder);  
        }  
        final User user = (User) getItem(position);
      //动态改变用户头像
        String path = user.getPic();
		if(path!=null&&!"".equals(path)){
			String addloc = Constants.CACHEROOTPATH+"userheader";
			imageLoader.getBitmapUtil(addloc, R.drawable.rc_default_portrait).display(viewHolder.userHeader, path);
		}else{
			viewHolder.userHeader.setImageResource(R.drawable.rc_default_portrait);
		}
		viewHolder.userName.setText(user.getName());
		viewHolder.userCompany.setText(user.getCompany());
		// The listener is replaced on every bind because rows are recycled. Capturing user and
		// position here ties the click to the data the row shows now, not to what it showed
		// before.
		viewHolder.requestAcceptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmFriendRequest(RongApp.selfId, user.getUid(),position);
			}
		});
        return convertView;
	}
	
	/**
	 * 接受好友请求
	 * @param uid （好友圈主人ID）
	 * @param requid （请求人ID）
	 */
	private void confirmFriendRequest(String uid,String requid,final int pos){
		String url = "http://im.freight-app.example:8888/ry/confirmFriendRequest";
		url+="?uid="+uid+"&requid="+requid;
		// The requester is read before the request is sent and is later removed by identity rather
		// than by index. Rows added or removed while the reply is pending therefore cannot make a
		// different user disappear.
		final User reqUser = users.get(pos);
		HttpUtilsTool.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.GET, url,
		        new RequestCallBack<String>() {
		            @Override
		            public void onFailure(HttpException error, String msg) {
		            	ToastUtils.toast("接受好友请求失败,请重试!");
		            }
		            @Override
		            public void onSuccess(ResponseInfo<String> response) {
		            	try {
							JSONObject json = new JSONObject(response.result);
							// Status 0 is reported as accepted and 200002 as a missing user; both
							// drop the row. Any other status changes nothing and shows no message.
							String status = json.getString("status");
							if("0".equals(status)){
								ToastUtils.toast("接受好友请求成功!");
								HttpUtilsTool.clearCache();
								
								User user = reqUser;
								// The same User object the list holds gets relation SXGZ and is
								// persisted through UserController before it leaves the list.
								user.setRelation("SXGZ");
								UserController.addOrUpdate(user);
								
								users.remove(reqUser);
								notifyDataSetChanged();
							}else if("200002".equals(status)){
								ToastUtils.toast("用户不存在");
								users.remove(reqUser);
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.toast("接受好友请求失败,请重试!");
						}
		            }
		        });
	}
	
	/**
	 * Caches a request row's views, including the accept button whose listener is reset on each
	 * bind.
	 */
	class ViewHolder {
		CircleImageView userHeader;
        TextView userName;
        TextView userCompany;
        Button   requestAcceptBtn;
    }  

}
