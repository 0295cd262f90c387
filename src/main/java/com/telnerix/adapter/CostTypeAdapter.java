package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.CostType;

import java.util.List;

/**
 * 费用类型列表（代码、名称），搜索结果和历史记录共用
 */
public class CostTypeAdapter extends BaseAdapter {

	private Context context;
	private List<CostType> costTypes;

	class ViewHolder {
		TextView codeTv;
		TextView nameTv;
	}

	public CostTypeAdapter(Context context, List<CostType> costTypes) {
		this.context = context;
		this.costTypes = costTypes;
	}

	@Override
	public int getCount() {
		return costTypes == null ? 0 : costTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return costTypes.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_code_name, null);
			holder = new ViewHolder();
			holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			convertView.setTag(holder);
		}
		CostType item = (CostType) getItem(position);
		holder.codeTv.setText(item.getCode());
		holder.nameTv.setText(item.getName());
		return convertView;
	}
}
