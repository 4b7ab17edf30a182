/*
 * Shows a list of BatteryRecord rows, one inflated row per record with an app icon, an event
 * label, a battery level and a time. getView reuses recycled rows through the BatteryLevelHolder
 * kept in each row's tag, and hands icon loading to AppImageLoader along with the row's icon and
 * name views. The list given to the constructor is kept by reference and read on every call.
 */
package com.elravia.battery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.elravia.battery.control.AppImageLoader;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.pro.R;

import java.util.List;

public final class BatteryLevelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List items;
	private AppImageLoader iconLoader;
	private Context context;

	public BatteryLevelAdapter(Context context, List list) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = list;
		this.iconLoader = new AppImageLoader(context);
	}
	
	/**
	 * Empties the caller's own list in place, since the adapter holds it by reference.
	 */
	public final void clear(){
		if(null != this.items){
			this.items.clear();
		}
	}
	
	@Override
	public final int getCount() {
		return null != this.items ? this.items.size() : 0;
	}
	
	@Override
	public final Object getItem(int position) {
		return getEntry(position);
	}
	
	private BatteryRecord getEntry(int position){
		// Returns null only when no list was given; a position outside the list throws from
		// List.get.
		return null != this.items ? ((BatteryRecord) items.get(position)) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BatteryLevelHolder holder;
		if (convertView != null) {
			holder = (BatteryLevelHolder) convertView.getTag();
		}else {
			convertView = inflater.inflate(R.layout.rowbatterylevellayout, null);

			holder = new BatteryLevelHolder(this);
			holder.eventText = ((TextView) convertView.findViewById(R.id.eventText));
			holder.levelText = ((TextView) convertView.findViewById(R.id.levelText));
			holder.timeText = ((TextView) convertView.findViewById(R.id.timeText));

			holder.iconView = ((ImageView) convertView.findViewById(R.id.icon));
			holder.nameText = ((TextView) convertView.findViewById(R.id.nameText));
			convertView.setTag(holder);
		}

		BatteryRecord entry = getEntry(position);
		
		if (null != entry) {
			// show the icon of the first app involved that is not one of our own packages
			if (entry.first != null && entry.first.uid >= 0 && !StringUtils.isEmpty(entry.first.tag) && !entry.first.tag.contains("com.elravia")) {
				this.iconLoader.loadImage(entry.first.uid, holder.iconView, holder.nameText);
			}else if (entry.second != null && entry.second.uid >= 0 && !StringUtils.isEmpty(entry.second.tag) && !entry.second.tag.contains("com.elravia")) {
				this.iconLoader.loadImage(entry.second.uid, holder.iconView, holder.nameText);
			}else {
				// Clearing the name and icon matters because a recycled row would otherwise keep
				// the previous record's app.
				holder.nameText.setVisibility(View.GONE);
				holder.nameText.setText("");
				holder.iconView.setImageBitmap(null);
			}
			// Example: now 1,000,000 ms, duration 600,000 and time 60,000 give 460,000, which is
			// then formatted as the shown timestamp.
			holder.timeText.setText(DurationFormatter.formatTimestamp(System.currentTimeMillis() - entry.duration + entry.time));
			holder.levelText.setText(entry.level + "%");

			if (!StringUtils.isEmpty(entry.label)) {
				holder.eventText.setText(entry.label.trim());
			}else {
				holder.eventText.setText("");
			}
			// A count of exactly 1 turns the label red; every other count sets a fixed color, so a
			// recycled row does not stay red.
			if (entry.count == 1) {
				holder.eventText.setTextColor(Color.RED);
			}else {
				holder.eventText.setTextColor(0xff020202);
			}
		}

		return convertView;
	}
}
