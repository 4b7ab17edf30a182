/*
 * UI-thread step posted by LabelLoadTask: sets the label text, then the loaded bitmap. It falls
 * back to the ic_app placeholder when the bitmap is null, recycled or fails to apply.
 */
package com.elravia.battery.control;

import com.elravia.battery.pro.R;

final class LabelApplyTask
  implements Runnable
{
  LabelApplyTask(LabelLoadTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    if (task.loader.stopped){
        return;
    }
    task.tvLabel.setText(task.label);
    try{
	      if (task.icon != null && !task.icon.isRecycled()) {
	    	task.appIcon.setImageBitmap(task.icon);
	      } else {
	    	task.appIcon.setImageResource(R.drawable.ic_app);
	      }
      } catch (Exception e) {
	 	 task.appIcon.setImageResource(R.drawable.ic_app);
	  } catch (OutOfMemoryError oom) {
		 task.appIcon.setImageResource(R.drawable.ic_app);
	}
  }

  final LabelLoadTask task;
}
