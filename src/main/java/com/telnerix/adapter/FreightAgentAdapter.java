/*
 * Fills listitem_freight_company rows from FreightAgent entries with each company's name, address
 * and a fixed business-type line. It also makes each row's consult icon pass the company's contact
 * number to PhoneUtil.Dial. Each inflated row keeps its child views in a ViewHolder tag, so a
 * recycled row skips the lookups.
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
import com.telnerix.entities.FreightAgent;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 货代公司列表
 */
public class FreightAgentAdapter extends BaseAdapter {

	private Context context;

	private List<FreightAgent> companies;

	private xUtilsImageLoader imageLoader;

	class ViewHolder {
		ImageView freightCompanyIv;
		TextView freightCompanyNameTv;
		TextView managementTypeTv;
		TextView companyLocationTv;
		ImageView quickConsulationIv;
	}

	public FreightAgentAdapter(Context context, List<FreightAgent> companies) {
		this.context = context;
		this.companies = companies;
		imageLoader = new xUtilsImageLoader(context);

	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return companies == null ? 0 : companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row reuses the ViewHolder that was stored as its tag when it was inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_freight_company, null);
			holder = new ViewHolder();
			holder.freightCompanyNameTv = (TextView) convertView
					.findViewById(R.id.freightCompanyNameTv);
			holder.freightCompanyIv = (ImageView) convertView
					.findViewById(R.id.freightCompanyIv);
			holder.managementTypeTv = (TextView) convertView
					.findViewById(R.id.managementTypeTv);
			holder.companyLocationTv = (TextView) convertView
					.findViewById(R.id.companyLocationTv);
			holder.quickConsulationIv = (ImageView) convertView
					.findViewById(R.id.quickConsulationIv);

			convertView.setTag(holder);
		}
		final FreightAgent company = (FreightAgent) getItem(position);
		holder.freightCompanyNameTv.setText(company.getName());
		// The business type is the same fixed text for every agent rather than a field of the
		// entry.
		holder.managementTypeTv.setText("经营类型：海运整箱");
		holder.companyLocationTv.setText(company.getCompanyAddr());
		// A new listener is set on every bind and captures the final company, so a recycled row
		// dials the company now bound to it.
		holder.quickConsulationIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneUtil.Dial(context, company.getContactTel());

			}
		});

		return convertView;
	}

}
