/*
 * Binds a list of LogisticsTrack entries to list rows, one row per entry in list order. getView
 * reuses a recycled row through the ViewHolder stored in its tag. It then fills the event,
 * location, estimated time and actual time, and picks the status icon by row position. getCount
 * treats a null list as empty, while getItem reads the list directly.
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
import com.telnerix.entities.LogisticsTrack;

import java.util.List;

/**
 * 轨迹查询适配器
 */
public class LogisticsTrackAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount then reports zero rows, so getItem and getView are never asked for a
     * position.
     */
    private List<LogisticsTrack> tracks;

    public LogisticsTrackAdapter(Context context, List<LogisticsTrack> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder caches the child views found once per inflated row, so a recycled row skips
        // the findViewById calls.
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent, so the layout parameters of the XML root are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_logistics, null);
            holder = new ViewHolder();
            holder.locationDateTv = (TextView) convertView.findViewById(R.id.locationDateTv);
            holder.statusIv = (ImageView) convertView.findViewById(R.id.statusIv);
            holder.eventTv = (TextView) convertView.findViewById(R.id.eventTv);
            holder.locationTv = (TextView) convertView.findViewById(R.id.locationTv);
            holder.estimatedDateTv = (TextView) convertView.findViewById(R.id.estimatedDateTv);
            holder.shijishijian = (TextView) convertView.findViewById(R.id.shijishijian);
            convertView.setTag(holder);
        }
        LogisticsTrack track = (LogisticsTrack) getItem(position);
        // The first row gets its own icon. Both branches set an image, so a recycled row never
        // keeps the icon from its previous position.
        if (position == 0) {
            holder.statusIv.setImageResource(R.drawable.iv_track_02);
        } else {
            holder.statusIv.setImageResource(R.drawable.iv_track_01);
        }
        if (track.getActualDate() != null) {
            holder.shijishijian.setText("实际时间:");
            // Only the first 11 characters of the stored value are shown; a 19-character value
            // loses its last 8.
            holder.locationDateTv.setText(track.getActualDate().substring(0, 11));
        } else {
            // Both views are cleared rather than skipped, so a recycled row does not show the
            // previous track's actual time.
            holder.shijishijian.setText("");
            holder.locationDateTv.setText("");
        }
        holder.eventTv.setText(track.getEvent());
        holder.locationTv.setText("位置:" + track.getLocation());
        if (track.getEstimatedDate() != null) {
            holder.estimatedDateTv.setText("预计时间:" + track.getEstimatedDate().substring(0, 11));
        } else {
            // The label stays when no estimate exists, unlike the actual-time label above, which
            // is blanked.
            holder.estimatedDateTv.setText("预计时间:");
        }
        return convertView;
    }

    class ViewHolder {
        TextView locationDateTv;
        ImageView statusIv;
        TextView eventTv;
        TextView locationTv;
        TextView estimatedDateTv;
        TextView shijishijian;
    }

}
