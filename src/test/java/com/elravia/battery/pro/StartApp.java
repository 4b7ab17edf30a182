package com.elravia.battery.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravia.base.ui.RadialProgressWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.time.Duration;

/**
 * The start command (README, "Start"): starts the app under Robolectric the way Android does. It
 * takes the launcher activity from the manifest, sends the sticky ACTION_BATTERY_CHANGED broadcast
 * that a phone's system would (and writes the same battery into the power supply files that the
 * native library reads), lets Robolectric create the Application and that activity up to visible,
 * prints the texts the screen shows and saves a PNG of the window under the build folder. The
 * battery comes from the system properties level, scale, status, plugged, health, voltage and
 * temperature; -Dtablet=true starts it on a large screen. -Dtap=A,B,... then taps, one after the
 * other, the view showing each text (the word home presses the action bar's home button, which
 * opens and closes the navigation menu) before the screen is printed and saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** the stand-in server of the app's hosts (README, "stubs/"), which the run's HTTP calls reach */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void start() throws Exception {
		PrintStream out = System.out;
		if (Boolean.getBoolean("tablet")) {
			RuntimeEnvironment.setQualifiers("xlarge-land");
		}
		Intent battery = batteryChanged(Integer.getInteger("level", 57), Integer.getInteger("scale", 100),
				Integer.getInteger("status", BatteryManager.BATTERY_STATUS_DISCHARGING),
				Integer.getInteger("plugged", 0), Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD),
				Integer.getInteger("voltage", 3900), Integer.getInteger("temperature", 315));
		Activity activity = launch(battery);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		out.println("Started " + activity.getClass().getName() + " with " + battery.getExtras());
		for (String label : System.getProperty("tap", "").split(",")) {
			if (label.trim().length() > 0) {
				activity = tap(activity, label.trim(), out);
			}
		}

		out.println("Title: " + activity.getTitle());
		printTexts(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView(), out);
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("buildDir", "target"), "start.png");
		FileOutputStream file = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		out.println("Screen saved to " + png.getAbsolutePath());
		out.println("Stand-in server received: " + server.server.received);
	}

	/** Taps the view showing the label, as a finger would; an activity it starts is started. */
	private static Activity tap(Activity activity, String label, PrintStream out) {
		if (label.equals("home")) {
			shadowOf(activity).clickMenuItem(android.R.id.home);
		} else {
			View view = find(activity.getWindow().getDecorView(), label);
			if (view == null) {
				out.println("No view shows \"" + label + "\"");
				return activity;
			}
			while (!view.isClickable() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			view.performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		out.println("Tapped " + label);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null) {
			return activity;
		}
		out.println("Started " + started);
		try {
			Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, started).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		} catch (Exception e) {
			// another app's screen (a browser page): the app stays where it is
		}
		return activity;
	}

	private static View find(View view, String label) {
		if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static Intent batteryChanged(int level, int scale, int status, int plugged, int health, int voltage,
			int temperature) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_PRESENT, true);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
		intent.putExtra(BatteryManager.EXTRA_STATUS, status);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
		intent.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
		intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
		intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		return intent;
	}

	/** Sends the battery as the system does, then starts the manifest's launcher activity. */
	@SuppressWarnings("deprecation")
	public static Activity launch(Intent battery) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		writePowerSupply(battery);
		writeCpuFreq();
		app.sendStickyBroadcast(battery);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The power supply files of a phone with this battery, for onebattery.power.root. */
	private static void writePowerSupply(Intent battery) throws Exception {
		File root = new File(System.getProperty("buildDir", "target"), "power_supply");
		String[] statuses = { "Unknown", "Unknown", "Charging", "Discharging", "Not charging", "Full" };
		String[] healths = { "Unknown", "Unknown", "Good", "Overheat", "Dead", "Over voltage", "Unspecified failure", "Cold" };
		int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
		int health = battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 1);
		int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		write(new File(root, "battery"), "type", "Battery");
		write(new File(root, "battery"), "capacity", "" + battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
				/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
		write(new File(root, "battery"), "status", statuses[status < statuses.length ? status : 1]);
		write(new File(root, "battery"), "health", healths[health < healths.length ? health : 1]);
		write(new File(root, "battery"), "voltage_now", "" + battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) * 1000);
		write(new File(root, "battery"), "temp", "" + battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
		write(new File(root, "ac"), "type", "Mains");
		write(new File(root, "ac"), "online", plugged == BatteryManager.BATTERY_PLUGGED_AC ? "1" : "0");
		write(new File(root, "usb"), "type", "USB");
		write(new File(root, "usb"), "online", plugged == BatteryManager.BATTERY_PLUGGED_USB ? "1" : "0");
		System.setProperty("onebattery.power.root", root.getAbsolutePath());
	}

	/** The cpufreq files of a four-core phone, for onebattery.cpu.root. */
	private static void writeCpuFreq() throws Exception {
		File root = new File(System.getProperty("buildDir", "target"), "cpu");
		String[][] values = { { "cpuinfo_min_freq", "300000" }, { "cpuinfo_max_freq", "1800000" },
				{ "scaling_min_freq", "300000" }, { "scaling_max_freq", "1800000" }, { "scaling_cur_freq", "1200000" },
				{ "scaling_governor", "interactive" }, { "scaling_available_governors", "interactive ondemand powersave performance" },
				{ "scaling_available_frequencies", "300000 600000 1200000 1800000" }, { "scaling_driver", "cpufreq-dt" },
				{ "affected_cpus", "0 1 2 3" }, { "related_cpus", "0 1 2 3" } };
		for (String[] value : values) {
			write(new File(root, "cpu0/cpufreq"), value[0], value[1]);
		}
		System.setProperty("onebattery.cpu.root", root.getAbsolutePath());
	}

	private static void write(File dir, String name, String value) throws Exception {
		dir.mkdirs();
		FileWriter writer = new FileWriter(new File(dir, name));
		writer.write(value + "\n");
		writer.close();
	}

	private static void printTexts(View view, PrintStream out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println("  " + ((TextView) view).getText());
		} else if (view instanceof RadialProgressWidget) {
			out.println("  [battery " + ((RadialProgressWidget) view).getCurrentValue() + "%]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
