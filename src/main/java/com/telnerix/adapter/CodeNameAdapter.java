/*
 * Shared list adapter for items shown as a code column and a name column. Subclasses supply only
 * code() and name(), and this class inflates, recycles and fills the rows.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;

import java.util.List;

/**
 * 代码、名称两列的列表（港口、船公司、公司、航线、费用类型），搜索结果和历史记录共用
 */
public abstract class CodeNameAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> items;

	class ViewHolder {
		TextView codeTv;
		TextView nameTv;
	}

	public CodeNameAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Called once per row on every getView, including for recycled rows.
	 */
	protected abstract String code(T item);

	protected abstract String name(T item);

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are never called for it.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row is first inflated.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_code_name, null);
			holder = new ViewHolder();
			holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			convertView.setTag(holder);
		}
		T item = items.get(position);
		holder.codeTv.setText(code(item));
		holder.nameTv.setText(name(item));
		return convertView;
	}
}
