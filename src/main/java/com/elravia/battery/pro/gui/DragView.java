package com.elravia.battery.pro.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.elravia.battery.item.ModeItem;
import com.elravia.battery.pro.R;

/**
 * A translucent window holding a snapshot of a row, moved with the finger during a drag.
 */
final class DragView {
    private final WindowManager.LayoutParams layoutParams;
    private final int grabOffset;
    private final int groupHeight;
    private final WindowManager windowManager;
    private final ModeItem item;
    private final int rawOffset;
    private Bitmap bitmap;
    private ImageView imageView;

    public DragView(Context context, ModeItem item, ViewGroup group, MotionEvent event) {
        this.item = item;
        int touchY = (int)event.getY();
        // Distance from the row's top to the touch point, kept so the row does not jump under the
        // finger.
        this.grabOffset = touchY - group.getTop();
        // Converts view-relative y to screen y. Example: y 130, rawY 380 gives 250.
        this.rawOffset = (int)event.getRawY() - touchY;
        this.groupHeight = group.getHeight();
        // Toggling the cache off and on forces a fresh drawing of the row.
        group.setDrawingCacheEnabled(false);
        group.setDrawingCacheEnabled(true);
        Bitmap snapshot = Bitmap.createBitmap(group.getDrawingCache());
        this.bitmap = snapshot;
        this.layoutParams = new LayoutParams();
        LayoutParams params = this.layoutParams;
        params.gravity = 48;
        params.alpha = 0.65F;
        params.x = 0;
        // Equals the row's top plus rawOffset. Example: top 100, rawOffset 250 gives 350, exactly
        // over the row.
        params.y = touchY - this.grabOffset + this.rawOffset;
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.WRAP_CONTENT;
        params.flags = 408;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;
        ImageView view = new ImageView(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.black));
        // A recycled or absent snapshot leaves only the black background.
        if(snapshot != null && !snapshot.isRecycled()) {
            view.setImageBitmap(snapshot);
        }

        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager manager = this.windowManager;
        manager.addView(view, params);
        this.imageView = view;
    }

    final void moveTo(int y) {
        LayoutParams params = this.layoutParams;
        // Keeps the same grab point under the finger as y changes.
        params.y = y - this.grabOffset + this.rawOffset;
        WindowManager manager = this.windowManager;
        ImageView view = this.imageView;
        manager.updateViewLayout(view, params);
    }

    final void remove() {
        WindowManager manager = this.windowManager;
        ImageView view = this.imageView;
        // The view is removed before the bitmap is recycled, so nothing draws a recycled bitmap.
        manager.removeView(view);
        view.setVisibility(View.INVISIBLE);
        this.imageView = null;
        if(this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

    }

    final ModeItem getItem() {
        return this.item;
    }

    /**
     * Screen center of the dragged row for finger y. Example: y 200, grab 30, height 80 gives 210.
     */
    final int centerYFor(int y) {
        return y - this.grabOffset + this.groupHeight / 2;
    }
}
