/*
 * Backs a quick-settings list of ModeItem rows, where each row's type decides what it shows. Types
 * 100 and 101 are headings, -1 is an empty placeholder, and any other type is a setting row with
 * its position number, icon and title. Every row is a placeholder LinearLayout whose single child
 * is swapped between a separator view and a settings view, so a recycled row of any kind can serve
 * any other. Each item's order is set to its index in the constructor, and again whenever
 * replaceEntry puts an item into a slot.
 */
package com.elravia.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.item.ModeItem;
import com.elravia.battery.pro.R;

import java.util.ArrayList;

public final class QuickSettingsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList items;
    /**
     * Fills the width and wraps the height; -1 and -2 are the MATCH_PARENT and WRAP_CONTENT
     * values.
     */
    private static final ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(-1, -2);
    private float density;
    
    public QuickSettingsAdapter(Context context, ArrayList items) {
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.items = items;
        this.density = context.getResources().getDisplayMetrics().density;
      
        // Assign numerical labels
        final int size = items.size();
        for (int i = 0; i < size; ++i) {
            ((ModeItem)items.get(i)).setOrder(i);
        }
    }

    /**
     * Returning false makes the list ask isEnabled for each row.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }
    @Override
    public final boolean isEnabled(final int position) {
        // Headings (type 100 and up) cannot be clicked, while settings and placeholders (type -1)
        // can.
        final ModeItem i = (ModeItem) items.get(position);
        final int t = i.getType();
        return t < 100;
    }
    @Override
    public final int getCount() {
        return items.size();
    }
    
    @Override
    public final Object getItem(int position) {
    	return getEntry(position);
    }
    
    public final ModeItem getEntry(int position) {
        return (ModeItem)items.get(position);
    }
    
    /**
     * Keeps the item's order in step with its slot; the list still has to be notified of the
     * change.
     */
    public final void replaceEntry(int position, ModeItem item) {
        item.setOrder(position);
        items.set(position, item);
    }
    
    @Override
    public final long getItemId(int position) {
        // Ids are the item types, so two items with the same type share an id.
        return ((ModeItem)items.get(position)).getType();
    }
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.rowplaceholderlayout, null);
        }
        LinearLayout phl = (LinearLayout)view;
        ModeItem entry = (ModeItem)items.get(position);
        int type = entry.getType();
        // Reuses the separator if the row already holds one; otherwise the placeholder is emptied
        // and a fresh separator is added.
        if (type == 100 || type == 101) { // separator
            View separator = phl.findViewById(R.id.separator);
            if (separator == null) {
                // Remove all children (including stale settings view)
                phl.removeAllViews();
                phl.addView(separator = inflater.inflate(R.layout.rowseparatorlayout, null), matchParentParams);
            }
            View triangle;
            TextView title = (TextView)separator.findViewById(R.id.title);
            title.setText(R.string.quick_settings);
            triangle = separator.findViewById(R.id.triangle);
            triangle.setVisibility(View.GONE);
            
            // Type 100 gets the show label and type 101 the hide label, replacing the text set
            // just above.
            if (type == 100) {
                title.setText(R.string.show);
            } else if (type == 101) {
                title.setText(R.string.hide);
            } else {
            	title.setText(R.string.quick_settings);
            }
            
            // Heading and setting rows reset the minimum height a placeholder may have left on a
            // recycled view.
            phl.setMinimumHeight(0);
        } else if (type == -1) { // placeholder
            // Remove all children (including stale separator view)
            phl.removeAllViews();
            // Keeps an empty placeholder 58 dp tall, e.g. 116 px on a screen with density 2.
            phl.setMinimumHeight((int)(58 * density));
        } else {
            View settings = phl.findViewById(R.id.settings);
            if (settings == null) {
                // Remove all children (including stale separator view)
                phl.removeAllViews();
                settings = inflater.inflate(R.layout.rowquicksettinglayout, null);
                phl.addView(settings, matchParentParams);
            }
                
	            TextView positionText = (TextView)settings.findViewById(R.id.positionText);
	            
	            // Pads single-digit positions with a zero: position 3 shows "03" and position 12
	            // shows "12".
	            if (position <= 9) {
		            positionText.setText("0" + position);
	            } else {
	            	positionText.setText("" + position);
	            }
	            
	            ((ImageView)settings.findViewById(R.id.icon_view)).setImageResource(entry.getIconPressed());
	            ((TextView)settings.findViewById(R.id.title_view)).setText(entry.getTitle());
	            View wrench = settings.findViewById(R.id.wrench);
            
            phl.setMinimumHeight(0);
        }
        // Asks for a new layout pass because the children and the minimum height may have changed.
        phl.requestLayout();
        return view;
    }
}
