/*
 * Displays user rows for picking discussion members, with letter headers, relation and user-type
 * labels, and a selection box. Selection is not stored here: updateBackground reads the checked
 * state from the ListView given to the constructor. That ListView must be the one showing this
 * adapter and must use a choice mode that records checks. Header grouping uses the first sort
 * letter, so users should be ordered by sort letters and each needs a non-empty sort string.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.User;
import com.telnerix.utils.Constants;
import com.telnerix.utils.xUtilsImageLoader;
import com.telnerix.widget.CircleImageView;

import java.util.List;

public class DiscussionMemberAdapter extends BaseAdapter implements SectionIndexer{
	Context context;
	List<User> userList;
	private xUtilsImageLoader imageLoader;
	/**
	 * List view queried for checked rows, held for the adapter's lifetime.
	 */
	ListView mListView;
	public DiscussionMemberAdapter(Context context,List<User> userFriendlist,ListView list){
		this.context=context;
		this.userList=userFriendlist;
		this.mListView=list;
		imageLoader = new xUtilsImageLoader(context);
	}
	
	public void updateListView(List<User> list) {
		this.userList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userList==null?0:userList.size();
	}

	@Override
	public Object getItem(int postion) {
		return userList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView!=null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView=LayoutInflater.from(context).inflate(R.layout.friends_list_item, null);
			holder = new ViewHolder();
			holder.userHeader=(CircleImageView) convertView.findViewById(R.id.userHeader);
			holder.userName=(TextView) convertView.findViewById(R.id.userName);
			holder.userCompany=(TextView) convertView.findViewById(R.id.userCompany);
			holder.tvLetter=(TextView) convertView.findViewById(R.id.catalog);
			// Hidden at inflate time; the bind step below sets its visibility again for every row.
			holder.tvLetter.setVisibility(View.GONE);
			holder.tvLetter=(TextView) convertView.findViewById(R.id.catalog);
			holder.isSelected=(ImageView) convertView.findViewById(R.id.isSelected);
			// The selection box is always visible here, and updateBackground switches its image
			// per row.
			holder.isSelected.setVisibility(View.VISIBLE);
			holder.tv_forwar=(TextView) convertView.findViewById(R.id.tv_forwar);
			holder.tv_attention=(TextView) convertView.findViewById(R.id.tv_attention);
			holder.tv_mutual_attention=(TextView) convertView.findViewById(R.id.tv_mutual_attention);
			convertView.setTag(holder);
		}
		User info=(User)getItem(position);
		String path=info.getPic();
		if(path==null || "".equals(path)){
			holder.userHeader.setImageResource(R.drawable.rc_default_portrait);
		}else{
			// Remote portraits are cached under the userheader folder of the cache root, with the
			// default portrait as placeholder.
			String addloc=Constants.CACHEROOTPATH+"userheader";
			imageLoader.getBitmapUtil(addloc, R.drawable.rc_default_portrait).display(holder.userHeader, path);
		}
		holder.userName.setText(info.getName());
		holder.userCompany.setText("公司："+info.getCompany());
		
		int section = getSectionForPosition(position);
		// Same header rule as the sections: a letter shows only on the first row whose upper-cased
		// first sort letter matches this row's first character.
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(info.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		
		//好友关系
		if("YGZ".equals(info.getRelation())){
			// Relation code YGZ shows the attention label; any other value, null included, shows
			// the mutual-attention label.
			holder.tv_attention.setVisibility(View.VISIBLE);
			holder.tv_mutual_attention.setVisibility(View.GONE);
		}else{
			holder.tv_mutual_attention.setVisibility(View.VISIBLE);
			holder.tv_attention.setVisibility(View.GONE);
		}
		
		// Only SHIPPER maps to the shipper label; every other type, null included, shows the
		// logistics-provider label.
		if("SHIPPER".equals(info.getUserType())){
			holder.tv_forwar.setText("货主");
		}else{
			holder.tv_forwar.setText("物流商");
		}
		
		// Must run on every bind, since a recycled row's box image otherwise reflects the position
		// it showed before.
		updateBackground(position, convertView,holder.isSelected);
		return convertView;
	}
	class ViewHolder {
		CircleImageView userHeader;
		TextView tvLetter;
		TextView userName;
		TextView userCompany;
		TextView tv_forwar;
		TextView tv_attention;
		TextView tv_mutual_attention;
		ImageView isSelected;
	}
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan returning the first row whose upper-cased first sort letter has the given
		// code, or -1 if none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr =userList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int group) {
		// Returns the raw first sort character as an int, e.g. 'A' gives 65, without upper-casing;
		// an empty sort string throws.
		return userList.get(group).getSortLetters().charAt(0);
	}
	/**
	 * Picks the selected or unselected box image only from the ListView's checked flag at index.
	 */
	public void updateBackground(int index, View convertView,ImageView box) {
		if (mListView.isItemChecked(index)) {
			box.setImageResource(R.drawable.member_selected);
		} else {
			box.setImageResource(R.drawable.member_unseleted);
		}
	}
}
