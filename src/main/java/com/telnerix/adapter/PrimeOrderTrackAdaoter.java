/*
 * Renders a list of LogisticsTrack events as a timeline of alternating rows from
 * item_prime_order_track. getView picks one of two halves of the layout by row parity and hides
 * the other. It gives the visible half one of six drawables in turn. It then fills dates,
 * location, event and a descending step number. Dates are cut to their first eleven characters.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.LogisticsTrack;

import java.util.List;

/**
 * 订单跟踪
 */

public class PrimeOrderTrackAdaoter extends BaseAdapter {
	
	private Context context;
	private List<LogisticsTrack> List_lt;
	
	public PrimeOrderTrackAdaoter(Context context,List<LogisticsTrack> List_lt) {
		this.context=context;
		this.List_lt=List_lt;
	}
	

	@Override
	public int getCount() {
		// The list must be non-null, since size() is called on it directly.
		return List_lt.size();
	}

	@Override
	public Object getItem(int position) {
		return List_lt.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Six backgrounds used in rotation by row position. Their order matters because the index is
	 * the position modulo this length.
	 */
	private int [] backgrounds={R.drawable.iv_prime_order_track02,R.drawable.iv_prime_order_track01,R.drawable.iv_prime_order_track07,
			R.drawable.iv_prime_order_track05,R.drawable.iv_prime_order_track08,R.drawable.iv_prime_order_track06};
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// viewHolder is still null when tested, so the else branch runs on every call and a fresh
		// row is inflated and tagged each time. The convertView passed in is not reused.
		ViewHolder viewHolder=null;
		if(viewHolder != null){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			convertView = View.inflate(context,R.layout.item_prime_order_track, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_prime_order_track01=(ImageView)convertView.findViewById(R.id.iv_prime_order_track01);
			viewHolder.iv_prime_order_track02=(ImageView)convertView.findViewById(R.id.iv_prime_order_track02);
			viewHolder.linear_prime01=(LinearLayout)convertView.findViewById(R.id.linear_prime01);
			viewHolder.linear_prime02=(LinearLayout)convertView.findViewById(R.id.linear_prime02);
			viewHolder.LinearLayout1=(LinearLayout)convertView.findViewById(R.id.LinearLayout1);
			viewHolder.LinearLayout2=(LinearLayout)convertView.findViewById(R.id.LinearLayout2);
			viewHolder.tv_prime_yjsj01=(TextView)convertView.findViewById(R.id.tv_prime_yjsj01);
			viewHolder.tv_prime_ddsj01=(TextView)convertView.findViewById(R.id.tv_prime_ddsj01);
			viewHolder.tv_prime_wz01=(TextView)convertView.findViewById(R.id.tv_prime_wz01);
			viewHolder.tv_action01=(TextView)convertView.findViewById(R.id.tv_action01);
			viewHolder.tv_position01=(TextView)convertView.findViewById(R.id.tv_position01);
			viewHolder.tv_prime_yjsj02=(TextView)convertView.findViewById(R.id.tv_prime_yjsj02);
			viewHolder.tv_prime_ddsj02=(TextView)convertView.findViewById(R.id.tv_prime_ddsj02);
			viewHolder.tv_prime_wz02=(TextView)convertView.findViewById(R.id.tv_prime_wz02);
			viewHolder.tv_action02=(TextView)convertView.findViewById(R.id.tv_action02);
			viewHolder.tv_position02=(TextView)convertView.findViewById(R.id.tv_position02);
			convertView.setTag(viewHolder);
		}
		
		LogisticsTrack lt_information = (LogisticsTrack) getItem(position);
		// Example: position 7 gives 7 % 6 = 1, which selects iv_prime_order_track01; position 6
		// wraps back to index 0.
		int backgroundIndex=position%backgrounds.length;
		// Odd positions show the first half and even positions the second, which gives the
		// alternating row styles.
		if(position%2==1){
			viewHolder.linear_prime01.setVisibility(View.VISIBLE);
			viewHolder.linear_prime02.setVisibility(View.GONE);
			viewHolder.LinearLayout1.setBackgroundResource(backgrounds[backgroundIndex]);
			if(!TextUtils.isEmpty(lt_information.getEstimatedDate())){
				// substring(0, 11) needs at least eleven characters, or it throws
				// StringIndexOutOfBoundsException.
				viewHolder.tv_prime_yjsj01.setText("预计时间:"+lt_information.getEstimatedDate().substring(0, 11));
			}else{
				// With no estimated date the line is hidden rather than shown blank.
				viewHolder.tv_prime_yjsj01.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(lt_information.getActualDate())){
				viewHolder.tv_prime_ddsj01.setText("实际时间:"+lt_information.getActualDate().substring(0, 11));
			}else{
				viewHolder.tv_prime_ddsj01.setVisibility(View.GONE);
			}
			viewHolder.tv_prime_wz01.setText("位置:"+lt_information.getLocation());
			// Numbers the steps from the end: with 5 events, position 0 shows "5" and position 4
			// shows "1".
			viewHolder.tv_position01.setText(String.valueOf(List_lt.size() - position));
			viewHolder.tv_action01.setText(lt_information.getEvent());
		}
		else{
			viewHolder.linear_prime01.setVisibility(View.GONE);
			viewHolder.linear_prime02.setVisibility(View.VISIBLE);
			viewHolder.LinearLayout2.setBackgroundResource(backgrounds[backgroundIndex]);
			if(!TextUtils.isEmpty(lt_information.getEstimatedDate())){
				viewHolder.tv_prime_yjsj02.setText("预计时间:"+lt_information.getEstimatedDate().substring(0, 11));
			}else{
				viewHolder.tv_prime_yjsj02.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(lt_information.getActualDate())){
				viewHolder.tv_prime_ddsj02.setText("实际时间:"+lt_information.getActualDate().substring(0, 11));
			}else{
				viewHolder.tv_prime_ddsj02.setVisibility(View.GONE);
			}
			viewHolder.tv_prime_wz02.setText("位置:"+lt_information.getLocation());
			viewHolder.tv_position02.setText(String.valueOf(List_lt.size() - position));
			viewHolder.tv_action02.setText(lt_information.getEvent());
		}
		
		return convertView;
	}
	
	/**
	 * Holds both halves' views so one bind can switch between them.
	 */
	class ViewHolder{
		private ImageView iv_prime_order_track01,iv_prime_order_track02;
		private LinearLayout linear_prime01,linear_prime02,LinearLayout1,LinearLayout2;
		private TextView tv_prime_wz01,tv_prime_ddsj01,tv_prime_wz02,tv_prime_ddsj02;
		private TextView tv_prime_yjsj01,tv_prime_yjsj02,tv_action01,tv_action02;
		private TextView tv_position01,tv_position02;
	}

}
