/*
 * Runs on the UI thread after IconLoadTask posts it, and applies the loaded bitmap to its row. A
 * usable icon is shown with bgImage visible and tvStatus hidden. A null or recycled bitmap, or any
 * error while setting it, shows the ic_app placeholder with bgImage hidden and tvStatus visible.
 */
package com.elravia.battery.control;

import android.view.View;

import com.elravia.battery.pro.R;

final class IconApplyTask implements Runnable
{
	IconApplyTask(IconLoadTask task)
	{
		this.task = task;
	}
	
	public final void run()
	{
		  if (task.loader.stopped) {
			  return;
		  } else {
			  try{
		    	  if(null == this.task.icon || this.task.icon.isRecycled()) {
		    		  this.task.appIcon.setImageResource(R.drawable.ic_app);
		    		  this.task.bgImage.setVisibility(View.GONE);
		    		  this.task.tvStatus.setVisibility(View.VISIBLE);
		    		  return;
		    	  }
		    	  this.task.appIcon.setImageBitmap(this.task.icon);
		    	  this.task.bgImage.setVisibility(View.VISIBLE);
		    	  this.task.tvStatus.setVisibility(View.GONE);
			  } catch (OutOfMemoryError oom) {
				  this.task.appIcon.setImageResource(R.drawable.ic_app);
				  this.task.bgImage.setVisibility(View.GONE);
    			  this.task.tvStatus.setVisibility(View.VISIBLE);
			  } catch (Exception e) {
				  this.task.appIcon.setImageResource(R.drawable.ic_app);
				  this.task.bgImage.setVisibility(View.GONE);
    			  this.task.tvStatus.setVisibility(View.VISIBLE);
			  }
		  }
	}
	
	final IconLoadTask task;
}
