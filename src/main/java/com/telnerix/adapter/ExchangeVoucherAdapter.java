/*
 * Fills one row per Voucher with the face value, required points, validity period and description.
 * Rows are recycled through a ViewHolder.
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

/**
 * 可兑换的运费券列表：面额、所需积分、有效期、说明
 */
public class ExchangeVoucherAdapter extends BaseAdapter {

	private Context context;
	private List<Voucher> vouchers;

	class ViewHolder {
		TextView voucherTv;
		TextView needGoldTv;
		TextView dateTv;
		TextView descriptionTv;
	}

	public ExchangeVoucherAdapter(Context context, List<Voucher> vouchers) {
		this.context = context;
		this.vouchers = vouchers;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return vouchers == null ? 0 : vouchers.size();
	}

	@Override
	public Object getItem(int position) {
		return vouchers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// Recycled rows reuse the ViewHolder in the tag instead of searching the view tree
			// again.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_exchange_voucher, null);
			holder = new ViewHolder();
			holder.voucherTv = (TextView) convertView.findViewById(R.id.voucherTv);
			holder.needGoldTv = (TextView) convertView.findViewById(R.id.needGoldTv);
			holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.descriptionTv);
			convertView.setTag(holder);
		}
		Voucher voucher = (Voucher) getItem(position);
		// For example, a voucher value of 50 shows as "50 USD".
		holder.voucherTv.setText(voucher.getVoucher() + " USD");
		// For example, 200 needed points show as "需200积分".
		holder.needGoldTv.setText("需" + voucher.getNeedGold() + "积分");
		// The start and end dates are joined with "-".
		holder.dateTv.setText(voucher.getStartDate() + "-" + voucher.getEndDate());
		holder.descriptionTv.setText(voucher.getDescription());
		return convertView;
	}
}
