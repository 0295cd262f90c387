/*
 * Shows currencies in a list, one TextView per row holding each Currency's name, reusing recycled
 * rows through a tagged ViewHolder.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Currency;

import java.util.List;

/**
 * 
 * 币种适配器
 *
 */
public class CurrencyAdapter extends BaseAdapter{
	private Context context;
	private List<Currency> listCurrency;
	
	public CurrencyAdapter(Context context,List<Currency> listCurrency ) {
		this.context=context;
		this.listCurrency=listCurrency;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, while getItem assumes a non-null list and a position in
		// range.
		return listCurrency==null?0:listCurrency.size();
	}

	@Override
	public Object getItem(int position) {
		return listCurrency.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder is built and tagged only when inflating; recycled rows fetch it, and only the
	 * name text is rebound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView!=null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_currency, null);
			holder=new ViewHolder();
			holder.currency=(TextView) convertView.findViewById(R.id.currency);
			convertView.setTag(holder);
		}
		Currency currency=(Currency) getItem(position);
		holder.currency.setText(currency.getName());
		return convertView;
	}
	class ViewHolder {
		TextView currency;
	}

}
