package com.elravia.battery.pro;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.elravia.battery.pro.drawer.DrawerArrowDrawable;
import com.elravia.battery.pro.gui.BaseActivity;
import com.elravia.battery.pro.gui.fragment.LeftFragment;
import com.elravia.battery.pro.gui.fragment.RightFragment;
import com.elravia.battery.pro.gui.phone.BatteryPhoneManagerFragment;
import com.elravia.battery.pro.gui.tablet.BatteryTabletManagerFragment;

/**
 * The launcher. Its content is the phone or, on a large screen, the tablet main screen, which
 * gets the launch extras (RunCustomActivity, android.intent.extra.MODE_TYPE, the widgets'
 * EXTRA_MODE and EXTRA_TYPE) as its arguments. The sliding menu holds the navigation list on the
 * left and the quick settings on the right; the home button toggles the left one, and
 * RunSwitchActivity opens the right one.
 */
public class BatteryManagerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BatteryApplication app = (BatteryApplication) getApplication();
		// a large screen is a tablet
		app.setPhone((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				< Configuration.SCREENLAYOUT_SIZE_LARGE);
		app.setWindow(getWindow());
		app.setSlidingMenu(getSlidingMenu());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(new DrawerArrowDrawable(this) {
		});
		Fragment main = app.isPhone() ? new BatteryPhoneManagerFragment() : new BatteryTabletManagerFragment();
		main.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new LeftFragment())
				.replace(R.id.menu_frame_two, new RightFragment())
				.replace(R.id.content_frame, main)
				.commit();
		if (getIntent().getBooleanExtra("RunSwitchActivity", false)) {
			getSlidingMenu().showSecondaryMenu(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getSlidingMenu().toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Shows the fragment in place of the content; back returns to the one before. */
	public void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.addToBackStack(null)
				.commit();
		getSlidingMenu().showContent(true);
	}

	public void replaceFragmentWithBackStack(Fragment fragment) {
		showFragment(fragment);
	}

	/** Shows the fragment in place of the content and forgets the screens before it. */
	public void replaceFragmentAndClear(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent(true);
	}
}
