/*
 * Fills one row per Task with its name, description, reward points and progress. Rows are recycled
 * through a ViewHolder.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Task;

import java.util.List;

/**
 * 积分任务列表：任务名、说明、奖励积分、完成进度
 */
public class TaskAdapter extends BaseAdapter {

	private Context context;
	private List<Task> tasks;

	class ViewHolder {
		TextView taskNameTv;
		TextView descriptionTv;
		TextView goldTv;
		TextView countTv;
	}

	public TaskAdapter(Context context, List<Task> tasks) {
		this.context = context;
		this.tasks = tasks;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return tasks == null ? 0 : tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_task, null);
			holder = new ViewHolder();
			holder.taskNameTv = (TextView) convertView.findViewById(R.id.taskNameTv);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.descriptionTv);
			holder.goldTv = (TextView) convertView.findViewById(R.id.goldTv);
			holder.countTv = (TextView) convertView.findViewById(R.id.countTv);
			convertView.setTag(holder);
		}
		Task task = (Task) getItem(position);
		holder.taskNameTv.setText(task.getTaskName());
		holder.descriptionTv.setText(task.getDescription());
		// For example, a reward of 10 shows as "+10积分".
		holder.goldTv.setText("+" + task.getGold() + "积分");
		// For example, 1 finished out of 3 shows as "1/3".
		holder.countTv.setText(task.getFinishCount() + "/" + task.getTotalCount());
		return convertView;
	}
}
