/*
 * Fills rows of a scan list, each showing one ListEntry with a progress bar, two titles, two info
 * lines and an app icon. setData supplies the entries together with the BatteryScanInfo totals and
 * the mode and subMode that choose which total each percentage is measured against. It must run
 * before the list is shown, because getCount and getEntry use the list without a null check.
 * getView lays out the row by the entry's concrete type and sends each icon request to
 * ImageLoader, the same loader whose cache clear drops and which recycleIcons shuts down.
 */
package com.elravia.battery.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravia.battery.control.ImageLoader;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.pro.R;

import java.util.List;

public final class BatteryScanAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List items;
	private BatteryScanInfo scanInfo;
	private Context context;
	private int mode;
	private int subMode;
	private ImageLoader iconLoader;

	public BatteryScanAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconLoader = new ImageLoader(context);
	}

	@Override
	public final Object getItem(int position) {
		return getEntry(position);
	}

	/**
	 * Only the loader is shut down; the entries stay in place.
	 */
	public final void recycleIcons() {
		if(iconLoader != null){
			iconLoader.shutdown();
		}
	}

	/**
	 * Empties the list given to setData in place, since it is held by reference, and drops the
	 * loader's cached images.
	 */
	public final void clear() {
		if(this.items != null){
			items.clear();
		}
		iconLoader.clearCache();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	/**
	 * Replaces the entries, totals and modes together; getView reads all four for every row.
	 */
	public final void setData(List items, BatteryScanInfo scanInfo, int mode, int subMode) {
		this.items = items;
		this.scanInfo = scanInfo;
		this.mode = mode;
		this.subMode = subMode;
	}
	private ListEntry getEntry(int position){
		return (ListEntry) items.get(position);
	}
	@Override
	public final long getItemId(int position) {
		return (long)position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ScanHolder holder;
		// A fresh row gets its seven views looked up once and stored in a ScanHolder tag; a
		// recycled row reuses that tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rowbatteryscanlayout, null);
			holder = new ScanHolder(this);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.statusProgressBar);
			holder.rightInfo = (TextView) convertView.findViewById(R.id.infoRightText);
			holder.nameText = ((TextView) convertView.findViewById(R.id.nameText));
			holder.leftInfo = (TextView) convertView .findViewById(R.id.infoLeftText);
			holder.leftTitle = (TextView) convertView.findViewById(R.id.titleLeftText);
			holder.rightTitle = (TextView) convertView.findViewById(R.id.titleRightText);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iconImageView);
			convertView.setTag(holder);
		} else {
			holder = (ScanHolder) convertView.getTag();
		}
		ListEntry listEntry = getEntry(position);
		if(listEntry != null){
			// An entry matching none of the six types below leaves the recycled row showing
			// whatever it showed before.
			if (listEntry instanceof ProcessCpuInfo) {
				holder.iconView.setVisibility(View.VISIBLE);
				ProcessCpuInfo cpuInfo = (ProcessCpuInfo) listEntry;
				int progress = 0;
				int max = 100;
				// A zero total keeps progress at 0 instead of dividing by zero. Example: kernel 30
				// plus user 20 over a total of 200 gives 0.25 times 100, truncated to 25.
				if (scanInfo.totalCpuTime == 0L) {
					progress = 0;
				} else {
					progress = (int) ((float) (cpuInfo.getKrnTime() + cpuInfo.getUsrTime()) / scanInfo.totalCpuTime * 100.0F);
				}
				holder.progressBar.setMax(max);
				holder.progressBar.setProgress(progress);
				StringBuilder builder1 = new StringBuilder();
				StringBuilder builder2 = new StringBuilder();
				StringBuilder builder3 = new StringBuilder();
				// Three builders keep user, kernel and their sum apart; each is formatted in
				// hundredths by DurationFormatter.
				DurationFormatter.appendHundredths(builder1, cpuInfo.getUsrTime());
				DurationFormatter.appendHundredths(builder2, cpuInfo.getKrnTime());
				DurationFormatter.appendHundredths(builder3, cpuInfo.getKrnTime() + cpuInfo.getUsrTime());
				holder.leftInfo.setText(String.format("%s: %s", context.getString(R.string.user), builder1.toString()));
				holder.rightInfo.setText(String.format("%s: %s", context.getString(R.string.kernel), builder2.toString()));
				holder.leftTitle.setText(String.format("%s: %s", context.getString(R.string.process), cpuInfo.getPackageName()));
				// The total title shows both the summed time and the same truncated percent drawn
				// on the bar.
				holder.rightTitle.setText(String.format("%s %s %s", context.getString(R.string.total), builder3.toString(), progress + "%"));
                // pid is the id passed to the loader for CPU entries.
                iconLoader.display(cpuInfo.getPid(), cpuInfo.getPackageName(), holder.iconView, holder.nameText);
			} else if (listEntry instanceof WakeLockInfo) {
				holder.iconView.setVisibility(View.VISIBLE);
				WakeLockInfo wakeLockInfo = (WakeLockInfo) listEntry;
				int percent = 0;
				int max = 100;
				// subMode 0 divides time by a time total: mode 0 kernel, 1 full, 2 partial, 3 window. Any
				// other subMode divides count by a count total.
				if (subMode == 0) {
					// Example: mode 2 with time 1,500 and totalPartialTime 6,000 gives 25; a mode
					// outside 0 to 3 leaves percent at 0.
					if (mode == 0) {
						if (scanInfo.totalKernelTime == 0L) {
							percent = 0;
						} else {
							percent = (int) ((float) wakeLockInfo.time / scanInfo.totalKernelTime * 100.0F);
						}
					} else if (mode == 1) {
						if (scanInfo.totalFullTime == 0L) {
							percent = 0;
						} else {
							percent = (int) ((float) wakeLockInfo.time / scanInfo.totalFullTime * 100.0F);
						}
					} else if (mode == 2) {
						if (scanInfo.totalPartialTime == 0L) {
							percent = 0;
						} else {
							percent = (int) ((float) wakeLockInfo.time / scanInfo.totalPartialTime * 100.0F);
						}
					} else if (mode == 3) {
						if (scanInfo.totalWindowTime == 0L) {
							percent = 0;
						} else {
							percent = (int) ((float) wakeLockInfo.time / scanInfo.totalWindowTime * 100.0F);
						}
					}
				} else if (mode == 0) {
					if (scanInfo.totalKernelWakeCount == 0L) {
						percent = 0;
					} else {
						percent = (int) ((float) wakeLockInfo.count / scanInfo.totalKernelWakeCount * 100.0F);
					}
				} else if (mode == 1) {
					if (scanInfo.totalJobCount == 0L) {
						percent = 0;
					} else {
						percent = (int) ((float) wakeLockInfo.count / scanInfo.totalJobCount * 100.0F);
					}
				} else if (mode == 2) {
					if (scanInfo.totalWakeupCount == 0L) {
						percent = 0;
					} else {
						percent = (int) ((float) wakeLockInfo.count / scanInfo.totalWakeupCount * 100.0F);
					}
				} else if (mode == 3) {
					if (scanInfo.totalSyncCount == 0L) {
						percent = 0;
					} else {
						percent = (int) ((float) wakeLockInfo.count / scanInfo.totalSyncCount * 100.0F);
					}
				}
				holder.progressBar.setMax(max);
				// The right title repeats the percent as text; the left info shows the time
				// formatted by appendMillis and the right info the raw count.
				holder.rightTitle.setText(percent + "%");
				holder.progressBar.setProgress(percent);
				holder.leftTitle.setText(String.format("%s: %s", context.getString(R.string.wakelocks), wakeLockInfo.packageName));
				StringBuilder builder = new StringBuilder();
				DurationFormatter.appendMillis(builder, wakeLockInfo.time);
				holder.leftInfo.setText(String.format("%s: %s", context.getString(R.string.realtime), builder.toString()));
				holder.rightInfo.setText(String.format("%s: %s", context.getString(R.string.times), Integer.valueOf(wakeLockInfo.count)));
				iconLoader.display(wakeLockInfo.uid, wakeLockInfo.packageName, holder.iconView, holder.nameText);
			} else if (listEntry instanceof AppCpuItem) {
				holder.iconView.setVisibility(View.VISIBLE);
				AppCpuItem appCpuItem = (AppCpuItem) listEntry;
				// The denominator is sent plus received bytes, while the numerator adds usrTime
				// and krnTime; with both traffic totals zero the bar stays at 0.
				float totalTraffic = (float) scanInfo.getTotalSend()+ scanInfo.getTotalReceived();
				int progress = 0;
				if (totalTraffic == 0.0F) {
					progress = 0;
				} else {
					progress = (int) ((appCpuItem.usrTime + appCpuItem.krnTime) / totalTraffic * 100.0F);
				}
				holder.progressBar.setMax(100);
				holder.progressBar.setProgress(progress);
				// usrTime is formatted as a byte size under the download label, and krnTime
				// likewise under the upload label.
				holder.leftInfo.setText(String.format("%s %s",
						context.getString(R.string.download),
						Formatter.formatFileSize(context, appCpuItem.usrTime)));
				holder.rightInfo.setText(String.format("%s %s",
						context.getString(R.string.upload),
						Formatter.formatFileSize(context, appCpuItem.krnTime)));
				// startsCount is printed as the Uid and also passed to ImageLoader as the first
				// display argument.
				holder.rightTitle.setText(String.format("Uid: %s",
						Integer.valueOf(appCpuItem.startsCount)));
				holder.leftTitle.setText(String.format("%s: %s",
						context.getString(R.string.process),
						appCpuItem.packageName));
				iconLoader.display(appCpuItem.startsCount, appCpuItem.packageName, holder.iconView, holder.nameText);
			} else if (listEntry instanceof TimedEventItem) {
				holder.iconView.setVisibility(View.VISIBLE);
				TimedEventItem timedEventItem = (TimedEventItem) listEntry;
				int percent;
				if (scanInfo.totalServiceCount == 0L) {
					percent = 0;
				} else {
					// Example: duration 3 plus startTime 1 over totalServiceCount 8 gives 50.
					// startTime is then shown as starts and duration as launches.
					percent = (int) ((float) (timedEventItem.duration + timedEventItem.startTime) / scanInfo.totalServiceCount * 100.0F);
				}
				holder.progressBar.setMax(100);
				holder.progressBar.setProgress(percent);
				holder.leftTitle.setText(String.format("%s: %s", context.getString(R.string.process), timedEventItem.name));
				holder.rightTitle.setText(String.format("%s: %s", context.getString(R.string.service), timedEventItem.label));
				holder.leftInfo.setText(String.format("%s: %s", context.getString(R.string.starts), Integer.valueOf(timedEventItem.startTime)));
				holder.rightInfo.setText(String.format("%s %s", context.getString(R.string.launches), Integer.valueOf(timedEventItem.duration)));
				// count is the id handed to the loader for this type, with name as the package.
				iconLoader.display(timedEventItem.count, timedEventItem.name, holder.iconView, holder.nameText);
			} else if (listEntry instanceof WakeupsInfo) {
				holder.iconView.setVisibility(View.VISIBLE);
				WakeupsInfo wakeupsInfo = (WakeupsInfo) listEntry;
				int percent = 0;
				if (scanInfo.totalAlarmsCount == 0L) {
					percent = 0;
				} else {
					// Example: 5 wakeups out of 20 alarms gives 25.
					percent = (int) ((float) wakeupsInfo.wakeups / scanInfo.totalAlarmsCount * 100.0F);
				}
				holder.progressBar.setMax(100);
				holder.rightTitle.setText(percent + "%");
				holder.progressBar.setProgress(percent);
				holder.leftTitle.setText(String.format("%s: %s", context.getString(R.string.process), wakeupsInfo.packageName));
				holder.leftInfo.setText(String.format("%s: %s", context.getString(R.string.alarms), Integer.valueOf(wakeupsInfo.wakeups)));
				// Emptied so a recycled row does not keep the previous entry's right info.
				holder.rightInfo.setText("");
				iconLoader.display(wakeupsInfo.count, wakeupsInfo.packageName, holder.iconView, holder.nameText);
			} else if (listEntry instanceof PowerUsageItem) {
				holder.iconView.setVisibility(View.VISIBLE);
				PowerUsageItem powerUsageItem = (PowerUsageItem) listEntry;
				int percent = 0;
				// subMode 0 measures time against totalProcessCount; any other subMode measures
				// uid against totalGroupCount, and both yield 0 when the total is zero.
				if (subMode == 0) {
					if (scanInfo.totalProcessCount == 0L) {
						percent = 0;
					} else {
						percent = (int) ((float) powerUsageItem.time / scanInfo.totalProcessCount * 100.0F);
					}
				} else if (scanInfo.totalGroupCount == 0L) {
					percent = 0;
				} else {
					percent = (int) ((float) powerUsageItem.uid / scanInfo.totalGroupCount * 100.0F);
				}
				holder.progressBar.setMax(100);
				holder.rightTitle.setText(percent + "%");
				holder.progressBar.setProgress(percent);
				// startsCount is shown as the Gid, uid as the times value, and score is the id
				// passed to the loader.
				holder.leftTitle.setText(String.format("Gid: %s", Integer.valueOf(powerUsageItem.startsCount)));
				StringBuilder powerUsageBuilder = new StringBuilder();
				DurationFormatter.appendMillis(powerUsageBuilder, powerUsageItem.time);
				holder.leftInfo.setText(String.format("%s: %s", context.getString(R.string.realtime), powerUsageBuilder.toString()));
				holder.rightInfo.setText(String.format("%s: %s", context.getString(R.string.times), Integer.valueOf(powerUsageItem.uid)));
				iconLoader.display(powerUsageItem.score, powerUsageItem.packageName, holder.iconView, holder.nameText);
				
			}
		}
		return convertView;
	}
}
