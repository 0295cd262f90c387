/*
 * Adapts FreightOwner entries to the same listitem_freight_company row layout used for freight
 * agents, filling in the name, a company-type line and the address. Tapping the consult icon
 * passes the owner's contact number to PhoneUtil.Dial. Each inflated row keeps its child views in
 * a ViewHolder tag, so a recycled row skips the lookups.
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
import com.telnerix.entities.FreightOwner;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 货主公司列表适配器
 */
public class FreightOwnerAdapter extends BaseAdapter {

	private Context context;

	private List<FreightOwner> owners;

	private xUtilsImageLoader imageLoader;

	class ViewHolder {
		ImageView freightCompanyIv;
		TextView freightCompanyNameTv;
		TextView managementTypeTv;
		TextView companyLocationTv;
		ImageView quickConsulationIv;
	}

	public FreightOwnerAdapter(Context context, List<FreightOwner> owners) {
		this.context = context;
		this.owners = owners;
		imageLoader = new xUtilsImageLoader(context);

	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return owners == null ? 0 : owners.size();
	}

	@Override
	public Object getItem(int position) {
		return owners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
		final FreightOwner owner = (FreightOwner) getItem(position);
		holder.freightCompanyNameTv.setText(owner.getName());
		// Unlike the agent list, this line comes from the entry: a company type X shows as 企业类型:X.
		holder.managementTypeTv.setText("企业类型:" + owner.getCompanyType());
		holder.companyLocationTv.setText(owner.getCompanyAddr());
		// Setting the listener again on every bind keeps a recycled row from dialing the owner it
		// showed before.
		holder.quickConsulationIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneUtil.Dial(context, owner.getContactTel());

			}
		});

		return convertView;
	}

}
