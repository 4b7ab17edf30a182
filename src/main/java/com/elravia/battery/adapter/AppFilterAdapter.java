/*
 * Backs a list of filtered apps in which each row shows an app's icon and title through a
 * ResolveInfoLoader and has a delete icon. A click on that icon goes to the registered
 * AppFilterListener as a removal request. The list passed to the constructor is kept by reference,
 * so addItem and removeItem change the caller's list and then call notifyDataSetChanged to redraw.
 * Rows are recycled through an AppFilterHolder stored as the view's tag.
 */
package com.elravia.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.control.AppFilterListener;
import com.elravia.battery.control.ResolveInfoLoader;
import com.elravia.battery.pro.R;

import java.util.List;

public final class AppFilterAdapter extends BaseAdapter
{
  /**
   * Elements are cast to AppItem when read, so the list must hold only AppItem entries.
   */
  private List items;
  private LayoutInflater inflater;
  private float density;
  private ResolveInfoLoader infoLoader;
  /**
   * Package-private so AppFilterClickListener can read it when a click happens; it stays null
   * until setListener is called.
   */
  AppFilterListener listener;
  
  public AppFilterAdapter(Context ctx, List items)
  {
    this.inflater = ((LayoutInflater)ctx.getSystemService("layout_inflater"));
    this.items = items;
    this.density = ctx.getResources().getDisplayMetrics().density;
    
    this.infoLoader = new ResolveInfoLoader(ctx);
  }
  
  public final void setListener(AppFilterListener taskListener)
  {
    this.listener = taskListener;
  }
  
  public final void addItem(AppItem entry) {
    if (entry != null) {
      items.add(entry);
      notifyDataSetChanged();
    }
  }
  
  /**
   * List.remove matches through equals, and AppItem.equals compares package and activity class
   * names, so a different AppItem instance for the same activity still removes the stored one.
   */
  public final void removeItem(ListEntry entry) {
    if (entry != null) {
      items.remove(entry);
      notifyDataSetChanged();
    }
  }
  
  /**
   * Returning false makes the list ask isEnabled for each position instead of assuming every row
   * is enabled.
   */
  public final boolean areAllItemsEnabled()
  {
    return false;
  }
  
  public final int getCount()
  {
    return items.size();
  }

  public final Object getItem(int position)
  {
    return getAppItem(position);
  }
  
  /**
   * Positions at or past the end give null; a negative position throws from List.get.
   */
  private AppItem getAppItem(int i) {
    return i < items.size() ? (AppItem)items.get(i) : null;
  }
  
  public final long getItemId(int position)
  {
    return position;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    AppFilterHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.appfilteritemlayout, null);

      holder = new AppFilterHolder(this, (byte)0);
      holder.title = ((TextView)convertView.findViewById(R.id.title_view));
      holder.icon = ((ImageView)convertView.findViewById(R.id.icon_view));
      holder.deleteIcon = ((ImageView)convertView.findViewById(R.id.deleteIcon));
      convertView.setTag(holder);
    } else {
      holder = (AppFilterHolder)convertView.getTag();
    }

    // The position must be below getCount, because the entry is used below without a null check.
    AppItem entry = getAppItem(position);
    String pgName = entry.getResolveInfo().activityInfo.packageName;

    // A new listener is attached on every bind so a recycled row reports the item it now shows,
    // not the one it was first built for.
    holder.deleteIcon.setOnClickListener(new AppFilterClickListener(this, entry));
    infoLoader.display(pgName, position, holder.icon, holder.title, entry.getResolveInfo());
    
    return convertView;
  }
}
