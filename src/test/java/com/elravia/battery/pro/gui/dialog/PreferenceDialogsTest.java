package com.elravia.battery.pro.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import com.elravia.battery.control.Action;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The settings dialogs store each choice under the preference key, and in the BatteryConstants
 * field, that the service and the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceDialogsTest {

	private BatteryApplication app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = BatteryApplication.app;
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void wirelessIntervalGoesToTheFieldTheServiceReadsAtScreenOff() {
		WirelessHandlerDialog dialog = new WirelessHandlerDialog(app);
		dialog.show();
		dialog.findViewById(R.id.upImageButton).performClick();
		dialog.findViewById(R.id.upImageButton).performClick();
		assertEquals(7, prefs.getInt("WirelessInterval", 0));
		assertEquals(7, BatteryConstants.warnLevel);

		dialog.findViewById(R.id.notificationLayout).performClick();
		assertFalse(prefs.getBoolean("TurnOnWireless", true));
		assertEquals(View.GONE, dialog.findViewById(R.id.intervalLayout).getVisibility());
	}

	@Test
	public void wifiScanIntervalIsSavedOnlyOnContinueAndSentToTheListener() {
		final int[] sentInterval = new int[1];
		OnIntervalChangedListener listener = new OnIntervalChangedListener() {
			public void onIntervalChanged() {
				sentInterval[0] = BatteryConstants.iconSize;
			}
		};
		WifiScanIntervalDialog dialog = new WifiScanIntervalDialog(app, listener);
		dialog.show();
		dialog.findViewById(R.id.downImageButton).performClick();
		dialog.findViewById(R.id.cancelButton).performClick();
		assertFalse(prefs.contains("WiFiInterval"));

		dialog = new WifiScanIntervalDialog(app, listener);
		dialog.show();
		dialog.findViewById(R.id.downImageButton).performClick();
		dialog.findViewById(R.id.continueButton).performClick();
		assertEquals(599, prefs.getInt("WiFiInterval", 0));
		assertEquals(599, sentInterval[0]);
	}

	@Test
	public void alertTogglesAreStoredWithTheirFlags() {
		BeepPopupDialog dialog = new BeepPopupDialog(app);
		dialog.show();
		dialog.findViewById(R.id.chargerStatusRelativeLayout).performClick();
		dialog.findViewById(R.id.powerFullRelativeLayout).performClick();
		assertTrue(prefs.getBoolean(BatteryConstants.chargeStatusTipKey, false));
		assertTrue(BatteryConstants.wakeLockHeld);
		assertFalse(prefs.getBoolean(BatteryConstants.powerFullTipKey, true));
		assertFalse(BatteryConstants.vibrateEnabled);
	}

	@Test
	public void floatationAndNotificationStylesAreStoredAndTheServiceIsTold() {
		FloatationWindowDialog window = new FloatationWindowDialog(app);
		window.show();
		window.findViewById(R.id.alwaysTopRelativeLayout).performClick();
		assertEquals(1, prefs.getInt(BatteryConstants.windowTypeKey, 0));
		assertEquals(1, BatteryConstants.tipCountB);
		assertEquals("android.intent.action.UPDATE_FLOATATION_BG_DIALOG", lastBroadcast());

		new FloatationContentDialog(app).findViewById(R.id.cpuLoadToggleButton).performClick();
		assertEquals(5, prefs.getInt(BatteryConstants.contentTypeKey, 0));
		new FloatationAnimationDialog(app).findViewById(R.id.slideTopRelativeLayout).performClick();
		assertEquals(3, BatteryConstants.tipCountA);

		new NotificationStyleDialog(app).findViewById(R.id.leafOneRelativeLayout).performClick();
		assertEquals(12, prefs.getInt(BatteryConstants.notificationTypeKey, 0));
		assertEquals(12, BatteryConstants.lastLevel);
		assertEquals("android.intent.action.UPDATE_NOTIFICATION_STYLE", lastBroadcast());
		// A reopened dialog shows the stored choice.
		assertTrue(((RadioButton) new NotificationStyleDialog(app).findViewById(R.id.leafOneToggleButton)).isChecked());
	}

	@Test
	public void sortOrderIsStoredAndTheListRebuilt() {
		final int[] runs = new int[1];
		SortAppDialog dialog = new SortAppDialog(app);
		dialog.setListener(new Action() {
			public void execute() {
				runs[0]++;
			}
		});
		dialog.findViewById(R.id.comparisonLayout).performClick();
		assertEquals(2, prefs.getInt("SortApp", 1));
		assertEquals(2, BatteryConstants.minLevelA);
		assertFalse(((RadioButton) dialog.findViewById(R.id.totalToggleButton)).isChecked());
		assertEquals(1, runs[0]);
	}

	@Test
	public void firstTipContinueRecordsTheFirstRun() {
		final boolean[] continued = new boolean[1];
		FirstTipDialog dialog = new FirstTipDialog(app);
		dialog.setListener(new TipActionListener() {
			public void onContinue() {
				continued[0] = true;
			}

			public void onSkip() {
			}

			public void onClose() {
			}
		});
		dialog.show();
		dialog.findViewById(R.id.continueButton).performClick();
		assertTrue(prefs.getBoolean("RunFirst", false));
		assertTrue(continued[0]);
	}
}
