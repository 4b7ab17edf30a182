/*
 * PopupWindow subclass in which each constructor passes its arguments straight to the platform
 * constructor and then calls init. Every instance is therefore focusable, touchable from outside,
 * given a background drawable and the PopupwindowInStyle animation.
 */
package com.elravia.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.elravia.battery.pro.R;

public class BestPopupWindow extends PopupWindow{
	
	/**
	 * This four-argument platform constructor exists only from API 21, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	public BestPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
		init();
	}
	
	public BestPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init();
	}
	
	@SuppressWarnings("deprecation")
	public BestPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public BestPopupWindow(Context context) {
		super(context);
		
		init();
	}
	
	public BestPopupWindow(int width, int height) {
		super(width, height);
		
		init();
	}
	
	public BestPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
		
		init();
	}
	
	public BestPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		
		init();
	}
	
	public BestPopupWindow(View contentView) {
		super(contentView);
		
		init();
	}
	
	private void init() {
		this.setFocusable(true);
        this.setOutsideTouchable(true);
        // An empty bitmap drawable gives the popup a background, which the platform popup relies
        // on to react to outside touches and the back key.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.PopupwindowInStyle);
	}

	/**
	 * Dismisses on any touch passed in and returns false, so the event is not marked as consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		this.dismiss();
		return false;
	}
}
