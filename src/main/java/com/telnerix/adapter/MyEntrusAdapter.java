/*
 * Renders entrust records as list rows showing agent name, route, package count, gross weight,
 * volume, container counts, booking date and a status image. getView reuses rows through the
 * ViewHolder tag. It then writes each field as a labelled value, or as a fallback when the value
 * is null or empty, so every widget is rewritten on each bind. A null list counts as zero rows.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.MyEntrus;

import java.util.List;

/**
 * 我的委托 适配
 */
public class MyEntrusAdapter extends BaseAdapter {

	/**
	 * Backing list; may be null, in which case getCount returns zero.
	 */
	private List<MyEntrus> myList;
	private Context context;

	public MyEntrusAdapter(Context context, List<MyEntrus> myList) {
		this.context = context;
		this.myList = myList;
	}

	@Override
	public int getCount() {
		return myList == null ? 0 : myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_entruts, null);
			// Child view references are looked up once per inflated row and stored in the row's
			// tag.
			holder = new ViewHolder();
			holder.tv_item_entruts_company_name = (TextView) convertView
					.findViewById(R.id.tv_item_entruts_company_name);
			holder.tv_item_entruts_prot = (TextView) convertView
					.findViewById(R.id.tv_item_entruts_prot);
			holder.tv_item_entruts_jianshu = (TextView) convertView
					.findViewById(R.id.tv_item_entruts_jianshu);
			holder.tv_item_entruts_maozhong = (TextView) convertView
					.findViewById(R.id.tv_item_entruts_maozhong);
			holder.tv_item_entruts_tiji = (TextView) convertView
					.findViewById(R.id.tv_item_entruts_tiji);
			holder.tv_item_entruts_20gp = (TextView) convertView
					.findViewById(R.id.tv_item_entruts_20gp);
			holder.tv_item_entruts_40gp = (TextView) convertView
					.findViewById(R.id.tv_item_entruts_40gp);
			holder.tv_item_entruts_40hq = (TextView) convertView
					.findViewById(R.id.tv_item_entruts_40hq);
			holder.tv_item_entruts_date = (TextView) convertView
					.findViewById(R.id.tv_item_entruts_date);
			holder.iv_yzdd = (ImageView) convertView.findViewById(R.id.iv_yzdd);
			convertView.setTag(holder);
		}
			// From here each branch sets text for both the present and the missing case, so a
			// recycled row never shows a value left over from another record.
			MyEntrus myEntrus = (MyEntrus) getItem(position);
			if (myEntrus.getAgentName() != null
					&& !"".equals(myEntrus.getAgentName())) {
				holder.tv_item_entruts_company_name.setText(myEntrus
						.getAgentName());
			} else {
				holder.tv_item_entruts_company_name.setText("");
			}

			// The route shows when at least one port name is non-empty, and a missing side becomes
			// blank. A start of "A" with a null end yields "A - ".
			if ((myEntrus.getStartPortName() != null && !""
					.equals(myEntrus.getStartPortName()))
					|| (myEntrus.getEndPortName() != null && !""
							.equals(myEntrus.getEndPortName()))) {
				holder.tv_item_entruts_prot.setText((myEntrus.getStartPortName() == null ? "" : myEntrus.getStartPortName())
						+ " - " + (myEntrus.getEndPortName() == null ? "" : myEntrus.getEndPortName()));
			} else {
				holder.tv_item_entruts_prot.setText("");
			}

			if (myEntrus.getPackingNum() != null
					&& !"".equals(myEntrus.getPackingNum())) {
				holder.tv_item_entruts_jianshu.setText("件数："
						+ myEntrus.getPackingNum());
			} else {
				// Missing numeric fields fall back to a literal 0 after the label, while the
				// booking date below falls back to the bare label.
				holder.tv_item_entruts_jianshu.setText("件数：0");
			}

			if (myEntrus.getGrossWeight() != null
					&& !"".equals(myEntrus.getGrossWeight())) {
				holder.tv_item_entruts_maozhong.setText("毛重："
						+ myEntrus.getGrossWeight());
			} else {
				holder.tv_item_entruts_maozhong.setText("毛重：0");
			}

			if (myEntrus.getVolume() != null
					&& !"".equals(myEntrus.getVolume())) {
				holder.tv_item_entruts_tiji.setText("体积："
						+ myEntrus.getVolume());
			} else {
				holder.tv_item_entruts_tiji.setText("体积：0");
			}

			if (myEntrus.getBookingDate() != null
					&& !"".equals(myEntrus.getBookingDate())) {
				holder.tv_item_entruts_date.setText("委托日期："
						+ myEntrus.getBookingDate());
			} else {
				holder.tv_item_entruts_date.setText("委托日期：");
			}

			// The three container cells read together as one line. Counts 2, null and 1 produce
			// "20GP*2/", "40GP*0/" and "40HQ*1", with the slash separators held in the first two
			// cells.
			if (myEntrus.getGp20Count() != null
					&& !"".equals(myEntrus.getGp20Count())) {
				holder.tv_item_entruts_20gp.setText("20GP*"
						+ myEntrus.getGp20Count() + "/");
			} else {
				holder.tv_item_entruts_20gp.setText("20GP*0/");
			}

			if (myEntrus.getGp40Count() != null
					&& !"".equals(myEntrus.getGp40Count())) {
				holder.tv_item_entruts_40gp.setText("40GP*"
						+ myEntrus.getGp40Count() + "/");
			} else {
				holder.tv_item_entruts_40gp.setText("40GP*0/");
			}

			if (myEntrus.getHq40Count() != null
					&& !"".equals(myEntrus.getHq40Count())) {
				holder.tv_item_entruts_40hq.setText("40HQ*"
						+ myEntrus.getHq40Count());
			} else {
				holder.tv_item_entruts_40hq.setText("40HQ*0");
			}

			// Status strings are compared exactly. SALE and CONSIGNATION get their own images, and
			// any other value, including null, gets the third image.
			if ("SALE".equals(myEntrus.getStatus())) {
				holder.iv_yzdd.setImageResource(R.drawable.iv_yz_order);
			} else if ("CONSIGNATION".equals(myEntrus.getStatus())) {
				holder.iv_yzdd.setImageResource(R.drawable.iv_wz_order);
			} else {
				holder.iv_yzdd.setImageResource(R.drawable.iv_quxiao_weituo);
			}

		return convertView;
	}

	/**
	 * Holds the row's child views so that getView fills them without looking them up again.
	 */
	class ViewHolder {
		TextView tv_item_entruts_company_name;
		TextView tv_item_entruts_prot;
		TextView tv_item_entruts_jianshu;
		TextView tv_item_entruts_maozhong;
		TextView tv_item_entruts_tiji;
		TextView tv_item_entruts_20gp;
		TextView tv_item_entruts_40gp;
		TextView tv_item_entruts_40hq;
		TextView tv_item_entruts_date;
		ImageView iv_yzdd;
	}

}
