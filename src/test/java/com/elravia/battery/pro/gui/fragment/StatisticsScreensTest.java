package com.elravia.battery.pro.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.BatteryStats;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elravia.base.ui.GraphViewTest;
import com.elravia.battery.adapter.AppStatsItem;
import com.elravia.battery.adapter.BatteryEntry;
import com.elravia.battery.adapter.BatteryEntryComparator;
import com.elravia.battery.adapter.BatteryRecord;
import com.elravia.battery.adapter.SectionItem;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.StartApp;
import com.elravia.battery.pro.gui.BatteryHistoryChart;
import com.elravia.battery.pro.gui.dialog.SortAppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsScreensTest {

	private static BatteryManagerActivity start() throws Exception {
		return (BatteryManagerActivity) StartApp.launch(StartApp.batteryChanged(57, 100,
				BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_GOOD, 3900, 315));
	}

	/** Runs the main looper until the view is shown: the screens load on threads of their own. */
	private static void waitUntilShown(BatteryManagerActivity activity, int id) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			View view = activity.findViewById(id);
			if (view != null && view.isShown()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
	}

	private static PackageInfo install(String packageName, String label, int uid, int flags, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.uid = uid;
		info.applicationInfo.flags = flags;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(info);
		shadowOf(pm).setPackagesForUid(uid, packageName);
		return info;
	}

	private static AppFragment app(String name, int uid, double power, double score, List entries) {
		AppFragment app = new AppFragment(name, BatteryCategory.APP, 0, uid, new double[] { power });
		BatteryEntry entry = new BatteryEntry(app);
		entry.setScore(score);
		entries.add(entry);
		return app;
	}

	@Test
	public void appUsageFromMenuAsksForStatsAccessAndReloadsInEachSortOrder() throws Exception {
		BatteryManagerActivity activity = start();
		activity.findViewById(R.id.appSettingsLayout).performClick();
		// the platform has no IBatteryStats.getStatistics: the screen offers root or system access
		waitUntilShown(activity, R.id.rootButton);
		assertEquals(View.GONE, activity.findViewById(R.id.appListview).getVisibility());
		AppStatisticsFragment fragment = (AppStatisticsFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);

		List entries = new ArrayList();
		AppFragment big = app("com.example.big", 10001, 900, 1, entries);
		AppFragment rising = app("com.example.rising", 10002, 300, 50, entries);
		int[] rows = { R.id.comparisonLayout, R.id.totalLayout };
		AppFragment[] first = { rising, big };
		for (int i = 0; i < rows.length; i++) {
			View help = activity.findViewById(R.id.rootButton);
			SortAppDialog dialog = new SortAppDialog(activity);
			dialog.setListener(fragment);
			dialog.findViewById(rows[i]).performClick();
			// the list is loaded again, and sorted as its loader sorts it
			assertNotSame(help, activity.findViewById(R.id.rootButton));
			Collections.sort(entries, new BatteryEntryComparator(BatteryConstants.minLevelA));
			assertEquals(first[i], ((BatteryEntry) entries.get(0)).getFragment());
		}
	}

	@Test
	public void detailOfAnAppNamesItsPackageAndFigures() throws Exception {
		install("com.example.hog", "Hog", 10050, 0);
		BatteryManagerActivity activity = start();
		List entries = new ArrayList();
		AppFragment hog = app("com.example.hog", 10050, 7200, 0, entries);
		hog.cpuTime = 125000;
		((BatteryEntry) entries.get(0)).setPowerRatio(40);
		activity.showFragment(new PowerUsageDetailFragment((BatteryEntry) entries.get(0), 18000));
		waitUntilShown(activity, R.id.packageText);

		assertEquals("Hog", activity.getSupportActionBar().getTitle());
		assertEquals("com.example.hog", ((TextView) activity.findViewById(R.id.packageText)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.percentText)).getText().toString().startsWith("40"));
		TextView cpu = (TextView) ((LinearLayout) activity.findViewById(R.id.detailsLayout)).getChildAt(0);
		assertEquals("CPU: " + DurationFormatter.formatMillis(activity, 125000), cpu.getText().toString());
	}

	@Test
	public void appConsumptionListsInstalledAppsThatStartOrStayAwake() throws Exception {
		install("com.example.waker", "Waker", 10060, 0, "android.permission.WAKE_LOCK");
		install("com.example.quiet", "Quiet", 10061, 0, "android.permission.INTERNET");
		install("com.example.system", "System", 1000, ApplicationInfo.FLAG_SYSTEM, "android.permission.WAKE_LOCK");
		PackageInfo booter = install("com.example.booter", "Booter", 10062, 0);
		ResolveInfo receiver = new ResolveInfo();
		receiver.activityInfo = new ActivityInfo();
		receiver.activityInfo.packageName = booter.packageName;
		receiver.activityInfo.name = "com.example.booter.Boot";
		receiver.activityInfo.applicationInfo = booter.applicationInfo;
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), receiver);
		BatteryManagerActivity activity = start();
		activity.showFragment(new AppConsumptionFragment());
		waitUntilShown(activity, R.id.optimizeListview);

		ListAdapter adapter = ((ListView) activity.findViewById(R.id.optimizeListview)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			rows.add(row instanceof SectionItem ? ((SectionItem) row).getTitle() : ((AppStatsItem) row).title);
		}
		assertEquals(Arrays.asList("Proactive defense", "Booter", "Wake lock permissions", "Waker"), rows);
	}

	@Test
	public void scanFromMenuEndsWithoutStatisticsAndOpensItsHistory() throws Exception {
		BatteryManagerActivity activity = start();
		activity.findViewById(R.id.scanSettingsLayout).performClick();
		waitUntilShown(activity, R.id.emptyText);
		BatteryScanFragment scan = (BatteryScanFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);

		// history records as the loader reads them from the statistics
		BatteryRecord record = new BatteryRecord((byte) 0, (byte) 42, 1000);
		record.label = "+screen";
		scan.levelHistory.add(record);
		activity.findViewById(R.id.historyButton).performClick();
		waitUntilShown(activity, R.id.historyList);
		assertEquals("History (Unplugged)", activity.getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(R.id.historyList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("42%", ((TextView) row.findViewById(R.id.levelText)).getText().toString());
		assertEquals("+screen", ((TextView) row.findViewById(R.id.eventText)).getText().toString());
	}

	/** Answers the history calls the chart makes on the system's battery statistics. */
	public static class History {
		private int next;

		public boolean startIteratingHistoryLocked() {
			next = 0;
			return true;
		}

		public boolean getNextHistoryLocked(BatteryStats.HistoryItem item) {
			if (next == 3) {
				return false;
			}
			item.cmd = BatteryStats.HistoryItem.CMD_UPDATE;
			item.time = 1000000L * next;
			item.batteryLevel = (byte) (90 - 10 * next++);
			return true;
		}

		public void finishIteratingHistoryLocked() {
		}

		public long computeBatteryRealtime(long now, int which) {
			return 3600000000L;
		}
	}

	@Test
	public void historyDetailDrawsTheStatisticsHistory() throws Exception {
		BatteryManagerActivity activity = start();
		activity.showFragment(new BatteryHistoryDetailFragment(new History(), 0, null));
		waitUntilShown(activity, R.id.battery_history_chart);
		BatteryHistoryChart chart = (BatteryHistoryChart) activity.findViewById(R.id.battery_history_chart);
		Bitmap bitmap = GraphViewTest.draw(chart);
		// levels of 90 to 70 % fill the chart up to about its upper fifth
		assertEquals(0, Color.alpha(bitmap.getPixel(200, 40)));
		assertTrue(Color.alpha(bitmap.getPixel(200, 150)) > 0);
	}
}
