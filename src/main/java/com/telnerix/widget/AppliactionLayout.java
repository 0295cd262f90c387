/*
 * Builds a fixed grid of six tiles in rows of three, each a round accent-coloured icon above a
 * title, and reports taps with the tile's position. The titles of the last two tiles depend on
 * whether RongApp.role equals SHIPPINGAGENT. The role is read once, when the layout is
 * constructed.
 */
package com.telnerix.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.UnitUtils;

/**
 * 应用页的方块: 三列网格, 每块一个图标加标题.
 * 顺序与 ApplicationFragment 的 position 对应: 0 在线客服, 1 运费询价, 2 船期查询, 3 订单查询,
 * 4 我要发货(货主) / 抢订单(货代), 5 找货代(货主) / 找货主(货代).
 */
public class AppliactionLayout extends LinearLayout {

	private static final int COLUMNS = 3;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position, long id, String tip);
	}

	public AppliactionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		boolean agent = "SHIPPINGAGENT".equals(RongApp.role);
		int[] titles = { R.string.added_widget_app_service, R.string.added_widget_app_rate,
				R.string.added_widget_app_shipment, R.string.added_widget_app_order,
				agent ? R.string.added_widget_app_grab : R.string.added_widget_app_deliver,
				agent ? R.string.added_widget_app_find_owner : R.string.added_widget_app_find_agent };
		LinearLayout row = null;
		// A new row starts whenever i is a multiple of COLUMNS, so tiles 0 to 2 fill the first row
		// and 3 to 5 the second. row is set before first use because i starts at 0.
		for (int i = 0; i < titles.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Zero width with weight 1 gives each tile an equal third of its row.
			row.addView(createTile(context, i, getResources().getString(titles[i])),
					new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private View createTile(Context context, final int position, final String tip) {
		GradientDrawable icon = new GradientDrawable();
		icon.setShape(GradientDrawable.OVAL);
		icon.setColor(getResources().getColor(R.color.added_widget_accent));
		// The oval needs an explicit size, because setCompoundDrawablesWithIntrinsicBounds sizes
		// it from its intrinsic size, which a GradientDrawable only has when one is set.
		icon.setSize(UnitUtils.dip2px(context, 32), UnitUtils.dip2px(context, 32));

		TextView tile = new TextView(context);
		tile.setText(tip);
		tile.setTextColor(getResources().getColor(R.color.added_widget_text));
		tile.setGravity(Gravity.CENTER);
		tile.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		tile.setCompoundDrawablePadding(UnitUtils.dip2px(context, 4));
		tile.setPadding(0, UnitUtils.dip2px(context, 6), 0, UnitUtils.dip2px(context, 6));
		tile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The position is passed both as position and as id, together with the tile's
					// title.
					onItemClickListener.onItemClick(v, position, position, tip);
				}
			}
		});
		return tile;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
