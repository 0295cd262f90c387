/*
 * Lists Shipment schedule entries using listitem_shipment: carrier, port range, transit icon,
 * schedule, route, voyage days and ETD. getView inflates a row or reuses one through the
 * ViewHolder tag, then fills every field. When a value is null it falls back to a bare label.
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
import com.telnerix.entities.Shipment;

import java.util.List;

/**
 * 船期列表Adapter.
 */
public class ShipmentAdapter extends BaseAdapter {

    private Context context;

    private List<Shipment> shipments;

    public ShipmentAdapter(Context context, List<Shipment> shipments) {
        this.shipments = shipments;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        return shipments == null ? 0 : shipments.size();
    }

    @Override
    public Object getItem(int position) {
        return shipments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder = null;

        // First use inflates the row and caches its child views; later calls read them back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listitem_shipment, null);
            viewHolder = new ViewHolder();
            viewHolder.carrierCode = (TextView) convertView
                    .findViewById(R.id.carrierCodeTv);// 船公司
            viewHolder.startPortName = (TextView) convertView
                    .findViewById(R.id.startPortNameTv);// 起始端
            viewHolder.days = (TextView) convertView
                    .findViewById(R.id.daysTv);// 航程
            viewHolder.voyageLine = (TextView) convertView
                    .findViewById(R.id.voyageLineTv);// 航线
            viewHolder.cutoffAndEtd = (TextView) convertView
                    .findViewById(R.id.cutoffAndEtdTv);// 班期
            viewHolder.etd = (TextView) convertView
                    .findViewById(R.id.endDateTv);//预计开航日
            viewHolder.nonstopIv = (ImageView) convertView
                    .findViewById(R.id.nonstopIv);// 中转图标

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Shipment shipment = (Shipment) getItem(position);
        viewHolder.carrierCode.setText(shipment.getCarrierCode());

        // Four cases by which port names are present, with null or empty counting as missing. Both
        // missing shows "—". Start missing shows "—" plus the end. End missing shows the start
        // plus "—". Both present shows, for example, "A—B".
        if (((null == shipment.getStartPortName())
                || "".equals(shipment.getStartPortName()))
                && ((null == shipment.getEndPortName())
                || "".equals(shipment.getEndPortName()))) {

            viewHolder.startPortName.setText("—");

        } else if ((null == shipment.getStartPortName())
                || "".equals(shipment.getStartPortName())) {

            viewHolder.startPortName.setText("—" + shipment.getEndPortName());

        } else if ((null == shipment.getEndPortName())
                || "".equals(shipment.getEndPortName())) {

            viewHolder.startPortName.setText(shipment.getStartPortName() + "—");

        } else {

            viewHolder.startPortName.setText(shipment.getStartPortName()
                    + "—" + shipment.getEndPortName());

        }

        // Only the exact string "false" shows the nonstop icon; null or any other value shows the
        // transit icon.
        if ("false".equals(shipment.getIsTransit())) {
            viewHolder.nonstopIv.setImageResource(R.drawable.iv_nonstop);
        } else {
            viewHolder.nonstopIv.setImageResource(R.drawable.iv_transit);
        }

        // Only null is checked here, unlike the port names; an empty string also ends up as the
        // bare "班期:" label.
        if (null == shipment.getCutoffAndEtd()) {
            viewHolder.cutoffAndEtd.setText("班期:" + "");
        } else {
            viewHolder.cutoffAndEtd.setText("班期:" + shipment.getCutoffAndEtd());
        }

        if (null == shipment.getVoyageLine()) {
            viewHolder.voyageLine.setText("航线:" + "");
        } else {
            viewHolder.voyageLine.setText("航线:" + shipment.getVoyageLine());
        }

        if (null == shipment.getDays()) {
            viewHolder.days.setText("航程:" + "");

        } else {
            // Voyage days get a "D" suffix: "28" shows as "航程:28D".
            viewHolder.days.setText("航程:" + shipment.getDays() + "D");
        }

        if (null == shipment.getEtd()) {
            viewHolder.etd.setText("ETD:" + "");
        } else {
            viewHolder.etd.setText("ETD:" + shipment.getEtd());
        }

        return convertView;
    }

    /**
     * Cached child views for one row, stored as the row's tag.
     */
    class ViewHolder {
        TextView carrierCode;
        TextView startPortName;
        TextView days;
        TextView voyageLine;
        TextView cutoffAndEtd;
        TextView etd;

        ImageView nonstopIv;
    }

}
