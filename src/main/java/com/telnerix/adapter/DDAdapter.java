/*
 * Lists booking entries from DistrbutionEndDiscount objects, each row showing a name, a
 * booking-time label and the booked space with a T suffix, with rows recycled through a tagged
 * ViewHolder.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.DistrbutionEndDiscount;

import java.util.List;

/**
 * 
 * class desc: 初始订单适配器
 */
public class DDAdapter extends BaseAdapter {
	private Context context;
	private List<DistrbutionEndDiscount> listdis;
	
	public DDAdapter(Context context,List<DistrbutionEndDiscount> listdis){
		this.context=context;
		this.listdis=listdis;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows; getItem needs a non-null list and a valid position.
		return listdis==null?0:listdis.size();
	}

	@Override
	public Object getItem(int postion) {
		return listdis.get(postion);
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
			convertView=LayoutInflater.from(context).inflate(R.layout.item_dd, null);
			holder = new ViewHolder();
			holder.tv_dd_name=(TextView) convertView.findViewById(R.id.tv_dd_name);
			holder.tv_dd_date=(TextView)convertView.findViewById(R.id.tv_dd_date);
			holder.tv_dd_count=(TextView) convertView.findViewById(R.id.tv_dd_count);
			convertView.setTag(holder);
		}
		// Unlike DCDAdapter there are no empty checks: all three texts are rewritten on every
		// bind, and a null date or space is rendered through string concatenation as the text
		// null.
		DistrbutionEndDiscount diEndDiscount=(DistrbutionEndDiscount) getItem(position);
		holder.tv_dd_name.setText(diEndDiscount.getName());
		holder.tv_dd_date.setText("订舱时间"+diEndDiscount.getDate());
		holder.tv_dd_count.setText(diEndDiscount.getBookingSpace()+" T");
		return convertView;
	}
	class ViewHolder{

		TextView tv_dd_name;
		TextView tv_dd_date;
		TextView tv_dd_count;
	}

}
