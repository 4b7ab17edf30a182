package com.elravia.battery.pro.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravia.battery.control.CpuFreqManager;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.StartApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The CPU, statistics (log), memory, system and ranking screens, opened from the navigation menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearRoot() {
		System.clearProperty("onebattery.cpu.root");
	}

	/** A phone's cpufreq limits of cpu0, for the native library. */
	private void cpufreq(String min, String max) throws Exception {
		File dir = folder.newFolder("cpu", "cpu0", "cpufreq");
		write(new File(dir, "cpuinfo_min_freq"), min);
		write(new File(dir, "cpuinfo_max_freq"), max);
		System.setProperty("onebattery.cpu.root", dir.getParentFile().getParent());
		CpuFreqManager.init();
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text + "\n");
		writer.close();
	}

	private static BatteryManagerActivity start() throws Exception {
		return (BatteryManagerActivity) StartApp.launch(StartApp.batteryChanged(57, 100,
				BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_GOOD, 3900, 315));
	}

	private static String text(BatteryManagerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String[] fields(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path))).trim().split("\\s+");
	}

	/** The cores of this machine: its cpuN folders, none where /sys/devices/system/cpu is absent. */
	private static int cores() {
		int count = 0;
		String[] names = new File("/sys/devices/system/cpu").list();
		for (int i = 0; names != null && i < names.length; i++) {
			count += names[i].matches("cpu[0-9]+") ? 1 : 0;
		}
		return count;
	}

	/** MemTotal of /proc/meminfo in bytes. */
	private static long memTotal() throws Exception {
		return Long.parseLong(fields("/proc/meminfo")[1]) * 1024;
	}

	@Test
	public void cpuScreenShowsFrequencyLimitsCoresAndLoads() throws Exception {
		cpufreq("384000", "1512000");
		BatteryManagerActivity activity = start();
		activity.findViewById(R.id.cpuSettingsLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("384MHz - 1512MHz", text(activity, R.id.clockSpeed));
		int count = cores();
		assertEquals(String.valueOf(count), text(activity, R.id.cores));
		int[] rows = { R.id.cpuCore0Layout, R.id.cpuCore1Layout, R.id.cpuCore7Layout };
		int[] index = { 0, 1, 7 };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(index[i] < count ? View.VISIBLE : View.GONE, activity.findViewById(rows[i]).getVisibility());
		}

		// the refresh runs on a thread of its own and posts its figures to the screen
		String[] loads = fields("/proc/loadavg");
		for (int i = 0; i < 1000 && text(activity, R.id.cpuUtilization).isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String[] after = fields("/proc/loadavg");
		String load = text(activity, R.id.cpuload1);
		assertTrue(load, load.equals(Float.parseFloat(loads[0]) + "%") || load.equals(Float.parseFloat(after[0]) + "%"));
		// the first read measures the busy share of all ticks since boot
		String[] stat = fields("/proc/stat");
		long idle = Long.parseLong(stat[4]);
		long total = 0;
		for (int i = 1; i <= 7; i++) {
			total += Long.parseLong(stat[i]);
		}
		String shown = text(activity, R.id.cpuUtilization);
		double busyShare = Double.parseDouble(shown.replace("%", "").replace(",", "."));
		assertEquals((total - idle) * 100.0 / total, busyShare, 1.0);
		// a core without a cpufreq folder counts as stopped; with no cores listed there is no row
		String core0 = text(activity, R.id.cpuCore0Value);
		assertTrue(core0, count == 0 ? core0.isEmpty()
				: new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").exists()
				? core0.matches("\\d+MHz") : core0.equals(activity.getString(R.string.stoped)));
	}

	@Test
	public void statisticsChartTheBatteryBroadcastAndOpenMemoryAndSystemInfo() throws Exception {
		BatteryManagerActivity activity = start();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = memTotal() / 4;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		activity.findViewById(R.id.statisticsSettingsLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("75%", text(activity, R.id.ramPrecentText));
		assertEquals(Formatter.formatFileSize(activity, memTotal()), text(activity, R.id.ramTotalText));
		// the bar counts kilobytes, so more than 2 GB of memory still fits it
		ProgressBar ram = (ProgressBar) activity.findViewById(R.id.ramProgressBar);
		assertEquals(memTotal() / 1024, ram.getMax());
		assertEquals(memTotal() / 1024 * 3 / 4, ram.getProgress(), 1);
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.voltageLinearLayout)).getChildCount());

		activity.sendBroadcast(StartApp.batteryChanged(56, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0,
				BatteryManager.BATTERY_HEALTH_GOOD, 4012, 367));
		shadowOf(Looper.getMainLooper()).idle();
		double[] voltages = values(LogInfoFragment.voltageQueue);
		assertEquals(4012, voltages[voltages.length - 1], 0);
		// the temperature chart keeps its samples in cpuFreqQueue
		double[] temperatures = values(LogInfoFragment.cpuFreqQueue);
		assertEquals(36.7, temperatures[temperatures.length - 1], 1e-9);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tempLinearLayout).getVisibility());
		// a frosty battery hides the temperature chart with its label, a warm one brings both back
		activity.sendBroadcast(StartApp.batteryChanged(56, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0,
				BatteryManager.BATTERY_HEALTH_GOOD, 4012, -15));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.tempLinearText).getVisibility());
		activity.sendBroadcast(StartApp.batteryChanged(56, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0,
				BatteryManager.BATTERY_HEALTH_GOOD, 4012, 367));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tempLinearText).getVisibility());

		activity.findViewById(R.id.memoryLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.memoryLayout);
		View first = rows.getChildAt(0);
		assertEquals("MemTotal", ((TextView) first.findViewById(R.id.memName)).getText().toString());
		assertEquals(Formatter.formatFileSize(activity, memTotal()),
				((TextView) first.findViewById(R.id.memValue)).getText().toString());
		// a count without a unit, such as HugePages_Total, is shown as it stands
		for (int i = 0; i < rows.getChildCount(); i++) {
			String value = ((TextView) rows.getChildAt(i).findViewById(R.id.memValue)).getText().toString();
			assertTrue(((TextView) rows.getChildAt(i).findViewById(R.id.memName)).getText() + " is empty", value.trim().length() > 0);
		}

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSystemProperties.override("ro.product.model", "T-1000");
		activity.findViewById(R.id.systemLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("T-1000", text(activity, R.id.model));
		android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, text(activity, R.id.screenResolution));
	}

	private static double[] values(com.elravia.base.ui.GraphView.Queue queue) {
		com.elravia.base.ui.GraphView.GraphViewData[] data = queue.getResetXValueQueueData();
		double[] values = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			values[i] = data[i].valueY;
		}
		return values;
	}

	/** Keeps what a page posts: Robolectric's WebView loads nothing. */
	@Implements(WebView.class)
	public static class PostRecorder extends ShadowWebView {
		static String url;
		static String body;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			PostRecorder.url = url;
			PostRecorder.body = new String(postData);
		}
	}

	@Test
	@Config(shadows = PostRecorder.class)
	public void rankingPostsTheCpuOfThePhone() throws Exception {
		cpufreq("300000", "2265600");
		BatteryManagerActivity activity = start();
		activity.findViewById(R.id.rankingLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.battery-cloud.example/cloud/index.php", PostRecorder.url);
		String body = URLDecoder.decode(PostRecorder.body, "UTF-8");
		assertTrue(body, body.startsWith("ranking=true&"));
		assertTrue(body, body.contains("&core=" + cores() + "&"));
		assertTrue(body, body.contains("&cpuminfreq=300000&cpumaxfreq=2265600&"));
		assertTrue(body, body.contains("&sleeppercent="));
	}
}
