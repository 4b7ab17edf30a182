/*
 * Runs on the UI thread after ProcessIconTask.load and fills one process row. It sets the icon, or
 * a placeholder chosen by flags, then the label, falling back to the package name when empty, and
 * then a colored status line.
 */
package com.elravia.battery.control;

import com.common.util.StringUtils;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;

final class ProcessApplyTask
  implements Runnable
{
  public ProcessApplyTask(ProcessIconTask processicontask)
  {
    this.task = processicontask;
  }

  public final void run()
  {
    if (this.task.loader.stopped)
      return;

    try{
	      // A flags value of exactly 1, as load sets for processes with no package, picks
	      // ic_power_system. Any other value, including a package whose flags carry more bits,
	      // picks ic_app.
	      if ((this.task.bitmap != null) && (!this.task.bitmap.isRecycled()))
	        this.task.appIcon.setImageBitmap(this.task.bitmap);
	      else if (this.task.flags == 1)
	          this.task.appIcon.setImageResource(R.drawable.ic_power_system); 
	      else
	          this.task.appIcon.setImageResource(R.drawable.ic_app); 
	} catch (Exception e) {
	     if (this.task.flags == 1)
	         this.task.appIcon.setImageResource(R.drawable.ic_power_system); 
	     else
	         this.task.appIcon.setImageResource(R.drawable.ic_app); 
	} catch (OutOfMemoryError e) {
	     if (this.task.flags == 1)
	         this.task.appIcon.setImageResource(R.drawable.ic_power_system); 
	     else
	         this.task.appIcon.setImageResource(R.drawable.ic_app); 
	}
    if (StringUtils.isEmpty(this.task.label))
      this.task.tvLabel.setText(this.task.packageName);
    else
      this.task.tvLabel.setText(this.task.label);
    // With bit 1 clear, the status comes from the application's maps. mServiceMap is checked
    // before mRunningMap, so a package in both shows as a running service. With bit 1 set, the
    // system text is shown.
    if ((this.task.flags & 1) == 0){
      if (BatteryApplication.mServiceMap.containsKey(this.task.packageName)){
        this.task.tvStatus.setTextColor(-65536);
        this.task.tvStatus.setText(this.task.loader.context.getString(R.string.running_service));
      }else if (BatteryApplication.mRunningMap.containsKey(this.task.packageName)){
        this.task.tvStatus.setTextColor(-12345809);
        this.task.tvStatus.setText(this.task.loader.context.getString(R.string.running));
      }else {
        this.task.tvStatus.setTextColor(-7829368);
        this.task.tvStatus.setText(this.task.loader.context.getString(R.string.not_running));
      }
    } else {
      this.task.tvStatus.setTextColor(-12345809);
      this.task.tvStatus.setText(this.task.loader.context.getString(R.string.system));
    }
  }

  final ProcessIconTask task;
}
