/*
 * Lists battery usage entries, one row per BatteryEntry. Each row shows a label and icon, a
 * share-of-total percentage with a per-hour rate, a progress gauge, consumed and compared
 * capacities, and a wrench icon that triggers a settings action. Entries with an icon resource are
 * shown as system rows with that icon; the others get their icon, title and running status from a
 * ProcessIconLoader. startMonitoring clears that loader's cache and stopMonitoring shuts it down.
 * setItems copies the given list into the adapter's own list.
 */
package com.elravia.battery.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.CpuLoadCalculator;
import com.elravia.battery.control.ProcessIconLoader;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class BatteryInfoAdapter extends BaseAdapter
{
  private List<BatteryEntry> items;
  private Context context;
  private LayoutInflater inflater;
  private ProcessIconLoader monitor;
  
  public BatteryInfoAdapter(Context ctx)
  {
    this.context = ctx;
    this.items = new ArrayList<BatteryEntry>();
    this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
    this.monitor = new ProcessIconLoader(ctx);
  }
  
  /**
   * The items are copied rather than the list being kept, so later changes by the caller are not
   * seen; a null argument keeps the current items. Observers are not notified here.
   */
  public final void setItems(List mItems) {
    if (mItems != null) {
      items.clear();
      items.addAll(mItems);
    }
  }

  public final int getCount()
  {
    return this.items == null ? 0 : this.items.size();
  }
  
  public final Object getItem(int position)
  {
    return getBatteryItem(position);
  }
  
  /**
   * Returns null for a missing list or an index at or past the end; a negative index throws from
   * List.get.
   */
  private BatteryEntry getBatteryItem(int i) {
    return (this.items != null) && (i < this.items.size()) ? (BatteryEntry)this.items.get(i) : null;
  }
  
  public final long getItemId(int position)
  {
    return position;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    BatteryInfoHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.batteryinfolayout, null);
      
      holder = new BatteryInfoHolder(this, (byte)0);
      holder.appIcon = ((ImageView)convertView.findViewById(R.id.appIcon));
      holder.gauge = ((ProgressBar)convertView.findViewById(R.id.appGaugeProgressBar));
      holder.percent = ((TextView)convertView.findViewById(R.id.percent));
      holder.title = ((TextView)convertView.findViewById(R.id.title));
      holder.runningStatus = ((TextView)convertView.findViewById(R.id.runningstatus));
      holder.summary = ((TextView)convertView.findViewById(R.id.summary));
      holder.compValue = ((TextView)convertView.findViewById(R.id.compValue));
      holder.wrenchIcon = ((ImageView)convertView.findViewById(R.id.wrenchToolImage));
      convertView.setTag(holder);
    } else {
      holder = (BatteryInfoHolder)convertView.getTag();
    }
    
    BatteryEntry item = getBatteryItem(position);
    if (item != null) {
      // A positive icon resource marks a system row, which is labelled with the system string and
      // skips the ProcessIconLoader lookup.
      if (item.getFragment().getIconRes() > 0) {
        holder.title.setText(item.getLabel());
        holder.appIcon.setImageResource(item.getFragment().getIconRes());
        holder.runningStatus.setTextColor(-12345809);
        holder.runningStatus.setText(context.getString(R.string.system));
      } else {
        holder.title.setText(item.getLabel());
        // The title is set from the label first, and the loader receives the title view too, so it
        // can replace that text.
        monitor.display(item.getFragment().getUid(), item.getFragment().getName(), holder.appIcon, holder.title, holder.runningStatus);
      }
      
      // The rate is score divided by start time in seconds, e.g. score 720 and start time
      // 3,600,000 ms give 720/3600 = 0.2, shown as " [ 0.20" followed by the unit string and "/h
      // ]".
      String ratio = " [ " + formatRatio((float)item.getScore(), item.getStartTime() / 1000.0F) + context.getString(R.string.mah) + "/h ]";
      holder.percent.setText(new StringBuilder().append(CpuLoadCalculator.format(item.getPowerRatio())).append("%").append(ratio).toString());
      // The gauge's maximum is the work time, so its fill is usage percent relative to work time;
      // both values are truncated to int.
      holder.gauge.setMax((int)item.getWorkTime());
      holder.gauge.setProgress((int)item.getUsagePercent());
      holder.summary.setText(String.format("%s %s", new Object[] { context.getString(R.string.consume), BatteryUtils.formatCapacity(context, item.getFragment().getPower()) }));
      holder.compValue.setText(String.format("%s %s", new Object[] { context.getString(R.string.compare), BatteryUtils.formatCapacity(context, item.getScore()) }));
      // A new listener on every bind makes the wrench act on the entry now shown in a recycled
      // row.
      holder.wrenchIcon.setOnClickListener(new BatteryItemClickListener(this, item));
    }
    
    return convertView;
  }
  
  /**
   * Returns "0.00" when either value is zero, which also avoids dividing by zero. Otherwise the
   * quotient is formatted in the default locale with at least two and at most three decimals, e.g.
   * "0,20" where a comma is the decimal mark. If formatting throws, the error is logged and
   * "0.00%" is returned.
   */
  private static String formatRatio(float numerator, float denominator)
  {
    String retStr = "0.00";
    if ((numerator != 0.0F) && (denominator != 0.0F)) {
      try {
        NumberFormat nf = NumberFormat.getNumberInstance();
        
        nf.setMinimumFractionDigits(2);
        
        float result = numerator / denominator;
        
        retStr = nf.format(result);
      } catch (Exception e) {
        Log.e("Exception", "Exception", e);
        retStr = "0.00%";
      } 
    }
    return retStr;
  }
  
  public final void clear() {
    items.clear();
  }

  /**
   * Clearing the loader's cache makes icons and running status load again on the next bind.
   */
  public final void startMonitoring()
  {
    monitor.clearCache();
  }

  /**
   * Guards the shutdown call on the icon loader.
   */
  public final void stopMonitoring()
  {
    if (monitor != null) {
      monitor.shutdown();
    }
  }
}
