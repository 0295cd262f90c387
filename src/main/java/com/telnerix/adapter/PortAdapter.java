package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Port;

import java.util.List;

/**
 * 港口列表（代码、中英文名、国家），搜索结果和历史记录共用
 */
public class PortAdapter extends BaseAdapter {

	private Context context;
	private List<Port> ports;

	class ViewHolder {
		TextView codeTv;
		TextView nameTv;
	}

	public PortAdapter(Context context, List<Port> ports) {
		this.context = context;
		this.ports = ports;
	}

	@Override
	public int getCount() {
		return ports == null ? 0 : ports.size();
	}

	@Override
	public Object getItem(int position) {
		return ports.get(position);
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
		Port item = (Port) getItem(position);
		holder.codeTv.setText(item.getCode());
		holder.nameTv.setText(join(item.getChineseName(), item.getEnglistName(), item.getCountry()));
		return convertView;
	}

	/** 用两个空格连接非空的名称 */
	private String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null && !"".equals(part)) {
				if (sb.length() > 0) {
					sb.append("  ");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
