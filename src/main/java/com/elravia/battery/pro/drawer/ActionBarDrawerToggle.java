/*
 * Extends the support-library drawer toggle so that, when a DrawerArrowDrawable is set, drawer
 * events drive that drawable's progress and direction instead of the parent's indicator. The
 * action bar's home icon and content description are updated to match. Every overridden callback
 * checks drawerArrowDrawable first and defers to the superclass when it is null. Open, close and
 * slide events set progress (0 closed, 1 open, the slide offset in between) only when animateArrow
 * is true. syncState and setDrawerIndicatorEnabled reinstall the drawable as the up indicator and
 * refresh the description. Nothing in this class assigns the protected fields.
 */
package com.elravia.battery.pro.drawer;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class ActionBarDrawerToggle extends
		android.support.v7.app.ActionBarDrawerToggle {
	private static final String TAG = ActionBarDrawerToggle.class.getName();

	protected ActionBarActivity activity;

	protected boolean animateArrow;

	protected int closeContentDescRes;

	protected DrawerArrowDrawable drawerArrowDrawable;

	protected DrawerLayout drawerLayout;

	protected int openContentDescRes;

	/**
	 * Gives the parent null activity and layout and zero string resources, so the real state lives
	 * only in the protected fields below.
	 */
	protected ActionBarDrawerToggle() {
		super(null, null, 0, 0);
	}

	/**
	 * With the custom drawable present the indicator is reported as enabled, whatever
	 * setDrawerIndicatorEnabled last received.
	 */
	public boolean isDrawerIndicatorEnabled() {
		if (this.drawerArrowDrawable == null) {
			return super.isDrawerIndicatorEnabled();
		}
		return true;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (this.drawerArrowDrawable == null) {
			super.onConfigurationChanged(newConfig);
		} else {
			// Re-applies progress, icon and description from the current drawer state instead of
			// letting the parent rebuild its own indicator.
			syncState();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public void onDrawerClosed(View drawerView) {
		if (this.drawerArrowDrawable == null) {
			super.onDrawerClosed(drawerView);
		} else {
			// When animateArrow is false the drawable keeps its current progress and only the
			// description changes.
			if (this.animateArrow) {
				this.drawerArrowDrawable.setProgress(0.0f);
			}
			updateActionBarDescription();
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		if (this.drawerArrowDrawable == null) {
			super.onDrawerOpened(drawerView);
		} else {
			if (this.animateArrow) {
				this.drawerArrowDrawable.setProgress(1.0f);
			}
			updateActionBarDescription();
		}
	}

	public void onDrawerSlide(View drawerView, float slideOffset) {
		if (this.drawerArrowDrawable == null) {
			super.onDrawerSlide(drawerView, slideOffset);
			return;
		}
		if (this.animateArrow) {
			// Direction is true while the start drawer is not yet open, so opening and closing
			// slides rotate the arrow opposite ways; the slide offset, 0 to 1, becomes progress
			// directly.
			this.drawerArrowDrawable
					.setDirection(!this.drawerLayout
							.isDrawerOpen(GravityCompat.START));
			this.drawerArrowDrawable.setProgress(slideOffset);
		}
	}

	private void setActionBarUpIndicator() {

		if (activity == null) {
			return;
		}

		try {
			android.support.v7.app.ActionBar actionbar = activity
					.getSupportActionBar();
			// Looks up setHomeAsUpIndicator by reflection; any failure, including invoking it on a
			// null action bar, lands in the fallback below.
			Method method = ActionBar.class.getDeclaredMethod(
					"setHomeAsUpIndicator", Drawable.class);
			method.invoke(actionbar, drawerArrowDrawable);
		} catch (Exception e) {
			Log.e(TAG, "setActionBarUpIndicator error", e);
			// Fallback: if the home view's parent has exactly two children, the child that is not
			// home is taken as the up indicator and, if it is an ImageView, gets the drawable; any
			// other layout is left unchanged.
			View home = activity.findViewById(android.R.id.home);
			if (home == null) {
				return;
			}
			ViewGroup parent = (ViewGroup) home.getParent();
			int childCount = parent.getChildCount();
			if (childCount != 2) {
				return;
			}
			View first = parent.getChildAt(0);
			View second = parent.getChildAt(1);
			View up = first.getId() == android.R.id.home ? second : first;
			if (!(up instanceof ImageView)) {
				return;
			}
			// Set the image drawable to your drawer icon
			ImageView upIndicatorView = (ImageView) up;
			upIndicatorView.setImageDrawable(drawerArrowDrawable);
		}

	}

	private void updateActionBarDescription() {
		if (activity == null) {
			return;
		}
		android.support.v7.app.ActionBar actionbar = activity
				.getSupportActionBar();
		if (actionbar != null) {
			try {
				// Passes openContentDescRes when the start drawer is open, otherwise
				// closeContentDescRes; reflection failures are logged and ignored, and a null
				// action bar skips the update.
				Method method = ActionBar.class.getDeclaredMethod(
						"setHomeActionContentDescription", Integer.TYPE);
				method.invoke(
						actionbar,
						new Object[] { this.drawerLayout
								.isDrawerOpen(GravityCompat.START) ? openContentDescRes
								: closeContentDescRes });
				return;
			} catch (Exception ex) {
				Log.e(TAG, "setActionBarUpIndicator", ex);
				return;
			}
		}
	}

	public void setDrawerIndicatorEnabled(boolean enable) {

		if (this.drawerArrowDrawable == null) {
			super.setDrawerIndicatorEnabled(enable);
		} else {
			// The enable flag is not read on this path; the drawable is reinstalled and the
			// description refreshed.
			setActionBarUpIndicator();
			updateActionBarDescription();
		}
	}

	public void syncState() {
		if (this.drawerArrowDrawable == null) {
			super.syncState();
		} else {
			if (this.animateArrow) {
				// Snaps progress to 1 or 0 from the layout's current state, replacing any
				// in-between slide offset.
				if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
					this.drawerArrowDrawable.setProgress(1.0f);
				} else {
					this.drawerArrowDrawable.setProgress(0.0f);
				}
			}
			setActionBarUpIndicator();
			updateActionBarDescription();
		}
	}
}
