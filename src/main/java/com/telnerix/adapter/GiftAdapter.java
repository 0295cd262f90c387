/*
 * Binds gifts for the exchange list; each row shows an image, the name, how many have been
 * exchanged and a price in points rendered from HTML. Rows are inflated once and reused through a
 * ViewHolder in the row's tag. The image is fetched by the image loader only when the gift has a
 * URL.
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
import com.telnerix.entities.Gift;
import com.telnerix.utils.Constants;
import com.telnerix.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 产品(数据)适配器
 *
 */
public class GiftAdapter  extends BaseAdapter {
	
	private Context context;
	private List<Gift> gifts;
	private xUtilsImageLoader imageLoader;  
	
	public GiftAdapter(Context context,List<Gift> gifts){
		this.context = context;
		this.gifts = gifts;
		imageLoader = new xUtilsImageLoader(context);
	}
	
	@Override
	public int getCount() {
		return gifts==null?0:gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The gift is read before the row is prepared, and both branches below bind that same
		// item.
		final Gift gift = (Gift)getItem(position);
		ViewHolder holder = null;
		if(convertView!=null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gift, null);
			holder.image = (ImageView) convertView.findViewById(R.id.giftIv);
			holder.giftName = (TextView) convertView.findViewById(R.id.giftNameTv);
			holder.exchangeCount = (TextView) convertView.findViewById(R.id.exchangeCountTv);
			holder.giftPrice = (TextView) convertView.findViewById(R.id.giftPriceTv);
			convertView.setTag(holder);
		}
		
		String path = gift.getImageUrl();
		// A remote image is cached directly at the cache root, with the launcher icon as
		// placeholder. A gift without a URL gets the local exchange-gift drawable, which also
		// replaces a recycled row's old image.
		if(path!=null&&!"".equals(path)){
			String addloc = Constants.CACHEROOTPATH+"";
			imageLoader.getBitmapUtil(addloc, R.drawable.ic_launcher).display(holder.image, path);
		}else{
			holder.image.setImageResource(R.drawable.iv_exchange_gift);
		}
		holder.giftName.setText(gift.getName());
		// Example: a count of 12 shows as 已兑换：12个.
		holder.exchangeCount.setText("已兑换："+gift.getCount()+"个");
		// Example: 500 points renders as a red 500 followed by a black 积分, because Html.fromHtml
		// turns the font colors into spans.
		String price="<font color='#FF0000'>"+gift.getGolden()+"</font> <font color='#000'>积分</font>";
		holder.giftPrice.setText(Html.fromHtml(price));
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView image;
		TextView giftName;
		TextView exchangeCount;//兑换数量
		TextView giftPrice;
	}

}
