/*
 * Fills one comment row per MessageEntity with an avatar, name, comment text and time. The avatar
 * is loaded through xUtilsImageLoader into a cache folder under Constants.CACHEROOTPATH. Rows are
 * recycled through a ViewHolder.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.MessageEntity;
import com.telnerix.utils.Constants;
import com.telnerix.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 资讯评论列表：头像、昵称、评论内容、时间。匿名评论的昵称为空。
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<MessageEntity> messages;
	private xUtilsImageLoader imageLoader;

	class ViewHolder {
		ImageView picIv;
		TextView nameTv;
		TextView commentTv;
		TextView timeTv;
	}

	public MessageAdapter(Context context, List<MessageEntity> messages) {
		this.context = context;
		this.messages = messages;
		// One loader is created per adapter and shared by all its rows.
		imageLoader = new xUtilsImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_message, null);
			holder = new ViewHolder();
			holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.commentTv = (TextView) convertView.findViewById(R.id.commentTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			convertView.setTag(holder);
		}
		MessageEntity message = (MessageEntity) getItem(position);
		String path = message.getPic();
		// With no picture path, the default portrait is set directly. This also stops a recycled
		// row from keeping the previous avatar.
		if (path != null && !"".equals(path)) {
			// Avatars are cached in the "userheader" folder under the cache root, with the default
			// portrait as the placeholder.
			String addloc = Constants.CACHEROOTPATH + "userheader";
			imageLoader.getBitmapUtil(addloc, R.drawable.rc_default_portrait).display(holder.picIv, path);
		} else {
			holder.picIv.setImageResource(R.drawable.rc_default_portrait);
		}
		String name = message.getName();
		// A null or empty name shows as "匿名用户".
		holder.nameTv.setText(name == null || "".equals(name) ? "匿名用户" : name);
		holder.commentTv.setText(message.getComment());
		holder.timeTv.setText(message.getTime());
		return convertView;
	}
}
