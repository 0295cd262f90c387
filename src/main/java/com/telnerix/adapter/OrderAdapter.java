/*
 * Lists orders with MBL and HBL numbers, order date, carrier, ports and a badge for PRIME orders.
 * getView reuses recycled rows through a ViewHolder tag. It fills each field with a label and
 * value, or with the label alone when the value is null or empty. It also wires the track icon to
 * open PrimeOrderTrackActivity for that row's MBL.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.activity.PrimeOrderTrackActivity;
import com.telnerix.entities.Order;

import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; getCount then reports zero rows.
	 */
	private List<Order> orders;

	public OrderAdapter(Context context, List<Order> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Holds the child views found when the row was first inflated, kept in the row's tag.
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_order_query_result, null);
			holder = new ViewHolder();
			holder.carrierTv = (TextView) convertView
					.findViewById(R.id.carrierTv);
			holder.orderDateTv = (TextView) convertView
					.findViewById(R.id.orderDateTv);
			holder.mbl = (TextView) convertView.findViewById(R.id.mblTv);
			holder.hbl = (TextView) convertView.findViewById(R.id.hblTv);
			holder.startPort = (TextView) convertView
					.findViewById(R.id.startPortTv);
			holder.endPort = (TextView) convertView
					.findViewById(R.id.endPortTv);
			holder.orderTrackIv = (ImageView) convertView
					.findViewById(R.id.orderTrackIv);
			holder.iv_prime_dsf = (ImageView) convertView
					.findViewById(R.id.iv_prime_dsf);
			convertView.setTag(holder);
		}
		final Order order = (Order) getItem(position);
		// The string resource holds the text "mbl" as a placeholder. Every occurrence is replaced
		// by the order's MBL, or by nothing when it is absent, so an MBL of ABC123 puts ABC123 in
		// its place. The result is parsed as HTML, so the resource may carry markup.
		String MBL = context.getResources().getString(R.string.mbl);
		if (order.getMbl() != null && !"".equals(order.getMbl())) {
			MBL = MBL.replace("mbl", order.getMbl());
			holder.mbl.setText(Html.fromHtml(MBL));
		} else {
			MBL = MBL.replace("mbl", "");
			holder.mbl.setText(Html.fromHtml(MBL));
		}

		// The HBL, date, carrier and port fields each fall back to their label alone or to blank,
		// so a recycled row shows no value from a previous order.
		if (order.getHbl() != null && !"".equals(order.getHbl())) {
			holder.hbl.setText("H:" + order.getHbl());
		} else {
			holder.hbl.setText("H:");
		}

		if (order.getOrderDate() != null && !"".equals(order.getOrderDate())) {
			holder.orderDateTv.setText("订单日期：" + order.getOrderDate());
		} else {
			holder.orderDateTv.setText("订单日期：");
		}

		if (order.getCarrier() != null && !"".equals(order.getCarrier())) {
			holder.carrierTv.setText("船公司：" + order.getCarrier());
		} else {
			holder.carrierTv.setText("船公司：");
		}

		if (order.getStartPort() != null && !"".equals(order.getStartPort())) {
			holder.startPort.setText(order.getStartPort());
		} else {
			holder.startPort.setText("");
		}

		if (order.getEndPort() != null && !"".equals(order.getEndPort())) {
			holder.endPort.setText(order.getEndPort());
		} else {
			holder.endPort.setText("");
		}

		// A new listener is set on every bind, so a recycled icon opens the order now shown rather
		// than the one it was first bound to. order is final so the listener can capture it.
		holder.orderTrackIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent primeorderintent = new Intent(context,
						PrimeOrderTrackActivity.class);
				// The MBL is passed under the key "blno" exactly as the row holds it, even when
				// null or empty.
				primeorderintent.putExtra("blno", order.getMbl());
				context.startActivity(primeorderintent);
			}
		});

		// 判断是否为PRIME订单
		if ("PRIME".equals(order.getOrderType())) {
			holder.iv_prime_dsf.setVisibility(View.VISIBLE);
			holder.iv_prime_dsf.setImageResource(R.drawable.iv_prime_04);
		} else {
			// INVISIBLE rather than GONE, so rows for non-PRIME orders keep the space the badge
			// takes.
			holder.iv_prime_dsf.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Child views are looked up once per inflated row and reused on every later bind of that row.
	 */
	class ViewHolder {
		TextView carrierTv;
		TextView mbl;
		TextView hbl;
		TextView startPort;
		TextView endPort;
		TextView orderDateTv;
		ImageView iv_prime_dsf;
		ImageView orderTrackIv;
	}

}
