/*
 * Binds a list of FreightRate records to list rows, one inflated row per rate, reused through a
 * ViewHolder kept in the row's tag. getCount, getItem and getView all read the same rates list
 * given to the constructor. The list is held by reference, so changes to it show after the host
 * calls notifyDataSetChanged. Each row fills three container price lines from an HTML string
 * resource and several labelled text fields. Where a value is null or empty, the field falls back
 * to its bare label.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.FreightRate;

import java.util.List;

/**
 * 运价适配器
 *
 */
public class FreightRateAdapter  extends BaseAdapter {
	 
	private Context context;
	/**
	 * A null list is allowed: getCount then reports zero rows, so the list view asks for no items
	 * or views.
	 */
	private List<FreightRate> rates;
	
	public FreightRateAdapter(Context context,List<FreightRate> rates){
		this.context = context;
		this.rates = rates;
	}

	@Override
	public int getCount() {
		return rates==null?0:rates.size();
	}

	@Override
	public Object getItem(int position) {
		return rates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift when rows are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		 // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		 // run only when a row is freshly inflated. Every field below is set on both branches of
		 // its check, so a reused row never keeps the previous rate's text or icon.
		 if(convertView!=null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			// With a null parent, the root layout params from the row XML are not resolved against
			// the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_freight_rate, null);
			holder = new ViewHolder();
			holder.carrierCodeTv = (TextView)convertView.findViewById(R.id.carrierCodeTv);
			holder.cutoffAndEtdTv = (TextView)convertView.findViewById(R.id.cutoffAndEtdTv);
			holder.voyageLineTv = (TextView)convertView.findViewById(R.id.voyageLineTv);
			holder.daysTv = (TextView)convertView.findViewById(R.id.daysTv);
			holder.endDateTv = (TextView)convertView.findViewById(R.id.endDateTv);
			holder.gp20PriceTv = (TextView)convertView.findViewById(R.id.gp20PriceTv);
			holder.gp40PriceTv = (TextView)convertView.findViewById(R.id.gp40PriceTv);
			holder.hq40PriceTv = (TextView)convertView.findViewById(R.id.hq40PriceTv);
			holder.transitIv = (ImageView)convertView.findViewById(R.id.transitIv);
			convertView.setTag(holder);
		}
		// These labels replace the 20GP placeholder in the template, so the trailing colon comes
		// from here rather than from the resource.
		String gp20 = "20GP:";
		String gp40 = "40GP:";
		String hq40 = "40HQ:";
		FreightRate rate = (FreightRate)getItem(position);
		
		holder.carrierCodeTv.setText(rate.getCarrierCode());
		// All three price lines start from the same resource string and differ only in the label,
		// price and currency substituted below.
		String freight1 = context.getResources().getString(R.string.freight_20gp);
		String freight2 = context.getResources().getString(R.string.freight_20gp);
		String freight3 = context.getResources().getString(R.string.freight_20gp);
		
		// These are the tokens searched for in the template: the container label, the price and
		// the currency. String.replace swaps every occurrence, so each token should appear in the
		// template only where its value belongs.
		String replacer = "20GP";
		String replacer2 = "gp20PriceTv";
		String replacer3 = "moneyKind1Tv";
		// Example: a price of 1200 and currency USD turn a template reading 20GP gp20PriceTv
		// moneyKind1Tv into 20GP: 1200 USD, which Html.fromHtml then renders along with any
		// markup. Without a price, both the price and currency tokens are blanked, so only the
		// label remains.
		if(rate.getGp20Price()!=null&&!"".equals(rate.getGp20Price())){
			
			freight1 = freight1.replace(replacer, gp20);
			freight1 = freight1.replace(replacer2, rate.getGp20Price());
			freight1 = freight1.replace(replacer3,rate.getCurrency());
			holder.gp20PriceTv.setText(Html.fromHtml(freight1));
			
		}else{
			freight1 = freight1.replace(replacer, gp20).replace(replacer2, "").replace(replacer3, "");
			holder.gp20PriceTv.setText(Html.fromHtml(freight1));
		}
		// This is the same substitution for the 40GP line, using the 40GP price.
		if(rate.getGp40Price()!=null&&!"".equals(rate.getGp40Price())){
			
			freight2 = freight2.replace(replacer, gp40);
			freight2 = freight2.replace(replacer2, rate.getGp40Price());
			freight2 = freight2.replace(replacer3,rate.getCurrency());
			holder.gp40PriceTv.setText(Html.fromHtml(freight2));
			
		}else{
			freight2 = freight2.replace(replacer, gp40).replace(replacer2, "").replace(replacer3, "");
			holder.gp40PriceTv.setText(Html.fromHtml(freight2));
		}
		// This is the same substitution again for the 40HQ line, using the 40HQ price.
		if(rate.getHq40Price()!=null&&!"".equals(rate.getHq40Price())){
			
			freight3 = freight3.replace(replacer, hq40);
			freight3 = freight3.replace(replacer2, rate.getHq40Price());
			freight3 = freight3.replace(replacer3,rate.getCurrency());
			holder.hq40PriceTv.setText(Html.fromHtml(freight3));
			
		}else{
			freight3 = freight3.replace(replacer, hq40).replace(replacer2, "").replace(replacer3, "");
			holder.hq40PriceTv.setText(Html.fromHtml(freight3));
		}
		if(rate.getCutoffAndEtd()!=null&&!"".equals(rate.getCutoffAndEtd())){
			holder.cutoffAndEtdTv.setText("班期:"+rate.getCutoffAndEtd());
		}else{
			holder.cutoffAndEtdTv.setText("班期:");
		}
		if(rate.getVoyageLine()!=null&&!"".equals(rate.getVoyageLine())){
			holder.voyageLineTv.setText("航线:"+rate.getVoyageLine());
		}else{
			holder.voyageLineTv.setText("航线:");
		}
		// The icon only records whether a transit hub port is present: any non-empty port shows
		// the transit image, otherwise the non-stop image.
		if(rate.getTransitHubPort()!=null&&!"".equals(rate.getTransitHubPort())){
			holder.transitIv.setImageResource(R.drawable.iv_transit);
		}else{
			holder.transitIv.setImageResource(R.drawable.iv_nonstop);
		}
		// The day count gets a D suffix, so a value of 25 shows after the label as 25D.
		if(rate.getDays()!=null&&!rate.getDays().equals("")){
			holder.daysTv.setText("航程:"+rate.getDays()+"D");
		}else{
			holder.daysTv.setText("航程:");
		}
		if(rate.getEndDate()!=null&&!rate.getEndDate().equals("")){
			holder.endDateTv.setText("有效期:"+rate.getEndDate());
		}else{
			holder.endDateTv.setText("有效期:");
		}
		
		return convertView;
	}
	
	
	
	/**
	 * Holds the row's child views so each inflated row looks them up only once.
	 */
	class ViewHolder{
		TextView carrierCodeTv;
		TextView cutoffAndEtdTv;
		TextView voyageLineTv;
		TextView daysTv;
		TextView endDateTv;
		TextView gp20PriceTv;
		TextView gp40PriceTv;
		TextView hq40PriceTv;
		ImageView transitIv;
	}

}
