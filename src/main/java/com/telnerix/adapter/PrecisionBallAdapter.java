/*
 * Binds each Preferential entry to one row of item_precision_ball, filling a circular progress bar
 * and ten text views. getView reuses rows through a ViewHolder stored as the view tag. It then
 * formats three container prices from one shared string resource by substituting placeholder
 * tokens. Finally it sets capacity, booking, carrier, sailing date, cutoff, route and voyage text.
 * Every text field has a branch for null or empty values, so a recycled row has all of its text
 * overwritten on each bind.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Preferential;
import com.telnerix.widget.RoundProgressBar;

import java.util.List;

/**
 * 
 * @Description:精准订舱配载
 */
public class PrecisionBallAdapter extends BaseAdapter  {
	
	private Context context;
	private List<Preferential> precisionlist;
	
	public PrecisionBallAdapter(Context context,List<Preferential> precisionlist){
		this.context = context;
		this.precisionlist = precisionlist;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing, so the adapter can be built before
		// data arrives.
		return precisionlist == null ? 0 : precisionlist.size();
	}

	@Override
	public Object getItem(int position) {
		return precisionlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Reuse path: a recycled row carries the ViewHolder set on first inflation as its tag,
		// which skips the findViewById lookups.
		ViewHolder holder = null;
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			// Inflated with a null parent, so the item root's layout params are not resolved
			// against the list.
			convertView  = LayoutInflater.from(context).inflate(R.layout.item_precision_ball, null);
			holder = new ViewHolder();
			holder.my_progress= (RoundProgressBar) convertView.findViewById(R.id.my_progress);
			holder.tv_pre_zcw = (TextView) convertView.findViewById(R.id.tv_pre_zcw);
			holder.tv_pre_ydcw = (TextView) convertView.findViewById(R.id.tv_pre_ydcw);
			holder.tv_pre_cgs = (TextView) convertView.findViewById(R.id.tv_pre_cgs);
			holder.tv_pre_yjkhr = (TextView) convertView.findViewById(R.id.tv_pre_yjkhr);
			holder.tv_pre_yj = (TextView) convertView.findViewById(R.id.tv_pre_yj);
			holder.tv_pre_hx = (TextView) convertView.findViewById(R.id.tv_pre_hx);
			holder.tv_pre_hc = (TextView) convertView.findViewById(R.id.tv_pre_hc);
			holder.tv_pre_gp20PriceTv = (TextView) convertView.findViewById(R.id.tv_pre_gp20PriceTv);
			holder.tv_pre_gp40PriceTv = (TextView) convertView.findViewById(R.id.tv_pre_gp40PriceTv);
			holder.tv_pre_hq40PriceTv = (TextView) convertView.findViewById(R.id.tv_pre_hq40PriceTv);
			convertView.setTag(holder);
		}
		
		Preferential pref = (Preferential) getItem(position);
		
		// All three prices start from the same freight_20gp template. Each branch below renames
		// its "20GP" token to the right container label and fills the "gp20PriceTv" and
		// "moneyKind1Tv" placeholders. String.replace swaps every occurrence.
		String pref_gp20price = context.getResources().getString(R.string.freight_20gp);
		String pref_gp40price = context.getResources().getString(R.string.freight_20gp);
		String pref_hq40price = context.getResources().getString(R.string.freight_20gp);
		
		String gp20="20GP:";
		String gp40="40GP:";
		String hq40="40HQ:";
		
