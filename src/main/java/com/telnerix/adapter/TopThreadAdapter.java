/*
 * Binds a list of Ranking entries to rows inflated from item_top_thread and reuses each row
 * through a ViewHolder stored as its tag. The istop flag, fixed at construction, chooses between
 * two icon sets and two date text colours for every row. Within each set, the icon depends on
 * whether the entry's grade equals one fixed literal. Each row shows the entry's name and date.
 * getCount treats a null list as empty, while getItem expects a non-null list and an index inside
 * it.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Ranking;

import java.util.List;

/**
 * 置顶帖适配器
 * 
 */
public class TopThreadAdapter extends BaseAdapter {
	private Context context;
	private List<Ranking> rankings;
	/**
	 * Set once by the constructor. It decides which drawable pair and which date colour getView
	 * applies to every row.
	 */
	private boolean istop = false;

	public TopThreadAdapter(Context context, List<Ranking> rankings,
			boolean istop) {
		super();
		this.context = context;
		this.rankings = rankings;
		this.istop = istop;
	}

	@Override
	public int getCount() {
		return rankings == null ? 0 : rankings.size();
	}

	@Override
	public Object getItem(int position) {
		return rankings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries the holder set as its tag in the inflate branch, so the
		// findViewById lookups run only once per inflated row.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_top_thread, null);
			holder = new ViewHolder();
			holder.iv_top_thread_img = (ImageView) view
					.findViewById(R.id.iv_top_thread_img);
			holder.tv_top_thread_name = (TextView) view
					.findViewById(R.id.tv_top_thread_name);
			holder.tv_top_thread_phone = (TextView) view
					.findViewById(R.id.tv_top_thread_phone);
			holder.tv_top_thread_date = (TextView) view
					.findViewById(R.id.tv_top_thread_date);
			view.setTag(holder);
		}
		Ranking ranking = (Ranking) getItem(position);

		// Both branches set the image, the date colour and both texts on every call. Rows are
		// recycled, so leaving any of them unset would show values left over from the row's
		// previous item.
		if (istop) {
			// The literal comes first in the equals call, so a null grade returns false and gets
			// the second icon instead of throwing.
			if ("注册会员".equals(ranking.getGrade())) {
				holder.iv_top_thread_img
						.setImageResource(R.drawable.iv_top_thread_jinse);
			} else {
				holder.iv_top_thread_img
						.setImageResource(R.drawable.iv_top_thread_yinse);
			}
			holder.tv_top_thread_date.setTextColor(Color.parseColor("#65c391"));
			holder.tv_top_thread_name.setText(ranking.getName());
			holder.tv_top_thread_date.setText(ranking.getDate());
		} else {
			if ("注册会员".equals(ranking.getGrade())) {
				holder.iv_top_thread_img
						.setImageResource(R.drawable.iv_inserting_coil_jinse);
			} else {
				holder.iv_top_thread_img
						.setImageResource(R.drawable.iv_inserting_coil_yinse);
			}
			holder.tv_top_thread_date.setTextColor(Color.parseColor("#999999"));
			holder.tv_top_thread_name.setText(ranking.getName());
			holder.tv_top_thread_date.setText(ranking.getDate());
		}

		return view;
	}

	/**
	 * Caches the child views found when a row is first inflated, so later binds skip the lookups.
	 */
	class ViewHolder {
		ImageView iv_top_thread_img;
		TextView tv_top_thread_name;
		TextView tv_top_thread_phone;
		TextView tv_top_thread_date;
	}

}
