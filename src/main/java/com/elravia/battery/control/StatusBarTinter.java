package com.elravia.battery.control;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar and navigation bar: a plain view of the bar's
 * height is laid over the top, or the bottom, of the window's decor view.
 */
public final class StatusBarTinter {
	private final Activity activity;
	private View statusBarView;
	private View navigationBarView;

	public StatusBarTinter(Activity activity) {
		this.activity = activity;
	}

	public final void enableStatusBarTint() {
		if (statusBarView == null) {
			statusBarView = addTintView(Gravity.TOP, "status_bar_height");
		}
	}

	public final void enableNavigationBarTint() {
		if (navigationBarView == null) {
			navigationBarView = addTintView(Gravity.BOTTOM, "navigation_bar_height");
		}
	}

	public final void setStatusBarColor(int color) {
		if (statusBarView != null) {
			statusBarView.setBackgroundColor(color);
		}
	}

	public final void setNavigationBarColor(int color) {
		if (navigationBarView != null) {
			navigationBarView.setBackgroundColor(color);
		}
	}

	private View addTintView(int gravity, String heightName) {
		Resources res = activity.getResources();
		int id = res.getIdentifier(heightName, "dimen", "android");
		int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
		View view = new View(activity);
		((ViewGroup) activity.getWindow().getDecorView()).addView(view,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
		return view;
	}
}
