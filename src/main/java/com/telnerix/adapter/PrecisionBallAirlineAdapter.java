package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.AirLine;

import java.util.List;

/**
 * 精准船代-航线列表（代码、名称），搜索结果和历史记录共用
 */
public class PrecisionBallAirlineAdapter extends BaseAdapter {

	private Context context;
	private List<AirLine> airLines;

	class ViewHolder {
		TextView codeTv;
		TextView nameTv;
	}

	public PrecisionBallAirlineAdapter(Context context, List<AirLine> airLines) {
		this.context = context;
		this.airLines = airLines;
	}

	@Override
	public int getCount() {
		return airLines == null ? 0 : airLines.size();
	}

	@Override
	public Object getItem(int position) {
		return airLines.get(position);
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
		AirLine item = (AirLine) getItem(position);
		holder.codeTv.setText(item.getCode());
		holder.nameTv.setText(item.getName());
		return convertView;
	}
}