		if(pref.getGp20Price()!=null&&!"".equals(pref.getGp20Price())){
			// Example: a price of "1200" with currency "USD" turns the template's "20GP",
			// "gp20PriceTv" and "moneyKind1Tv" into "20GP:", "1200" and "USD". The result is
			// parsed as HTML, so markup in the resource is rendered.
			pref_gp20price = pref_gp20price.replace("20GP", gp20);
			pref_gp20price = pref_gp20price.replace("gp20PriceTv", pref.getGp20Price());
			pref_gp20price = pref_gp20price.replace("moneyKind1Tv", pref.getCurrency());
			holder.tv_pre_gp20PriceTv.setText(Html.fromHtml(pref_gp20price));
		}else{
			
			// With no price the placeholders are blanked and only the label is left, so the row
			// still shows which container size has no price.
			pref_gp20price = pref_gp20price.replace("20GP", gp20)
								.replace("gp20PriceTv", "")
								.replace("moneyKind1Tv", "");
			holder.tv_pre_gp20PriceTv.setText(Html.fromHtml(pref_gp20price));
		}
		if(pref.getGp40Price()!=null&&!"".equals(pref.getGp40Price())){
			// The 40GP row reuses the 20GP template, so it also searches for the "20GP" and
			// "gp20PriceTv" tokens.
			pref_gp40price = pref_gp40price.replace("20GP", gp40);
			pref_gp40price = pref_gp40price.replace("gp20PriceTv", pref.getGp40Price());
			pref_gp40price = pref_gp40price.replace("moneyKind1Tv", pref.getCurrency());
			holder.tv_pre_gp40PriceTv.setText(Html.fromHtml(pref_gp40price));

		}else{
			pref_gp40price = pref_gp40price.replace("20GP", gp40)
								.replace("gp20PriceTv", "")
								.replace("moneyKind1Tv", "");
			holder.tv_pre_gp40PriceTv.setText(Html.fromHtml(pref_gp40price));
		}
		if(pref.getHq40Price()!=null&&!"".equals(pref.getHq40Price())){
			pref_hq40price = pref_hq40price.replace("20GP", hq40);
			pref_hq40price = pref_hq40price.replace("gp20PriceTv", pref.getHq40Price());
			pref_hq40price = pref_hq40price.replace("moneyKind1Tv", pref.getCurrency());
			holder.tv_pre_hq40PriceTv.setText(Html.fromHtml(pref_hq40price));
		}else{
			pref_hq40price = pref_hq40price.replace("20GP", hq40)
								.replace("gp20PriceTv", "")
								.replace("moneyKind1Tv", "");
			holder.tv_pre_hq40PriceTv.setText(Html.fromHtml(pref_hq40price));
		}
		
		
		// Teu must be a decimal integer string here, because Integer.parseInt throws
		// NumberFormatException otherwise. An empty total capacity is shown as unlimited text.
		if(pref.getTeu()!=null&&!"".equals(pref.getTeu())){
			holder.my_progress.setMax(Integer.parseInt(pref.getTeu()));
			holder.tv_pre_zcw.setText("总舱位:"+pref.getTeu());
		}else{
			holder.tv_pre_zcw.setText("总舱位:无限制");
		}
		if(pref.getBookingTeu()!= null && !"".equals(pref.getBookingTeu())){
			holder.tv_pre_ydcw.setText("已订:"+pref.getBookingTeu());
			// The booked count drives the bar only when a total exists to act as its maximum; for
			// example, teu "100" and bookingTeu "40" fill 40 of 100. Without a total the bar is
			// held at 0.
			if(pref.getTeu()!=null&&!"".equals(pref.getTeu())){
				holder.my_progress.setProgress(Integer.parseInt(pref.getBookingTeu()));
			}else{
				holder.my_progress.setProgress(0);
			}
		}else{
			holder.tv_pre_ydcw.setText("已订:0");
			holder.my_progress.setProgress(0);
		}
		if(pref.getCarrierCode() != null && !"".equals(pref.getCarrierCode())){
			holder.tv_pre_cgs.setText(pref.getCarrierCode());
		}else{
			holder.tv_pre_cgs.setText("");
		}
		if(pref.getEtd() != null && !"".equals(pref.getEtd())){
			holder.tv_pre_yjkhr.setText("预计开行日:"+pref.getEtd());
		}else{
			holder.tv_pre_yjkhr.setText("预计开行日: ");
		}
		if(pref.getCutoffAndEtd() != null && !"".equals(pref.getCutoffAndEtd())){
			holder.tv_pre_yj.setText(pref.getCutoffAndEtd());
		}else{
			holder.tv_pre_yj.setText("");
		}
		if(pref.getVoyageLine() != null && !"".equals(pref.getVoyageLine())){
			holder.tv_pre_hx.setText(pref.getVoyageLine());
		}else{
			holder.tv_pre_hx.setText("");
		}
		if(pref.getDays() != null && !"".equals(pref.getDays())){
			holder.tv_pre_hc.setText("航程："+pref.getDays()+"D");
		}else{
			holder.tv_pre_hc.setText("航程：");
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so each bind only sets values; it is attached to the row
	 * through setTag.
	 */
	class ViewHolder{
		TextView tv_pre_zcw;//总舱位
		TextView tv_pre_ydcw;//已定舱位
		TextView tv_pre_cgs;//船公司
		TextView tv_pre_yjkhr;//预计开航日
		TextView tv_pre_yj;//截关
		TextView tv_pre_hx;//航线
		TextView tv_pre_hc;//航程
		TextView tv_pre_gp20PriceTv;//20GP价格
		TextView tv_pre_gp40PriceTv;//40GP价格
		TextView tv_pre_hq40PriceTv;//40HQ价格
		RoundProgressBar my_progress;//圆形进度条
	}

}
