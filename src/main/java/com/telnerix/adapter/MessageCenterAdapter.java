/*
 * Shows message entries with name, source and date, plus an optional checkbox per row whose
 * checked state is kept in a map keyed by row position. The static iscbk flag decides for every
 * instance whether checkboxes are visible. configCheckMap resets all current positions to one
 * state, for example true to select everything. Callers read the selection through getCheckMap and
 * drop entries with remove, which changes only the list.
 */
package com.telnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.MessageCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterAdapter extends BaseAdapter {

    private List<MessageCenter> message_centesr_list;
    private Context context;
    /**
     * Maps position to checked state. The map outlives the row views, so a checkbox state survives
     * scrolling and re-binding.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();;
    /**
     * Static, so setting it affects every adapter instance. Rows pick up a new value only when
     * getView runs again, for example after notifyDataSetChanged.
     */
    public static boolean iscbk = false;

    public MessageCenterAdapter(Context context, List<MessageCenter> message_centesr_list) {
        this.context = context;
        this.message_centesr_list = message_centesr_list;
        configCheckMap(false);// 用于设置checkbox显示的状态
    }

    /**
     * Writes bool for positions 0 to size-1 of the current list; with three messages and true,
     * keys 0, 1 and 2 all become true. The list must be non-null, and so must the one given to the
     * constructor, which calls this method.
     */
    public void configCheckMap(boolean bool) {
        for (int i = 0; i < message_centesr_list.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }

    @Override
    public int getCount() {

        return message_centesr_list.size();
    }

    @Override
    public Object getItem(int position) {

        return message_centesr_list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (0 != 0) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_center, null);
            viewHolder = new ViewHolder();

            viewHolder.ckb = (CheckBox) convertView.findViewById(R.id.ckb);
            viewHolder.tv_message_name = (TextView) convertView.findViewById(R.id.tv_message_name);
            viewHolder.tv_message_source = (TextView) convertView.findViewById(R.id.tv_message_source);
            viewHolder.tv_message_date = (TextView) convertView.findViewById(R.id.tv_message_date);

            convertView.setTag(viewHolder);
        }

        MessageCenter data = (MessageCenter) getItem(position);

        viewHolder.tv_message_name.setText(data.getName());
        viewHolder.tv_message_source.setText(data.getLaiyuan());
        viewHolder.tv_message_date.setText(data.getDate());

        if (iscbk) {
            viewHolder.ckb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ckb.setVisibility(View.GONE);

        }

        // Positions not filled by configCheckMap, such as entries added to the list later, default
        // to unchecked here before the value is unboxed below.
        if (isCheckMap.get(position) == null) {
            isCheckMap.put(position, false);
        }
        viewHolder.ckb.setChecked(isCheckMap.get(position));
        // The listener records each user toggle into the shared map under this row's position.
        viewHolder.ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckMap.put(position, isChecked);

            }
        });
        return convertView;
    }

    /**
     * Removes from the list only; the rows redraw after notifyDataSetChanged is called.
     */
    public void remove(int position) {
        message_centesr_list.remove(position);
    }

    public static class ViewHolder {
        private TextView tv_message_name;
        private TextView tv_message_source;
        private TextView tv_message_date;
        public CheckBox ckb;
    }

    /**
     * Returns the live map itself, so changes made by the caller are seen by later getView calls.
     */
    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

}
