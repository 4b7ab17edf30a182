/*
 * Feeds a spinner from a list of SpinnerItem names. One layout is inflated for the closed spinner
 * and another, with a CheckedTextView, for the drop-down rows. Each method keeps its own holder
 * class in the view tag. setItems swaps in the caller's list by reference.
 */
package com.elravia.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.elravia.battery.pro.R;

import java.util.ArrayList;
import java.util.List;

public final class SpinnerAdapter extends BaseAdapter
{
  private Context context;
  private List items;
  private LayoutInflater inflater;
  
  public SpinnerAdapter(Context ctx)
  {
    this.context = ctx;
    this.items = new ArrayList<SpinnerItem>();
    this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
  }
  
  /**
   * Keeps the caller's list, not a copy, and does not notify observers. The list must not be null,
   * because getCount and getView read it directly.
   */
  public final void setItems(List list) {
    items = list;
  }
  
  public final int getCount()
  {
    return this.items.size();
  }
  
  public final Object getItem(int position)
  {
    return this.items.get(position);
  }
  
  public final long getItemId(int position)
  {
    return position;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    SpinnerItemHolder holder = null;
    if (convertView == null) {
      // Inflating with the parent and attachToRoot false applies the parent's layout params
      // without adding the view to it.
      convertView = inflater.inflate(R.layout.spinneritemlayout, parent, false);
      holder = new SpinnerItemHolder(this, (byte)0);
      holder.textView = ((TextView)convertView.findViewById(R.id.spinnerText));
      convertView.setTag(holder);
    } else {
      holder = (SpinnerItemHolder)convertView.getTag();
    }
    SpinnerItem item = (SpinnerItem)this.items.get(position);
    // A null item leaves the recycled view showing its previous text.
    if (item != null) {
      holder.textView.setText(item.getName());
    }
    return convertView;
  }
  
  public final View getDropDownView(int position, View convertView, ViewGroup parent) {
    SpinnerDropDownHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.spinnerdropdownitemlayout, parent, false);
      holder = new SpinnerDropDownHolder(this, (byte)0);
      // The drop-down layout's spinnerText view is cast to CheckedTextView, so that layout must
      // declare it as one.
      holder.checkedText = ((CheckedTextView)convertView.findViewById(R.id.spinnerText));
      convertView.setTag(holder);
    } else {
      holder = (SpinnerDropDownHolder)convertView.getTag();
    }
    SpinnerItem item = (SpinnerItem)this.items.get(position);
    if (item != null) {
      holder.checkedText.setText(item.getName());
    }
    return convertView;
  }
}
