/*
 * Shows the exchange history as a list of Voucher records, one reused row per voucher. The voucher
 * name and usage note are fixed text on every row. Only the validity range, source description and
 * amount come from each voucher.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Voucher;

import java.util.List;

/***********************
 *兑换记录历史--adapter
 *
 ***********************/
public class GiftHistoryAdapter  extends BaseAdapter{
private Context context;
private List<Voucher> gifts;


/**
 * Keeps the list by reference; a null list yields zero rows.
 */
public GiftHistoryAdapter(Context context,List<Voucher> gifts){
	this.context = context;
	this.gifts = gifts;
}

	@Override
	public int getCount() {
		return gifts==null?0:gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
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
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_gift, null);
			holder.tv_houcher_name=(TextView) convertView.findViewById(R.id.tv_houcher_name);
			holder.tv_houcher_shuoming=(TextView) convertView.findViewById(R.id.tv_houcher_shuoming);
			holder.tv_houcher_usd=(TextView) convertView.findViewById(R.id.tv_houcher_usd);
			holder.tv_houcher_date=(TextView) convertView.findViewById(R.id.tv_houcher_date);
			holder.tv_houcher_laiyuan=(TextView) convertView.findViewById(R.id.tv_houcher_laiyuan);
			
			
			convertView.setTag(holder);
		}
		Voucher voucher =(Voucher)getItem(position);
		// These two texts are constants, identical on every row whatever the voucher holds.
		holder.tv_houcher_name.setText("运费券");
		holder.tv_houcher_shuoming.setText("每次运输最多使用10%运费券");
		// Start and end are joined with a hyphen exactly as returned, so a start S and end E show
		// as S-E.
		holder.tv_houcher_date.setText(voucher.getStartDate()+"-"+voucher.getEndDate());
		holder.tv_houcher_laiyuan.setText(voucher.getDescription());
		// The amount becomes text by string concatenation followed by USD, so a value of 50 shows
		// as 50 USD.
		holder.tv_houcher_usd.setText(voucher.getVoucher()+""+" USD");
		
		
		
		return convertView;
	}
	
	class ViewHolder{
		
		TextView tv_houcher_name;
		TextView tv_houcher_shuoming;
		
		
		TextView tv_houcher_usd;
		TextView tv_houcher_date;
		TextView tv_houcher_laiyuan;
	}

}
