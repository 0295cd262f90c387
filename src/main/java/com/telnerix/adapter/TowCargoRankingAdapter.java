/*
 * Renders a ranking in which the list position is the rank. Position 0 alone uses the first layout
 * block, which shows a medal image and values with unit suffixes only. Every later position uses
 * the second block, which shows labelled values. That block also shows medal images for positions
 * 1 and 2 and a numeric rank from position 3 onward. Rows are recycled through a tag-held
 * ViewHolder, so each branch resets the visibility of every view it relies on. A null list counts
 * as empty.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Ranking;

import java.util.List;

/**
 * 总吨数排行榜适配器
 * 
 */
public class TowCargoRankingAdapter extends BaseAdapter {
	private Context context;
	private List<Ranking> rankings;

	public TowCargoRankingAdapter(Context context, List<Ranking> rankings) {
		super();
		this.context = context;
		this.rankings = rankings;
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
		// A recycled row already holds its ViewHolder as tag, so lookups happen only when a row is
		// first inflated.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.item_ranking,
					null);
			holder = new ViewHolder();
			holder.iv_jinpai = (ImageView) view.findViewById(R.id.iv_jinpai);
			holder.linear_position1 = (LinearLayout) view
					.findViewById(R.id.linear_position1);
			holder.linear_position2 = (LinearLayout) view
					.findViewById(R.id.linear_position2);
			holder.tv_position = (TextView) view.findViewById(R.id.tv_position);
			holder.tv_ranking_zongfenxiao = (TextView) view
					.findViewById(R.id.tv_ranking_zongfenxiao);
			holder.tv_ranking_zongjifen = (TextView) view
					.findViewById(R.id.tv_ranking_zongjifen);
			holder.tv_ranking_zongshouyi = (TextView) view
					.findViewById(R.id.tv_ranking_zongshouyi);
			holder.tv_ranking_zongfenxiao02 = (TextView) view
					.findViewById(R.id.tv_ranking_zongfenxiao02);
			holder.tv_ranking_zongjifen02 = (TextView) view
					.findViewById(R.id.tv_ranking_zongjifen02);
			holder.tv_ranking_zongshouyi02 = (TextView) view
					.findViewById(R.id.tv_ranking_zongshouyi02);
            holder.tv_ranking_name=(TextView)view.findViewById(R.id.tv_ranking_name);
            holder.tv_ranking_name02=(TextView)view.findViewById(R.id.tv_ranking_name02);
			view.setTag(holder);
		}
		Ranking ranking = (Ranking) getItem(position);

		// Only the first row takes this branch. Its values carry a bare unit, so a booking space
		// of 120 shows "120T" and a voucher of 50 shows "50USD".
		if (position == 0) {
			holder.iv_jinpai.setImageResource(R.drawable.iv_jinpai);
			holder.iv_jinpai.setVisibility(View.VISIBLE);
			holder.tv_position.setVisibility(View.GONE);
			holder.linear_position1.setVisibility(View.VISIBLE);
			holder.linear_position2.setVisibility(View.GONE);
            holder.tv_ranking_name.setText(ranking.getName());
			holder.tv_ranking_zongfenxiao.setText(ranking.getBookingSpace()
					+ "T");
			holder.tv_ranking_zongjifen.setText(ranking.getGold());
			holder.tv_ranking_zongshouyi.setText(ranking.getVoucher() + "USD");
		} else {
			// Both blocks are toggled here because a recycled row may last have been bound at
			// position 0, with the first block showing.
			holder.linear_position1.setVisibility(View.GONE);
			holder.linear_position2.setVisibility(View.VISIBLE);
    		holder.tv_ranking_name02.setText(ranking.getName());
			// In the second block each value gets a label prefix as well as its unit, for example
			// "总分销：120T".
			holder.tv_ranking_zongfenxiao02.setText("总分销："
					+ ranking.getBookingSpace() + "T");
			holder.tv_ranking_zongjifen02.setText("总积分：" + ranking.getGold());
			holder.tv_ranking_zongshouyi02.setText("总收益："
					+ ranking.getVoucher() + "USD");

			// Positions 1 and 2 reuse the same ImageView with a different medal drawable.
			// tv_position is hidden because a recycled row may have shown a rank number before.
			if (position == 1) {
				holder.iv_jinpai.setImageResource(R.drawable.iv_yinpai);
				holder.iv_jinpai.setVisibility(View.VISIBLE);
				holder.tv_position.setVisibility(View.GONE);
			} else if (position == 2) {
				holder.iv_jinpai.setImageResource(R.drawable.iv_tongpai);
				holder.iv_jinpai.setVisibility(View.VISIBLE);
				holder.tv_position.setVisibility(View.GONE);
			} else {
				// From position 3 on, no medal is shown and the rank is position + 1, so position
				// 3 displays "4" and position 9 displays "10".
				holder.iv_jinpai.setVisibility(View.GONE);
				holder.tv_position.setVisibility(View.VISIBLE);
                int num=position+1;
				holder.tv_position.setText(String.valueOf(num));
			}
		}

		return view;
	}

	/**
	 * Child views are found once at inflation. The fields ending in 02 belong to the second block,
	 * which is used by every row after the first.
	 */
	class ViewHolder {
		ImageView iv_jinpai;
		LinearLayout linear_position1;
		LinearLayout linear_position2;
		TextView tv_position;
		TextView tv_ranking_name;
		TextView tv_ranking_name02;
		TextView tv_ranking_zongfenxiao;
		TextView tv_ranking_zongjifen;
		TextView tv_ranking_zongshouyi;

		TextView tv_ranking_phone;
		TextView tv_ranking_zongfenxiao02;
		TextView tv_ranking_zongjifen02;
		TextView tv_ranking_zongshouyi02;
	}

}
