/*
 * Last step of the icon-loading path: ImageLoader submits a LoadTask, which fills in bitmap and
 * label on a worker thread and posts this runnable through the task's ImageView.
 */
package com.elravia.battery.control;

import android.view.View;

import com.common.util.StringUtils;
import com.elravia.battery.pro.R;

/**
 * Runs on the UI thread. It shows the loaded bitmap or the placeholder, and shows the label or
 * hides the label view.
 */
final class ApplyResult
  implements Runnable
{
  final LoadTask task;

  ApplyResult(LoadTask task)
  {
    this.task = task;
  }

  @Override
  public final void run()
  {
    // Once ImageLoader.shutdown has set stopped, the views are left untouched.
    if (!this.task.loader.stopped)
    {
      try
      {
        // A recycled bitmap cannot be drawn, so it gets the same placeholder as a null one.
        if ((this.task.bitmap != null) && (!this.task.bitmap.isRecycled()))
          this.task.imageView.setImageBitmap(this.task.bitmap);
        else
          this.task.imageView.setImageResource(R.drawable.ic_power_system);
        if (!StringUtils.isEmpty(this.task.label))
        {
          this.task.labelView.setText(this.task.label);
          this.task.labelView.setVisibility(View.VISIBLE);
        }
        else
        {
          this.task.labelView.setVisibility(View.GONE);
        }
      }
      catch (Exception exception)
      {
        // Any failure while applying, including running out of memory, still leaves the
        // placeholder icon in place.
        this.task.imageView.setImageResource(R.drawable.ic_power_system);
      }
      catch (OutOfMemoryError error)
      {
        this.task.imageView.setImageResource(R.drawable.ic_power_system);
      }
    }
  }
}
