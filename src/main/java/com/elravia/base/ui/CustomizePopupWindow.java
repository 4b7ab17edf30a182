/*
 * Toast-like popup that wraps a caller-supplied content view, fills the text view (and optionally
 * the image view) found in it by id, and shows centred over a parent view. showCenter posts the
 * show through a Handler and schedules a dismissal after duration milliseconds. Both runnables
 * check isShowing, so a repeated show or dismiss does nothing.
 */
package com.elravia.base.ui;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elravia.battery.pro.R;

public class CustomizePopupWindow extends PopupWindow {
	/**
	 * Durations are in milliseconds, because they are passed directly to postDelayed.
	 */
	public static final int LENGTH_LONG = 4000;
    public static final int LENGTH_SHORT = 2500;
	
	/**
	 * A Handler made with no arguments binds to the Looper of the constructing thread, so the
	 * popup must be created on a thread that has one, normally the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	private TextView toastText;
	private ImageView toastImage;
	private int duration;
	private String toastStr;
	View parentView;
	
	public CustomizePopupWindow(View parent, View content, int text, int duration){
		super(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		this.parentView = parent;
		this.duration = duration;
		
		// The content view must contain R.id.toastText; the image constructor also needs
		// R.id.toastImage.
		toastText = (TextView) content.findViewById(R.id.toastText);
		toastText.setText(text);
	}
	
	public CustomizePopupWindow(View parent, View content, int text, int duration, int image){
		super(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		this.parentView = parent;
		this.duration = duration;
		
		toastText = (TextView) content.findViewById(R.id.toastText);
		toastText.setText(text);
		
		toastImage = (ImageView) content.findViewById(R.id.toastImage);
		toastImage.setImageResource(image);
	}
	
	public CustomizePopupWindow(View parent, View content, String text, int duration){
		super(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		this.parentView = parent;
		this.duration = duration;
		this.toastStr = text;
		
		toastText = (TextView) content.findViewById(R.id.toastText);
		toastText.setText(this.toastStr);
	}
	
	public void showCenter() {
		// Only a pending show is cancelled here; a dismissal scheduled by an earlier call still
		// runs at its own time.
		mHandler.removeCallbacks(runnableShow);
    	mHandler.post(runnableShow);
    	mHandler.postDelayed(runnable, duration);
    }
	
	private Runnable runnableShow = new Runnable() {
		@Override
		public void run() {
			if(!(CustomizePopupWindow.this.isShowing())) {
				showAtLocation(parentView, Gravity.CENTER, 0, 0);
			}
		}
	};
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(CustomizePopupWindow.this.isShowing()) {
				CustomizePopupWindow.this.dismiss();
			}
		}
	};
}
