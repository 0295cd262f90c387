/*
 * Shows a contact list with a letter header on the first row of each group, where a group is the
 * users sharing the first character of their sort string. It implements SectionIndexer so an index
 * can map characters to rows. getView loads the avatar through the image loader, toggles the
 * relation badges and the user-type label, then calls getSectionForPosition and
 * getPositionForSection to decide whether the header shows. Groups are contiguous only if the list
 * is already ordered by sort string, because a header appears solely on the first row carrying
 * each character.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.User;
import com.telnerix.utils.Constants;
import com.telnerix.utils.xUtilsImageLoader;
import com.telnerix.widget.CircleImageView;

import java.util.List;

/**
 * 联系人列表-数据适配器
 *
 */
public class FriendsAdapter extends BaseAdapter implements SectionIndexer {
    List<User> userList = null;  
    Context context;
    private xUtilsImageLoader imageLoader;  

    public FriendsAdapter(Context context, List<User> data) {  
        this.context = context;  
        this.userList = data; 
        imageLoader = new xUtilsImageLoader(context);
    }  
   
    /**
     * Replaces the held list by reference and makes attached views rebind. A null list is accepted
     * and shows as empty, because getCount checks for it.
     */
    public void updateListView(List<User> data) {  
        this.userList = data;  
        notifyDataSetChanged();  
    }  

    public int getCount() {  
        return userList == null ? 0 : userList.size();  
    }  
   
    public Object getItem(int position) {  
        return userList.get(position);  
    }  

    public long getItemId(int position) {  
        return position;  
    }  
   
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder viewHolder = null;  
        if (convertView != null) {  
            viewHolder = (ViewHolder) convertView.getTag();  
        } else {  
             convertView = LayoutInflater.from(context).inflate(  
                     R.layout.friends_list_item, null);  
            viewHolder = new ViewHolder();  
            viewHolder.userHeader = (CircleImageView)convertView.findViewById(R.id.userHeader);
            viewHolder.userName = (TextView)convertView.findViewById(R.id.userName);
            viewHolder.userCompany = (TextView)convertView.findViewById(R.id.userCompany);
            viewHolder.tvLetter = (TextView) convertView  
                    .findViewById(R.id.catalog); 
            viewHolder.tv_forwar = (TextView) convertView  
                    .findViewById(R.id.tv_forwar); 
            viewHolder.tv_attention = (TextView) convertView  
                    .findViewById(R.id.tv_attention); 
            viewHolder.tv_mutual_attention = (TextView) convertView  
                    .findViewById(R.id.tv_mutual_attention);
            convertView.setTag(viewHolder);  
        }  
        User info = (User) getItem(position);
        //动态改变用户头像
        String path = info.getPic();
		// A remote avatar is cached under the userheader folder of the cache root, with the
		// default portrait as placeholder. With no path, the default portrait is set directly, so
		// a recycled row drops the previous user's picture.
		if(path!=null&&!"".equals(path)){
			String addloc = Constants.CACHEROOTPATH+"userheader";
			imageLoader.getBitmapUtil(addloc, R.drawable.rc_default_portrait).display(viewHolder.userHeader, path);
		}else{
			viewHolder.userHeader.setImageResource(R.drawable.rc_default_portrait);
		}
		// Exactly one of the two relation badges stays visible. The value YGZ shows tv_attention;
		// any other value, null included, shows tv_mutual_attention.
		if("YGZ".equals(info.getRelation())){
			viewHolder.tv_attention.setVisibility(View.VISIBLE);
			viewHolder.tv_mutual_attention.setVisibility(View.GONE);
		}else{
			viewHolder.tv_mutual_attention.setVisibility(View.VISIBLE);
			viewHolder.tv_attention.setVisibility(View.GONE);
		}
		// Only the exact value SHIPPER gets the shipper label; every other user type, null
		// included, gets the logistics-provider label.
		if("SHIPPER".equals(info.getUserType())){
			viewHolder.tv_forwar.setText("货主");
		}else{
			viewHolder.tv_forwar.setText("物流商");
		}
        viewHolder.userName.setText(info.getName());
        if(info.getCompany()!=null&&!"".equals(info.getCompany())){
        	viewHolder.userCompany.setText("公司："+info.getCompany());
        }else{
        	viewHolder.userCompany.setText("公司：");
        }
        // Example: with sort strings A, A, B the sections are the char codes of A, A and B.
        // Positions 0 and 2 are the first rows of their sections and show the header, while
        // position 1 hides it.
        int section = getSectionForPosition(position);  
        if (position == getPositionForSection(section)) {  
           viewHolder.tvLetter.setVisibility(View.VISIBLE);  
           viewHolder.tvLetter.setText(info.getSortLetters());  
        } else {  
           viewHolder.tvLetter.setVisibility(View.GONE);  
        }
        return convertView;  
    } 
    
    class ViewHolder {
        CircleImageView userHeader;
        TextView userName;
        TextView userCompany;
        TextView tvLetter;
        TextView tv_forwar;
        TextView tv_attention;
        TextView tv_mutual_attention;
    } 
    /**
     * Returning null gives the index no section labels; only the two position and section mappings
     * are implemented.
     */
    @Override
    public Object[] getSections() {  
        return null;  
    }  
   
    /**
     * Scans linearly for the first row whose uppercased sort string starts with the given char
     * code, and returns -1 when none matches. Each call starts from the top, so the header check
     * in getView can cost a full pass over the list per bound row.
     */
    @Override
    public int getPositionForSection(int section) {  
        for (int i = 0; i < getCount(); i++) {  
           String sortStr = userList.get(i).getSortLetters();  
           char firstChar = sortStr.toUpperCase().charAt(0);  
           if (firstChar == section) {  
              return i;  
           }  
        }  
        return -1;  
    }  
   
    /**
     * The section is the char code of the first sort character, taken without case change. Every
     * user's sort string must be non-null and non-empty, or charAt(0) throws.
     */
    @Override
    public int getSectionForPosition(int position) {  
        return userList.get(position).getSortLetters().charAt(0);  
    }
	
}
