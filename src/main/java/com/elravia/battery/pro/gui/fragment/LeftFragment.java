/*
 * Side-menu fragment. After activity creation it colours the left toolbar by the saved theme
 * index, adds an inflated logo view, and hides the toolbar when the app is not running as a phone.
 * It also sets this fragment as the click listener on each menu row and registers itself with the
 * sliding menu. Row clicks ask BatteryManagerActivity to show another fragment, mostly on the back
 * stack. The optimize row clears the stack instead and picks a phone or tablet fragment. The help
 * row opens a web page chosen by the locale's language, and sliding-menu callbacks start or clear
 * the logo animation.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.phone.BatteryPhoneManagerFragment;
import com.elravia.battery.pro.gui.tablet.BatteryTabletManagerFragment;
import com.elravia.battery.pro.slidingui.MenuAnimationListener;
import com.elravia.battery.pro.slidingui.SlidingMenuListener;

import java.util.Locale;

public class LeftFragment extends Fragment implements OnClickListener, MenuAnimationListener,
		SlidingMenuListener {

	/**
	 * Inflated once in onActivityCreated and added to the toolbar; the animation callbacks check
	 * it for null because they can run before that.
	 */
	private TextView logoView;

	private SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.leftsettingslayout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getBaseContext());
		// The stored index selects the toolbar colour from BatteryConstants.chartColors; with
		// nothing saved, index 0 is used.
		BatteryConstants.displayMode = preferences.getInt(
							"ThemeNewBackground", 0);
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.leftToolbar);
		toolbar.setPadding(0, 0, 0, 0);
		toolbar.setBackgroundColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
		logoView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.leftlogolayout,  null);
		toolbar.addView(logoView);
		// When the application reports a non-phone device, the toolbar is hidden after being set
		// up.
		if (BatteryApplication.app != null && !BatteryApplication.app.isPhone()) {
			toolbar.setVisibility(View.GONE);
		}
		getActivity().findViewById(R.id.defenseSettingsLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.optimizeSettingsLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.statisticsSettingsLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.settingsSettingsLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.cpuSettingsLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.rankingLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.appSettingsLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.helpSettingsLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.upgradeSettingsLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.safekillSettingsLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.scanSettingsLayout).setOnClickListener(this);
		// Registering here lets the sliding menu call stopLogoAnimation and onMenuOpened on this
		// fragment.
		BatteryApplication.app.getSlidingMenu().setMenuAnimationListener(this);
		BatteryApplication.app.getSlidingMenu().setSlidingMenuListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch checks that the fragment is attached before casting the activity to
		// BatteryManagerActivity.
		if (v.getId() == R.id.defenseSettingsLayout) {
			if (getActivity() != null) {
			((BatteryManagerActivity) getActivity())
					.replaceFragmentWithBackStack(new DefenceFragment());
			}
		} else if (v.getId() == R.id.scanSettingsLayout) {
			if (getActivity() != null) {
		    ((BatteryManagerActivity) getActivity())
					.replaceFragmentWithBackStack(new BatteryScanFragment());
			}
		} else if (v.getId() == R.id.optimizeSettingsLayout) {
			if (getActivity() != null) {
				// Unlike the other rows, this one replaces and clears rather than adding to the
				// back stack, and it chooses the manager fragment by device type.
				if (BatteryApplication.app.isPhone()) {
			    ((BatteryManagerActivity) getActivity())
						.replaceFragmentAndClear(new BatteryPhoneManagerFragment());
				} else {
					((BatteryManagerActivity) getActivity())
					.replaceFragmentAndClear(new BatteryTabletManagerFragment());
				}
			}
		} else if (v.getId() == R.id.appSettingsLayout) {
			if (getActivity() != null) {
			    ((BatteryManagerActivity) getActivity())
					.replaceFragmentWithBackStack(new AppStatisticsFragment());
			}
		} else if (v.getId() == R.id.settingsSettingsLayout) {
			if (getActivity() != null) {
			 ((BatteryManagerActivity) getActivity())
					.replaceFragmentWithBackStack(new SettingsFragment());
			}
		} else if (v.getId() == R.id.cpuSettingsLayout) {
			if (getActivity() != null) {
			((BatteryManagerActivity) getActivity())
			.replaceFragmentWithBackStack(new CpuStatsFragment());
			}
		} else if (v.getId() == R.id.statisticsSettingsLayout) {
			if (getActivity() != null) {
			((BatteryManagerActivity) getActivity())
			.replaceFragmentWithBackStack(new LogInfoFragment());	
			}
		} else if (v.getId() == R.id.upgradeSettingsLayout) {
			if (getActivity() != null) {
			((BatteryManagerActivity) getActivity())
			.replaceFragmentWithBackStack(new UpgradeFragment());	
			}
		} else if (v.getId() == R.id.safekillSettingsLayout) {
			if (getActivity() != null) {
			    ((BatteryManagerActivity) getActivity())
			        .replaceFragmentWithBackStack(new SafeCleanFragment());	
			}
		} else if (v.getId() == R.id.helpSettingsLayout) {
			try {
			    Intent intent;
			    String langCountry;  
			    Locale locale = getResources().getConfiguration().locale;
			    String lang = locale.getLanguage();
			    // langCountry ends up either "zh" or empty, so only Chinese-language locales get
			    // the localized page and every other language gets the default page.
			    if ("zh".equals(lang)) {
			    	langCountry = lang;
			    } else {
			    	langCountry = "";
			    }
				if (langCountry.equals("zh")) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.batteryapp.example/cn/blog/guide"));
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.batteryapp.example/blog/help"));
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);
			} catch (Exception e) {
				CustomizeToast.makeText(getActivity().getBaseContext(), R.string.can_not_run_this_app,
						                Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			}
		} else if (v.getId() == R.id.rankingLayout) {
			if (getActivity() != null) {
				((BatteryManagerActivity) getActivity())
				.replaceFragmentWithBackStack(new WorldRankingFragment());
			}
		}
	}

	@Override
	public final void stopLogoAnimation() {
		// The condition reduces to: attached and the activity is not finishing.
		if (getActivity() != null && (getActivity() == null || !getActivity().isFinishing())) {
			if (logoView != null) {
			    logoView.clearAnimation();
			}
		}
	}

	@Override
	public final void onMenuOpened() {
		if (getActivity() != null && (getActivity() == null || !getActivity().isFinishing())) {
        // Any exception from loading or starting the animation is swallowed, so opening the menu
        // never fails because of the logo.
        try {
		    if (logoView != null) {
			    logoView.startAnimation(AnimationUtils.loadAnimation(getActivity().getBaseContext(), 	
						R.anim.undock_left));
		    }
        } catch (Exception e) {
        }
		}
	}
}
