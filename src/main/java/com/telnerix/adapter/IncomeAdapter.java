/*
 * Fills one row per Income with its description, creation time and change in points. Rows are
 * recycled through a ViewHolder.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Income;

import java.util.List;

/**
 * 积分收支明细：说明、时间、变动积分
 */
public class IncomeAdapter extends BaseAdapter {

	private Context context;
	private List<Income> incomes;

	class ViewHolder {
		TextView descriptionTv;
		TextView createDateTv;
		TextView changeGoldTv;
	}

	public IncomeAdapter(Context context, List<Income> incomes) {
		this.context = context;
		this.incomes = incomes;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return incomes == null ? 0 : incomes.size();
	}

	@Override
	public Object getItem(int position) {
		return incomes.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_income, null);
			holder = new ViewHolder();
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.descriptionTv);
			holder.createDateTv = (TextView) convertView.findViewById(R.id.createDateTv);
			holder.changeGoldTv = (TextView) convertView.findViewById(R.id.changeGoldTv);
			convertView.setTag(holder);
		}
		Income income = (Income) getItem(position);
		holder.descriptionTv.setText(income.getDescription());
		// The time and the points change are shown as the entity returns them, with no formatting.
		holder.createDateTv.setText(income.getCreateDate());
		holder.changeGoldTv.setText(income.getChangeGold());
		return convertView;
	}
}
