/*
 * Backs a list that mixes section headers and selectable apps, building every row from one layout
 * and showing either its app part or its section part. App rows show a checkbox bound to the
 * AppItem's enabled flag, and a tap on either the checkbox or the row updates that flag. Icons and
 * labels come from an AppIconLoader. Section rows hide the checkbox and ignore clicks. The list is
 * kept by reference and read on every call.
 */
package com.elravia.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.pro.R;

import java.util.List;

public final class AppWidgetAdapter extends BaseAdapter
{
  private AppIconLoader iconLoader;
  private LayoutInflater inflater;
  private List items;
  
  public AppWidgetAdapter(Context mContext, List mList)
  {
    this.items = mList;
    this.inflater = ((LayoutInflater)mContext.getSystemService("layout_inflater"));
    this.iconLoader = new AppIconLoader(mContext);
  }
  
  public final int getCount()
  {
    return this.items.size();
  }

  public final Object getItem(int position)
  {
    return getItemAt(position);
  }
  
  /**
   * Unlike getAppItem in the filter adapter, an out-of-range position throws from List.get rather
   * than returning null.
   */
  public final ListEntry getItemAt(int position) {
    return (ListEntry)items.get(position);
  }
  
  public final long getItemId(int position)
  {
    return position;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    AppWidgetHolder holder = null;
    if (convertView != null) {
      holder = (AppWidgetHolder)convertView.getTag();
    } else {
      convertView = inflater.inflate(R.layout.appwidgetitemlayout, null);
      holder = new AppWidgetHolder(this);
      holder.checkBox = ((CheckBox)convertView.findViewById(R.id.appCheckBox));
      holder.sectionText = ((TextView)convertView.findViewById(R.id.sectionText));
      holder.appIcon = ((ImageView)convertView.findViewById(R.id.appIcon));
      holder.appText = ((TextView)convertView.findViewById(R.id.appText));
      convertView.setTag(holder);
    }
    
    // A null entry leaves the recycled view unchanged, so it keeps showing whatever it last held.
    ListEntry item = (ListEntry)items.get(position);
    if (item != null) {
      // An entry takes the app branch unless it both reports isSection and is a SectionItem; an
      // entry that is neither an AppItem nor such a section is left unbound.
      if ((!item.isSection()) || (!(item instanceof SectionItem))) {
        if ((item instanceof AppItem)) {
          AppItem info = (AppItem)item;
          holder.checkBox.setChecked(info.isEnabled());
          CheckBox checkBox = holder.checkBox;
          holder.checkBox.setVisibility(View.VISIBLE);
          
          // A click on the checkbox toggles it first, then CheckChangeListener copies the new
          // state. A click elsewhere on the row goes to ToggleClickListener, which flips the flag
          // and sets the box.
          holder.checkBox.setOnClickListener(new CheckChangeListener(this, info, checkBox));
          
          convertView.setOnClickListener(new ToggleClickListener(this, info, checkBox));
          
          convertView.findViewById(R.id.appwidgetLayout).setVisibility(View.VISIBLE);
          convertView.findViewById(R.id.sectionLayout).setVisibility(View.GONE);
          iconLoader.displayAppItem(info.getResolveInfo(), info.getLabel(), holder.appIcon, holder.appText);
        }
      } else {
        convertView.setOnClickListener(new SectionClickListener(this));
        holder.checkBox.setVisibility(View.GONE);
        SectionItem sectionItem = (SectionItem)item;
        convertView.findViewById(R.id.appwidgetLayout).setVisibility(View.GONE);
        convertView.findViewById(R.id.sectionLayout).setVisibility(View.VISIBLE);
        holder.sectionText.setText(sectionItem.getTitle());
        // Clearing the box keeps stale state off this view if it is later recycled for an app row.
        holder.checkBox.setChecked(false);
      }
    }
    return convertView;
  }
}
