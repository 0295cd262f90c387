/*
 * Binds industry news items to rows showing title, author, issue time, like and comment counts,
 * and a thumbnail. Inflated rows are reused through a ViewHolder. The hot and new badges depend
 * only on the row position, not on the item. Counts that arrive as the text null show as 0, and
 * thumbnails load through the image loader into the newsinfo cache folder.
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
import com.telnerix.entities.Information;
import com.telnerix.utils.Constants;
import com.telnerix.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 行业资讯个人资讯-adapter
 *
 */
public class InformationAdapter extends BaseAdapter {
	
	private Context context;
	private List<Information> informations;
	private xUtilsImageLoader imageLoader;
	
	public InformationAdapter(Context context,List<Information> informations){
		this.context = context;
		this.informations = informations;
		imageLoader = new xUtilsImageLoader(context);
	}

	@Override
	public int getCount() {
		return informations==null?0:informations.size();
	}

	@Override
	public Object getItem(int position) {
		return informations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView!=null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_industry_information, null);
			holder = new ViewHolder();
			holder.iv_hot = (ImageView) convertView.findViewById(R.id.iv_hot);//热
			holder.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);//新
			holder.iv_content_url = (ImageView) convertView.findViewById(R.id.iv_content_url);//大图
			holder.tv_information_title = (TextView) convertView.findViewById(R.id.tv_information_title);//标题
			holder.tv_information_title2 = (TextView) convertView.findViewById(R.id.tv_information_title2);
			holder.tv_information_time = (TextView) convertView.findViewById(R.id.tv_information_time);//时间
			holder.tv_zan_count = (TextView) convertView.findViewById(R.id.tv_zan_count);//赞
			holder.tv_message_count = (TextView) convertView.findViewById(R.id.tv_message_count);//评论
			convertView.setTag(holder);
		}
		Information information = (Information)getItem(position);
		// The badges follow a fixed position rule. Rows 0 to 2 show both badges. Later rows show
		// only new when position % 3 is 1, otherwise only hot. Example: row 3 gives 0 and shows
		// hot, row 4 gives 1 and shows new, row 5 gives 2 and shows hot. Each branch sets both
		// badges, so a recycled row never keeps stale visibility.
		if(position==0||position==1||position==2){
			holder.iv_hot.setVisibility(View.VISIBLE);
			holder.iv_new.setVisibility(View.VISIBLE);
		}else if(position%3==1){
			holder.iv_new.setVisibility(View.VISIBLE);
			holder.iv_hot.setVisibility(View.GONE);
		}else{
			holder.iv_new.setVisibility(View.GONE);
			holder.iv_hot.setVisibility(View.VISIBLE);
		}
		holder.tv_information_title.setText(information.getTitle());
		holder.tv_information_title2.setText(information.getAuthor());
		holder.tv_information_time.setText(information.getIssueDate());
		// Only the literal string null becomes 0; any other value, an empty string included, is
		// shown as given.
		if("null".equals(information.getLikeNum())){
			holder.tv_zan_count.setText("0");
		}else{
			holder.tv_zan_count.setText(information.getLikeNum());
		}
		if("null".equals(information.getCommentNum())){
			holder.tv_message_count.setText("0");
		}else{
			holder.tv_message_count.setText(information.getCommentNum());
		}
		String url = information.getMiniPic();
		// The failure drawable serves both as the loading placeholder and as the image for items
		// without a thumbnail URL, so a reused row never keeps the previous item's picture.
		if(url!=null&&!"".equals(url)){
			String addloc = Constants.CACHEROOTPATH+"newsinfo";
			imageLoader.getBitmapUtil(addloc, R.drawable.iv_upload_failure).display(holder.iv_content_url, url);
		}else{
			holder.iv_content_url.setImageResource(R.drawable.iv_upload_failure);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv_hot,iv_new;
		TextView tv_information_title;
		TextView tv_information_title2;
		TextView tv_information_time;
		TextView tv_zan_count;
		TextView tv_message_count;
		ImageView iv_content_url;
	}

}
