/*
 * Binds Voucher entries into item_my_voucher rows, each of which holds two alternative blocks.
 * isVoucher picks the block for every row. The first block shows amount, validity range and
 * source. The second shows the same data plus a status image chosen from the voucher's status.
 * When isMyVoucher is set, a selection indicator appears whose image follows the checked state
 * that the supplied ListView keeps for that position. The adapter therefore stores no selection
 * itself, and all flags and the list are fixed at construction.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Voucher;

import java.util.List;

public class VoucherAdapter extends BaseAdapter {

	private Context context;
	private List<Voucher> voList;
	private boolean isMyVoucher;
	/**
	 * Kept so updateBackground can read the ListView's checked state for a position.
	 */
	private ListView list;
	private boolean isVoucher;

	public VoucherAdapter(Context context, List<Voucher> voList,
			boolean isMyVoucher, ListView list, boolean isVoucher) {
		super();
		this.context = context;
		this.voList = voList;
		this.isMyVoucher = isMyVoucher;
		this.list = list;
		this.isVoucher = isVoucher;
	}

	@Override
	public int getCount() {
		return voList == null ? 0 : voList.size();
	}

	@Override
	public Object getItem(int position) {
		return voList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.item_my_voucher, null);
			holder = new ViewHolder();
			holder.linear_voucher = (LinearLayout) view.findViewById(R.id.linear_voucher);
			holder.linear_novoucher = (LinearLayout) view.findViewById(R.id.linear_novoucher);
			holder.iv_is_select = (ImageView) view.findViewById(R.id.iv_is_select);
			holder.tv_houcher_name = (TextView) view.findViewById(R.id.tv_houcher_name);
			holder.tv_houcher_shuoming = (TextView) view.findViewById(R.id.tv_houcher_shuoming);
			holder.tv_houcher_usd = (TextView) view.findViewById(R.id.tv_houcher_usd);
			holder.tv_houcher_date = (TextView) view.findViewById(R.id.tv_houcher_date);
			holder.tv_houcher_laiyuan = (TextView) view.findViewById(R.id.tv_houcher_laiyuan);

			holder.iv_voucher_state = (ImageView) view.findViewById(R.id.iv_voucher_state);
			holder.tv_no_houcher_name = (TextView) view.findViewById(R.id.tv_no_houcher_name);
			holder.tv_no_houcher_shuoming = (TextView) view.findViewById(R.id.tv_no_houcher_shuoming);
			holder.tv_no_houcher_usd = (TextView) view.findViewById(R.id.tv_no_houcher_usd);
			holder.tv_no_houcher_date = (TextView) view.findViewById(R.id.tv_no_houcher_date);
			holder.tv_no_houcher_laiyuan = (TextView) view.findViewById(R.id.tv_no_houcher_laiyuan);
			view.setTag(holder);
		}
		

		Voucher voucher = (Voucher) getItem(position);
		// When the selection indicator is hidden, updateBackground is not called and the
		// ListView's checked state is never read.
		if (isMyVoucher) {
			holder.iv_is_select.setVisibility(View.VISIBLE);
			// Runs on every bind, so a recycled row's indicator reflects the checked state of its
			// current position, not the one it showed before.
			updateBackground(position, view, holder.iv_is_select);
		} else {
			holder.iv_is_select.setVisibility(View.GONE);
		}

		// isVoucher is the same for every row, but block visibility is still set on each bind to
		// match the chosen layout.
		if (isVoucher) {
			holder.linear_voucher.setVisibility(View.VISIBLE);
			holder.linear_novoucher.setVisibility(View.GONE);
			holder.tv_houcher_name.setText("运费券");
			holder.tv_houcher_shuoming.setText("每次运输最多使用10%运费券");
			// A voucher value of 30 displays as "30 USD". The start and end dates are joined with
			// "-" to show the validity range.
			holder.tv_houcher_usd.setText(voucher.getVoucher() + " USD");
			holder.tv_houcher_date.setText(voucher.getStartDate() + "-"
					+ voucher.getEndDate());
			holder.tv_houcher_laiyuan.setText(voucher.getDescription());
		} else {
			holder.linear_voucher.setVisibility(View.GONE);
			holder.linear_novoucher.setVisibility(View.VISIBLE);
			holder.tv_no_houcher_name.setText("运费券");
			holder.tv_no_houcher_shuoming.setText("每次运输最多使用10%运费券");
			holder.tv_no_houcher_usd.setText(voucher.getVoucher() + " USD");
			holder.tv_no_houcher_date.setText(voucher.getStartDate() + "-"
					+ voucher.getEndDate());
			holder.tv_no_houcher_laiyuan.setText(voucher.getDescription());

			// NOTUSE and HASUSE each map to their own image, and any other status gets the third
			// image.
			if(voucher.getStatus().equals("NOTUSE")){
				holder.iv_voucher_state.setImageResource(R.drawable.iv_voucher7);
			}else if(voucher.getStatus().equals("HASUSE")){
				holder.iv_voucher_state.setImageResource(R.drawable.iv_voucher5);
			}else {
				holder.iv_voucher_state.setImageResource(R.drawable.iv_voucher6);
			}
			
		}
		return view;
	}

	/**
	 * The result depends only on the ListView's checked state at position. A checked position gets
	 * iv_voucher8 and any other position gets iv_voucher9.
	 */
	public void updateBackground(int position, View convertView, ImageView box) {
		boolean isChecked = list.isItemChecked(position);

		if (isChecked) {
			box.setImageResource(R.drawable.iv_voucher8);
		} else {
			box.setImageResource(R.drawable.iv_voucher9);
		}
	}

	/**
	 * Views for both blocks are looked up once at inflation. The tv_no_ fields and
	 * iv_voucher_state belong to the second block.
	 */
	class ViewHolder {

		private LinearLayout linear_voucher;
		private LinearLayout linear_novoucher;

		private ImageView iv_is_select;
		private TextView tv_houcher_name;
		private TextView tv_houcher_shuoming;
		private TextView tv_houcher_usd;
		private TextView tv_houcher_date;
		private TextView tv_houcher_laiyuan;

		private ImageView iv_voucher_state;
		private TextView tv_no_houcher_name;
		private TextView tv_no_houcher_shuoming;
		private TextView tv_no_houcher_usd;
		private TextView tv_no_houcher_date;
		private TextView tv_no_houcher_laiyuan;
	}

}
