/*
 * Renders freight-voucher rows from DistrbutionEndDiscount entries: a fixed title, an expiry date,
 * a USD amount and a description. Each bind rewrites all four texts and writes empty text for
 * missing values, so a recycled row never keeps another entry's data. Rows are recycled through a
 * tagged ViewHolder built only on inflation.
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
 * 配送分销折扣适配器
 *
 */
public class DCDAdapter extends BaseAdapter{
	private List<DistrbutionEndDiscount> diEndDiscountslist;
	private Context context;
	public DCDAdapter(Context context,List<DistrbutionEndDiscount> diEndDiscountslist) {
		this.context = context;
		this.diEndDiscountslist = diEndDiscountslist;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows; getItem needs a non-null list and a valid position.
		return diEndDiscountslist == null ? 0 : diEndDiscountslist.size();
	}

	@Override
	public Object getItem(int postion) {
		return diEndDiscountslist.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dcd, null);
			holder = new ViewHolder();
			holder.tv_dcd_name=(TextView) convertView.findViewById(R.id.tv_dcd_name);
			holder.tv_dcd_date=(TextView) convertView.findViewById(R.id.tv_dcd_date);
			holder.tv_dcd_shuoming=(TextView) convertView.findViewById(R.id.tv_dcd_shuoming);
			holder.tv_dcd_count=(TextView) convertView.findViewById(R.id.tv_dcd_count);
			convertView.setTag(holder);
		}
		DistrbutionEndDiscount distrbutionEndDiscount=(DistrbutionEndDiscount) getItem(position);
		// The title is the same fixed label for every row; only the other three fields come from
		// the entry.
		holder.tv_dcd_name.setText("运费券");
		// Empty and null both count as missing; the null test after equals still works because
		// "".equals(null) is false.
		if(!"".equals(distrbutionEndDiscount.getCreateDate()) && distrbutionEndDiscount.getCreateDate()!=null){
			// Keeps only the part before the first space, e.g. "X Y" shows as 有效期至X, dropping
			// anything after it.
			String[] strarr=distrbutionEndDiscount.getCreateDate().split(" ");
			holder.tv_dcd_date.setText("有效期至"+strarr[0]);
		}else{
			holder.tv_dcd_date.setText("");
		}
		if(!"".equals(distrbutionEndDiscount.getVoucher()) && distrbutionEndDiscount.getVoucher()!=null){
			// The voucher value is shown as-is with a USD suffix, with no number formatting.
			holder.tv_dcd_count.setText(distrbutionEndDiscount.getVoucher()+" USD");
		}else{
			holder.tv_dcd_count.setText("");
		}
		if(!"".equals(distrbutionEndDiscount.getDescription()) && distrbutionEndDiscount.getDescription()!=null){
			holder.tv_dcd_shuoming.setText(distrbutionEndDiscount.getDescription());
		}else{
			holder.tv_dcd_shuoming.setText("");
		}
		return convertView;
	}
	class ViewHolder {
		TextView tv_dcd_name;
		TextView tv_dcd_date;
		TextView tv_dcd_shuoming;
		TextView tv_dcd_count;
	}

}
