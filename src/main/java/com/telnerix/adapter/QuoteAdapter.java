/*
 * Shows each Quote as a row from listitem_quote with company, email, three container prices with
 * their currency, and a tappable phone icon. Prices come from one quote string resource; its
 * "20GP运费单价" label and "price" placeholder are replaced for each container type. The constructor
 * flag decides whether the status icon is shown. When it is shown, it reflects whether the quote's
 * status is "CHOOSED".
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
import com.telnerix.entities.Quote;
import com.telnerix.utils.PhoneUtil;

import java.util.List;

public class QuoteAdapter extends BaseAdapter {

	Context context;
	List<Quote> listquote;
	/**
	 * When false, the status image is made invisible in every row.
	 */
	private boolean flag;

	public QuoteAdapter(Context context, List<Quote> listquote, boolean flag) {
		this.context = context;
		this.listquote = listquote;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		// listquote must be non-null, since size() is called on it directly.
		return listquote.size();
	}

	@Override
	public Object getItem(int position) {
		return listquote.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Recycled rows carry their ViewHolder as the tag, set when the row was first inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_quote, null);
			holder.quote_freight_companyTv = (TextView) convertView
					.findViewById(R.id.quote_freight_companyTv);
			holder.quote_emailTv = (TextView) convertView
					.findViewById(R.id.quote_emailTv);
			holder.price_20gp = (TextView) convertView.findViewById(R.id.price_20gp);
			holder.price_40gp = (TextView) convertView.findViewById(R.id.price_40gp);
			holder.price_40hq = (TextView) convertView.findViewById(R.id.price_40hq);
			
			holder.price_20gp_currency = (TextView) convertView.findViewById(R.id.price_20gp_currency);
			holder.price_40gp_currency = (TextView) convertView.findViewById(R.id.price_40gp_currency);
			holder.price_40hq_currency = (TextView) convertView.findViewById(R.id.price_40hq_currency);
		
			holder.quote_detailsIv = (ImageView) convertView
					.findViewById(R.id.quote_detailsIv);
			holder.quote_phoneTv = (ImageView) convertView
					.findViewById(R.id.quote_phoneTv);
			convertView.setTag(holder);

		}
		
		final Quote quote = listquote.get(position);
		holder.quote_freight_companyTv.setText(quote.getGrabCompanyName());
		holder.quote_emailTv.setText(quote.getGrabEmail());
	
		// Three copies of the same template; the 40GP and 40HQ branches rename its 20GP label
		// instead of using separate resources.
		String quote_20gpprice = context.getResources().getString(R.string.quote);
		String quote_40gpprice = context.getResources().getString(R.string.quote);
		String quote_40hqprice = context.getResources().getString(R.string.quote);
		
		if(quote.getGp20Price()!=null&&!"".equals(quote.getGp20Price())){
			// Example: gp20Price "800" turns the label into "20GP运费单价：" and "price" into "800".
			// The currency goes into its own TextView, not into the template.
			quote_20gpprice = quote_20gpprice.replace("20GP运费单价", "20GP运费单价：");
			quote_20gpprice = quote_20gpprice.replace("price", quote.getGp20Price());
			
			holder.price_20gp_currency.setText(quote.getCurrency());
			
			holder.price_20gp.setText(Html.fromHtml(quote_20gpprice));
		}else{
			
		    // With no price the label gets an empty value and the currency is cleared, so recycled
		    // rows drop the previous quote's values.
		    quote_20gpprice = quote_20gpprice.replace("20GP运费单价", "20GP运费单价：").replace("price", "");
				
			holder.price_20gp_currency.setText("");
			
			holder.price_20gp.setText(Html.fromHtml(quote_20gpprice));
		}
		if(quote.getGp40Price()!=null&&!"".equals(quote.getGp40Price())){
			quote_40gpprice = quote_40gpprice.replace("20GP运费单价", "40GP运费单价：");
			quote_40gpprice = quote_40gpprice.replace("price", quote.getGp40Price());
		
			holder.price_40gp_currency.setText(quote.getCurrency());
		
			holder.price_40gp.setText(Html.fromHtml(quote_40gpprice));
			
		}else{
			
			quote_40gpprice = quote_40gpprice.replace("20GP运费单价", "40GP运费单价：")
					.replace("price", "");
			holder.price_40gp_currency.setText("");
			
			
			holder.price_40gp.setText(Html.fromHtml(quote_40gpprice));
		}
		if(quote.getHq40Price()!=null&&!"".equals(quote.getHq40Price())){
			quote_40hqprice = quote_40hqprice.replace("20GP运费单价", "40HQ运费单价：");
			quote_40hqprice = quote_40hqprice.replace("price", quote.getHq40Price());
			
			holder.price_40hq_currency.setText(quote.getCurrency());
			
			holder.price_40hq.setText(Html.fromHtml(quote_40hqprice));
		}else{
			quote_40hqprice = quote_40hqprice.replace("20GP运费单价", "40HQ运费单价：")
					.replace("price", "");
			
			holder.price_40hq_currency.setText("");
			
			holder.price_40hq.setText(Html.fromHtml(quote_40hqprice));
		}
         // INVISIBLE keeps the icon's space in the layout, so rows line up the same whether or not
         // status is shown.
         if(!flag){
        	 holder.quote_detailsIv.setVisibility(View.INVISIBLE);
         }else{
        	
	        // Only the exact string "CHOOSED" selects the chosen image; null or any other status
	        // gets the other image.
	        if ("CHOOSED".equals(quote.getStatus())) {
	        	holder.quote_detailsIv.setImageResource(R.drawable.iv_yizhongbiao_01);
	        } else {
	        	holder.quote_detailsIv.setImageResource(R.drawable.iv_weizhongbiao_01);
	        }
         }
		
		// A new listener is attached on every bind and captures this row's final quote, so a
		// recycled row dials the number of the item it now shows, passed to PhoneUtil.Dial with
		// the context.
		holder.quote_phoneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtil.Dial(context, quote.getGrabPhone());
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView quote_freight_companyTv;// 货代公司
		TextView quote_emailTv;
		
		TextView price_20gp;
		TextView price_40gp;
		TextView price_40hq;
		
		TextView price_20gp_currency;
		TextView price_40gp_currency;
		TextView price_40hq_currency;
		
		
		ImageView quote_detailsIv;// 详情
		ImageView quote_phoneTv;// 联系方式
	}

}
