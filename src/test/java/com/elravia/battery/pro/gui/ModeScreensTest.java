package com.elravia.battery.pro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.elravia.base.ui.WheelView;
import com.elravia.battery.control.CpuFreqManager;
import com.elravia.battery.control.ListenerHolder;
import com.elravia.battery.control.ProgressListener;
import com.elravia.battery.item.BatteryMode;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.item.ModePrefs;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.receiver.LockDeviceAdminReceiver;
import com.elravia.battery.pro.service.BatteryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModeScreensTest {

	private static final String MODE_TYPE = "android.intent.extra.MODE_TYPE";

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		ListenerHolder.getInstance().setListener(null);
	}

	/** A phone's cpufreq folder for the native library: three frequencies and three governors. */
	private static void writeCpufreq() throws Exception {
		File root = new File(System.getProperty("buildDir", "target"), "modescreens_cpu");
		File dir = new File(root, "cpu0/cpufreq");
		dir.mkdirs();
		String[][] files = { { "scaling_available_frequencies", "384000 768000 1200000" },
				{ "scaling_available_governors", "ondemand powersave performance" },
				{ "scaling_min_freq", "384000" }, { "scaling_max_freq", "1200000" },
				{ "scaling_governor", "ondemand" }, { "cpuinfo_min_freq", "384000" },
				{ "cpuinfo_max_freq", "1200000" } };
		for (String[] file : files) {
			FileWriter writer = new FileWriter(new File(dir, file[0]));
			writer.write(file[1] + "\n");
			writer.close();
		}
		System.setProperty("onebattery.cpu.root", root.getAbsolutePath());
		CpuFreqManager.init();
	}

	@Test(timeout = 30000)
	public void modeSavedInModeActivityIsReadBackAndAppliedByTheService() throws Exception {
		writeCpufreq();
		Intent open = new Intent(app, ModeActivity.class).putExtra(MODE_TYPE, 1)
				.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true);
		ModeActivity activity = Robolectric.buildActivity(ModeActivity.class, open).setup().get();
		((WheelView) activity.findViewById(R.id.cpumin)).setCurrentItem(0);
		((WheelView) activity.findViewById(R.id.cpumax)).setCurrentItem(1);
		((WheelView) activity.findViewById(R.id.safeKillWheelView)).setCurrentItem(2);
		((Spinner) activity.findViewById(R.id.governorsSpinner)).setSelection(1);
		// with the service running, saving the active mode has the service switch to it
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.process = app.getPackageName();
		running.started = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		activity.findViewById(R.id.saveTurnOn).performClick();

		BatteryMode saved = ModePrefs.loadMode(prefs, 1);
		assertEquals(768000, saved.getMaxCpu());
		assertEquals(384000, saved.getMinCpu());
		assertEquals("powersave", saved.getCpuPolicy());
		assertEquals(2, saved.getKillTime());
		assertEquals(1, ModePrefs.getSavedModeId(prefs, 1));

		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.getBooleanExtra("android.intent.extra.CHANGE_MODE", false));
		assertEquals(1, started.getIntExtra(MODE_TYPE, 0));
		BatteryService service = Robolectric.buildService(BatteryService.class, started).create()
				.startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		Field field = BatteryService.class.getDeclaredField("currentModeSettings");
		field.setAccessible(true);
		BatteryMode applied = (BatteryMode) field.get(service);
		assertEquals(768000, applied.getMaxCpu());
		assertEquals("powersave", applied.getCpuPolicy());
		assertEquals(2, applied.getKillTime());
	}

	@Test
	public void paidModesCloseTheirScreensAndLetTheListenerOfferTheUpgrade() {
		final List<String> calls = new ArrayList<String>();
		ListenerHolder.getInstance().setListener(new ProgressListener() {
			public void onProgress2(int val) {
				calls.add("apply " + val);
			}

			public void onFinished() {
				calls.add("upgrade");
			}
		});
		// as the app opens them, unpaid: the custom mode (also the service's RunCustomActivity route), mode 2
		CustomModeActivity custom = Robolectric.buildActivity(CustomModeActivity.class,
				new Intent(app, CustomModeActivity.class).putExtra(MODE_TYPE, 6)).setup().get();
		ModeActivity mode = Robolectric.buildActivity(ModeActivity.class,
				new Intent(app, ModeActivity.class).putExtra(MODE_TYPE, 2)).setup().get();
		assertTrue(custom.isFinishing());
		assertTrue(mode.isFinishing());
		assertEquals("[upgrade, upgrade]", calls.toString());
		assertFalse(ModePrefs.isCustomMode(prefs));
	}

	private static List<Integer> types(ListAdapter adapter) {
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			types.add(((ModeItem) adapter.getItem(i)).getType());
		}
		return types;
	}

	private static MotionEvent touch(int action, int x, int y) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	@Test(timeout = 30000)
	public void quickSettingsOrderSavedIsTheOrderShownNextStart() throws Exception {
		QuickCustomizeActivity activity = Robolectric.buildActivity(QuickCustomizeActivity.class).setup().get();
		QuickSettingsListView list = (QuickSettingsListView) activity.findViewById(R.id.quickSettingsListView);
		List<Integer> before = types(list.getAdapter());
		// drags the second setting row above the first
		View from = list.getChildAt(2);
		View to = list.getChildAt(1);
		// the row's drag handle
		int x = from.findViewById(R.id.icon).getLeft() + 1;
		assertFalse(list.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2)));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, to.getTop() + 1));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, x, to.getTop() + 1));
		List<Integer> after = types(list.getAdapter());
		assertEquals(before.get(2), after.get(1));
		assertEquals(before.get(1), after.get(2));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		while (!activity.isFinishing()) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// the next start builds the list from what was saved
		((BatteryApplication) app).onCreate();
		activity = Robolectric.buildActivity(QuickCustomizeActivity.class).setup().get();
		list = (QuickSettingsListView) activity.findViewById(R.id.quickSettingsListView);
		assertEquals(after, types(list.getAdapter()));
	}

	@Test(timeout = 30000)
	public void lockScreenLocksWithTheAdminActiveAndAsksForItOtherwise() throws Exception {
		// the lock row of the main screen's quick settings panel
		Activity main = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
		View slot = main.findViewById(R.id.quickLinearLayout14);
		while (slot.getTag() == null) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(11, ((ModeItem) slot.getTag()).getType());
		slot.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), open.getComponent().getClassName());

		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, open).setup().get();
		Intent ask = shadowOf(lock).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		ComponentName admin = new ComponentName(app, LockDeviceAdminReceiver.class);
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		shadowOf((DevicePolicyManager) main.getBaseContext().getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(admin);
		shadowOf(lock).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(lock.isFinishing());

		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(keyguard.isKeyguardLocked());
		slot.performClick();
		assertTrue(keyguard.isKeyguardLocked());
	}
}
