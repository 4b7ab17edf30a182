/*
 * Runs on the UI thread after AppIconTask posts it to the row's ImageView, copying that task's
 * bitmap and label into the views. A missing or recycled bitmap clears the image and an empty
 * label hides the label view. Any exception or OutOfMemoryError clears the image and hides an
 * emptied label.
 */
package com.elravia.battery.control;

import android.view.View;

import com.common.util.StringUtils;

final class IconUpdateTask implements Runnable {

    final AppIconTask task;

    public IconUpdateTask(AppIconTask task) {
        this.task = task;
    }

    public final void run() {
        // A loader cancelled between the post and this run leaves the views as they were.
        if (task.owner.cancelled) {
            return;
        }
        try {
            if ((task.bitmap != null) && (!task.bitmap.isRecycled()))
                task.imageView.setImageBitmap(task.bitmap);
            else
                task.imageView.setImageBitmap(null);
            if (!StringUtils.isEmpty(task.label)) {
                task.labelView.setText(task.label);
                task.labelView.setVisibility(View.VISIBLE);
            } else {
                task.labelView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            task.imageView.setImageBitmap(null);
            task.labelView.setText("");
            task.labelView.setVisibility(View.GONE);
        } catch (OutOfMemoryError oom) {
            task.imageView.setImageBitmap(null);
            task.labelView.setText("");
            task.labelView.setVisibility(View.GONE);
        }
    }
}
