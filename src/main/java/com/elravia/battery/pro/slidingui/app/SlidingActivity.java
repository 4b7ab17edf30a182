package com.elravia.battery.pro.slidingui.app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.elravia.battery.pro.slidingui.SlidingMenu;

/**
 * An activity whose content view is a SlidingMenu. The back key closes an open menu first.
 */
@SuppressWarnings("deprecation")
public class SlidingActivity extends ActionBarActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent(true);
		} else {
			super.onBackPressed();
		}
	}
}
