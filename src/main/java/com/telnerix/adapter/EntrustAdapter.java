/*
 * Binds a list of Entrust shipment requests to listitem_entrust rows and keeps each row's child
 * views in a ViewHolder stored as the row tag. The constructor's flag chooses between a
 * company-page mode and an employee mode. Within that mode, status chooses which icon the row
 * shows and which screen a tap on it opens; the tap sends the shipment id and container counts as
 * Intent extras. The remaining hours in lastHour decide whether the validity line shows the time
 * left in red or a closed notice in grey.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.EmployeeEnterActivity;
import com.telnerix.activity.FillMyCompanyInfoActivity;
import com.telnerix.activity.QuoteListActivity;
import com.telnerix.activity.SeeQuoteActivity;
import com.telnerix.entities.Entrust;
import com.telnerix.utils.ToastUtils;

import java.util.List;

public class EntrustAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference, not copied; getCount treats a null list as zero rows.
	 */
	private List<Entrust> entrusts;

	/** 列表标识 true:公司主页列表 false：员工列表 */
	private boolean flag;

	/** 列表状态值，在员工中替代flag标识 */
	private int status;

	/**
	 * Looked up once per inflated row, so later binds of a recycled row skip findViewById.
	 */
	class ViewHolder {
		/** 委托搞出发日期和目的地 */
		TextView entrustDepartureTv;
		/** 委托单发布日期 */
		TextView entrustSendDateTv;
		/** 委托单有效期 */
		TextView entrustvalidDateTv;
		/** 委托单货物类型 */
		TextView entrustGoodsType;
		/** 20GP 40HQ 40GP 整箱总数 */
		TextView gp20CountTv;
		TextView gp40CountTv;
		TextView hq40CountTv;
		/** 已报价单量 */
		TextView alreadyOfferTv;
		/** 货物类型 ：整柜 集装箱 */

		ImageView goodsTypeIv;
		/**
		 * 状态图标：报价入口、报价已过期、已中标、未中标
		 */
		ImageView statusIv;
	}

	/**
	 * Every row, and every click listener created in getView, reads this same status field.
	 */
	public EntrustAdapter(Context context, List<Entrust> entrusts,boolean flag,int status) {
		this.context = context;
		this.entrusts = entrusts;
		this.flag=flag;
		this.status=status;

	}

	@Override
	public int getCount() {
		return entrusts == null ? 0 : entrusts.size();
	}

	@Override
	public Object getItem(int position) {
		return entrusts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A non-null convertView is a recycled row that already carries the ViewHolder set as its
		// tag in the else branch, so the text and images below overwrite what the previous item
		// left there.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_entrust, null);
			holder = new ViewHolder();
			holder.entrustDepartureTv = (TextView) convertView
					.findViewById(R.id.entrustDepartureTv);
			holder.entrustSendDateTv = (TextView) convertView
					.findViewById(R.id.entrustSendDateTv);
			holder.entrustvalidDateTv = (TextView) convertView
					.findViewById(R.id.entrustvalidDateTv);
			holder.entrustGoodsType = (TextView) convertView
					.findViewById(R.id.entrustGoodsType);
			holder.gp20CountTv = (TextView) convertView
					.findViewById(R.id.gp20CountTv);
			holder.gp40CountTv = (TextView) convertView
					.findViewById(R.id.gp40CountTv);
			holder.hq40CountTv = (TextView) convertView
					.findViewById(R.id.hq40CountTv);
			holder.alreadyOfferTv = (TextView) convertView
					.findViewById(R.id.alreadyOfferTv);
			holder.goodsTypeIv = (ImageView) convertView
					.findViewById(R.id.goodsTypeIv);
			holder.statusIv = (ImageView) convertView
					.findViewById(R.id.statusIv);

			convertView.setTag(holder);
		}
		final Entrust entrust = (Entrust) getItem(position);
		// validTime stays 0 when lastHour is null or the text "null", which shows the row as
		// closed. For example, "36" gives 36 and shows 剩余有效期: 36H, while "0" or "-2" also read as
		// closed. Text that is not an integer makes Integer.parseInt throw NumberFormatException
		// out of getView.
		int validTime = 0;
		if (entrust.getLastHour() != null&&!"null".equals(entrust.getLastHour())) {
			validTime = Integer.parseInt(entrust.getLastHour());
		}
		// The two ports are joined with an em dash, so start A and end B show as A—B.
		holder.entrustDepartureTv.setText(entrust.getStartPort() + "—"
				+ entrust.getEndPort());
		holder.entrustSendDateTv.setText("走货日期:" + entrust.getDate());
		holder.entrustGoodsType.setText(entrust.getCargoType());
		holder.gp20CountTv.setText(entrust.getGp20Count());
		holder.gp40CountTv.setText(entrust.getGp40Count());
		holder.hq40CountTv.setText(entrust.getHq40Count());
		// Company-page mode: status 0 hides the icon and makes it unclickable, and any other
		// status shows the quote icon, which opens the quote list.
		if (flag) {
			/** 公司主页 */
			if (status == 0) {

				holder.statusIv.setVisibility(View.GONE);
				holder.statusIv.setClickable(false);
			} else {
				holder.statusIv.setVisibility(View.VISIBLE);
				holder.statusIv.setImageResource(R.drawable.iv_quote);
				holder.statusIv.setClickable(true);
				holder.statusIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								QuoteListActivity.class);
						intent.putExtra("code", entrust.getShipmentId());
						// Only status 2 adds the done extra; the status field is read when the
						// icon is tapped.
						if (status == 2) {
							intent.putExtra("done", "done");
						}
						intent.putExtra("20gp", entrust.getGp20Count());
						intent.putExtra("40gp", entrust.getGp40Count());
						intent.putExtra("40hq", entrust.getHq40Count());
						context.startActivity(intent);
					}
				});
			}
			if (validTime > 0) {
				holder.entrustvalidDateTv.setText("剩余有效期: " + entrust.getLastHour() + "H");
				holder.entrustvalidDateTv.setTextColor(context.getResources().getColor(R.color.cargo_red));
			} else {
				holder.entrustvalidDateTv.setText("报价已截止");
				holder.entrustvalidDateTv.setTextColor(context.getResources().getColor(R.color.wx_textview_grey_more));
			}

		} else {
			/** 员工 */
			if (status == 0) {

				// Employee mode, status 0: an open shipment gets the quote action, and a closed
				// one only shows a toast.
				if (validTime > 0) {
					holder.entrustvalidDateTv.setText("剩余有效期: " + entrust.getLastHour() + "H");
					holder.entrustvalidDateTv.setTextColor(context.getResources().getColor(R.color.cargo_red));
					holder.statusIv.setImageResource(R.drawable.iv_quote_do);
					holder.statusIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A tap goes to quoting only when the shared shippingAgentId is
							// non-null and non-empty; otherwise it opens EmployeeEnterActivity
							// with no shipment extras.
							if (RongApp.shippingAgentId != null && !"".equals(RongApp.shippingAgentId)) {
								Intent quoteIntent = new Intent(context,
										FillMyCompanyInfoActivity.class);
								// The count keys here are gp20/gp40/hq40, not the 20gp/40gp/40hq
								// used for the other two screens, and each key has to match what
								// its target activity reads.
								quoteIntent.putExtra("code", entrust.getShipmentId());
								quoteIntent.putExtra("gp20", entrust.getGp20Count());
								quoteIntent.putExtra("gp40", entrust.getGp40Count());
								quoteIntent.putExtra("hq40", entrust.getHq40Count());
								quoteIntent.putExtra("count", entrust.getCount());
								quoteIntent.putExtra("grossWeight", entrust.getGrossWeight());
								quoteIntent.putExtra("volume", entrust.getVolume());
								context.startActivity(quoteIntent);
							} else {
								/** 没有校验或者不是货代 */
								Intent intent = new Intent(context,
										EmployeeEnterActivity.class);
								context.startActivity(intent);
							}
						}
					});

				} else {
					holder.entrustvalidDateTv.setText("报价已截止");
					holder.entrustvalidDateTv.setTextColor(context.getResources().getColor(R.color.wx_textview_grey_more));
					holder.statusIv
							.setImageResource(R.drawable.iv_quote_overdue);
					holder.statusIv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ToastUtils.toast("很遗憾,该单报价已过期");
								}
							});
				}
			} else if (status == 1) {

				// Employee mode, status 1: opens the employee's own quote by grabQuotedId and adds
				// a fixed grab extra.
				holder.statusIv.setImageResource(R.drawable.iv_quote);
				holder.statusIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent seeQuoteIntent = new Intent(context,
								SeeQuoteActivity.class);
						seeQuoteIntent.putExtra("grabQuotedId",
								entrust.getGrabQuotedId());
						seeQuoteIntent
								.putExtra("20gp", entrust.getGp20Count());
						seeQuoteIntent
								.putExtra("40gp", entrust.getGp40Count());
						seeQuoteIntent
								.putExtra("40hq", entrust.getHq40Count());
						seeQuoteIntent.putExtra("grab", "grab");
						context.startActivity(seeQuoteIntent);
					}
				});
			} else {

				// Any other employee status shows one of two result icons: the chosen icon only
				// when the grab status equals CHOOSED, and the other icon for null or any other
				// value.
				if ("CHOOSED".equals(entrust.getGrabQuotedStatus())) {

					holder.statusIv
							.setImageResource(R.drawable.iv_yizhongbiao_00);
				} else {

					holder.statusIv
							.setImageResource(R.drawable.iv_weizhongbiao_00);
				}
			}
		}

		holder.alreadyOfferTv.setText("已报价货代数量:"
				+ entrust.getGrabQuotedCount());
		// Every row gets the same goods-type drawable.
		holder.goodsTypeIv.setImageResource(R.drawable.iv_goods_type01);
		// Runs for every row in both modes after the branch above, so the validity text and colour
		// shown always come from this block.
		if (validTime > 0) {
			holder.entrustvalidDateTv.setText("剩余有效期: " + entrust.getLastHour() + "H");
			holder.entrustvalidDateTv.setTextColor(context.getResources().getColor(R.color.cargo_red));
		} else {
			holder.entrustvalidDateTv.setText("报价已截止");
			holder.entrustvalidDateTv.setTextColor(context.getResources().getColor(R.color.wx_textview_grey_more));
		}

		return convertView;
	}

}
