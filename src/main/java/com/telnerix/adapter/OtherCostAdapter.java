/*
 * Shows extra cost items in one of two modes chosen by the constructor. Without a summary layout
 * the rows are read-only, and a cost charged per container lists its 20GP, 40GP and 40HQ prices.
 * With a summary layout, each row shows its display price and a delete icon. Deleting removes the
 * item, refreshes the list and rebuilds the per-currency totals through change, then calls
 * GetListHeight.setListViewHeightBasedOnChildren on the ListView.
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
import com.telnerix.entities.OtherCost;
import com.telnerix.utils.GetListHeight;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他费用适配器
 */
public class OtherCostAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount then reports zero rows, and change shows a single "0" line.
     */
    private List<OtherCost> costs;
    /**
     * Holds the currency totals; null selects the read-only mode in getView.
     */
    private LinearLayout otherCostLL;
    /**
     * The ListView passed to GetListHeight after a deletion.
     */
    private ListView listView;

    public OtherCostAdapter(Context context, List<OtherCost> costs, ListView listView, LinearLayout otherCostLL) {
        this.context = context;
        this.costs = costs;
        this.listView = listView;
        this.otherCostLL = otherCostLL;
    }

    /**
     * Read-only constructor: with no summary layout, getView hides the delete icons and never
     * wires them.
     */
    public OtherCostAdapter(Context context, List<OtherCost> costs, ListView listView) {
        this.context = context;
        this.costs = costs;
        this.listView = listView;
        this.otherCostLL = null;
    }

    @Override
    public int getCount() {
        return costs == null ? 0 : costs.size();
    }

    @Override
    public Object getItem(int position) {
        return costs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_other_cost, null);
            holder = new ViewHolder();
            holder.costNameTv = (TextView) convertView.findViewById(R.id.costNameTv);
            holder.costUnitTv = (TextView) convertView.findViewById(R.id.costUnitTv);
            holder.currencyTv = (TextView) convertView.findViewById(R.id.currencyTv);
            holder.unitPriceTv = (TextView) convertView.findViewById(R.id.unitPriceTv);
            holder.deleteIv = (ImageView) convertView.findViewById(R.id.deleteIv);
            convertView.setTag(holder);
        }
        // pos copies position for the delete listener. A recycled row gets a fresh listener on
        // each bind, so it removes the item it currently shows.
        final OtherCost cost = (OtherCost) getItem(position);
        final int pos = position;
        holder.costUnitTv.setText(cost.getComputeMethod());
        holder.currencyTv.setText(cost.getCurrency());
        holder.costNameTv.setText(cost.getExpenseItemTypeName());

        if (otherCostLL == null) {
            holder.deleteIv.setVisibility(View.GONE);
            // The computation method text must match exactly. Each price is appended only when
            // non-empty and non-null, with three spaces after the first two. For example 20GP
            // "100", 40GP "200" and an empty 40HQ give "20GP/100   40GP/200   ".
            if ("按箱".equals(cost.getComputeMethod())) {
            	StringBuffer price = new StringBuffer("");
            	if(!"".equals(cost.getGp20Price())&&cost.getGp20Price() != null){
            		price.append("20GP/");
            		price.append(cost.getGp20Price());
            		price.append("   ");
            	}
            	
            	if(!"".equals(cost.getGp40Price())&&cost.getGp40Price() != null){
            		price.append("40GP/");
            		price.append(cost.getGp40Price());
            		price.append("   ");
            	}
            	
            	if(!"".equals(cost.getHq40Price())&&cost.getHq40Price() != null){
            		price.append("40HQ/");
            		price.append(cost.getHq40Price());
            	}
            	
                holder.unitPriceTv.setText(price.toString());
            } else {
                // Other computation methods show the single price as it is.
                holder.unitPriceTv.setText(cost.getPrice());
            }

        } else {
            // In edit mode the delete icon's visibility is not set here, so it keeps whatever the
            // layout declares.
            holder.unitPriceTv.setText(cost.getPriceShow());
            holder.deleteIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by the captured index, then notifies the list so it redraws before
                    // the totals and height are recomputed.
                    costs.remove(pos);
                    OtherCostAdapter.this.notifyDataSetChanged();
                    change(otherCostLL);
                    GetListHeight.setListViewHeightBasedOnChildren(listView);
                }
            });
        }

        return convertView;
    }

    /**
     * Clears the given layout and rebuilds it with one red 13sp line per currency. The layout must
     * be non-null, since its views are removed first.
     */
    public void change(LinearLayout otherCostLL) {
        otherCostLL.removeAllViews();
        if (costs != null && costs.size() > 0) {
            Map<String, Float> mapData = new HashMap<String, Float>();
            // Sums getTotalMoney per currency. Costs of 100 and 50 in USD and 30 in EUR become
            // 150.0 for USD and 30.0 for EUR. The remove before each put does not change the
            // result.
            for (int i = 0; i < costs.size(); i++) {
                String strKey = costs.get(i).getCurrency();
                if (mapData.containsKey(strKey)) {
                    Float temp = mapData.get(strKey);
                    mapData.remove(strKey);
                    mapData.put(strKey, temp + costs.get(i).getTotalMoney());
                } else {
                    mapData.put(strKey, costs.get(i).getTotalMoney());
                }
            }
            // HashMap iteration order is unspecified, so the currencies may appear in any order.
            // Each line is the total followed by the currency code, for example "150.0USD".
            for (String key : mapData.keySet()) {
                TextView child = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                child.setLayoutParams(params);
                child.setTextColor(context.getResources().getColor(R.color.cargo_red));
                child.setTextSize(13);
                child.setText(String.valueOf(mapData.get(key)) + key);
                otherCostLL.addView(child);
            }
        } else {
            // With no costs, a single line "0" is shown instead of an empty layout.
            TextView child = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(params);
            child.setTextColor(context.getResources().getColor(R.color.cargo_red));
            child.setTextSize(13);
            child.setText("0");
            otherCostLL.addView(child);
        }

    }

    class ViewHolder {
        TextView costNameTv;
        TextView currencyTv;
        TextView costUnitTv;
        TextView unitPriceTv;
        ImageView deleteIv;
    }
}
