package com.elravia.battery.pro.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravia.battery.adapter.AppItem;
import com.elravia.battery.adapter.ListEntry;
import com.elravia.battery.control.AppFilterListener;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAndLoadingDialogsTest {

	private BatteryApplication app;

	@Before
	public void setUp() {
		app = BatteryApplication.app;
	}

	private static ApplicationInfo appInfo(String packageName) {
		ApplicationInfo info = new ApplicationInfo();
		info.packageName = packageName;
		info.name = packageName;
		info.nonLocalizedLabel = packageName;
		return info;
	}

	private void addLauncherApp(String packageName) {
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = new ActivityInfo();
		resolveInfo.activityInfo.packageName = packageName;
		resolveInfo.activityInfo.name = packageName + ".Main";
		resolveInfo.activityInfo.applicationInfo = appInfo(packageName);
		resolveInfo.nonLocalizedLabel = packageName;
		Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
	}

	@Test
	public void appFilterOffersAppsNotYetKeptAndReportsThePicked() throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("AppFilter", "org.kept.app/org.kept.app.Main," + app.getPackageName() + "/main").commit();
		addLauncherApp("org.kept.app");
		addLauncherApp("org.game.one");
		addLauncherApp("org.mail.two");
		final List<ListEntry> added = new ArrayList<ListEntry>();
		AppFilterDialog dialog = new AppFilterDialog(app);
		dialog.setListener(new AppFilterListener() {
			public void onItemAdded(ListEntry entry) {
				added.add(entry);
			}

			public void onItemRemoved(ListEntry entry) {
			}
		});
		dialog.show();
		for (int i = 0; i < 1000 && dialog.adapter == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One section header, then the two apps that are not kept yet.
		assertEquals(3, dialog.appListView.getCount());
		assertEquals("org.game.one", ((AppItem) dialog.items.get(1)).getLabel());

		((AppItem) dialog.items.get(2)).setEnabled(true);
		dialog.findViewById(R.id.okButton).performClick();
		assertEquals(1, added.size());
		assertEquals("org.mail.two", ((AppItem) added.get(0)).getLabel());

		dialog.show();
		dialog.appListView.performItemClick(null, 1, 1);
		assertEquals("org.game.one", ((AppItem) added.get(1)).getLabel());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void superAppDialogListsEachInstalledRootManager() {
		for (String name : new String[] { "eu.chainfire.supersu", "com.koushikdutta.superuser" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = appInfo(name);
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		SuperAppDialog dialog = new SuperAppDialog(app);
		assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.superapplayout)).getChildCount());
	}

	@Test
	public void reminderShowsOnlyWhileWifiIsOn() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		ReminderDialog dialog = new ReminderDialog(app);
		dialog.populate();
		assertFalse(dialog.isShowing());

		wifi.setWifiEnabled(true);
		dialog.populate();
		assertTrue(dialog.isShowing());
		assertTrue(((LinearLayout) dialog.findViewById(R.id.remindLinearLayout)).getChildCount() > 0);
		dialog.findViewById(R.id.remindClose).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loadingImageFadesInAndOutUntilDismissed() {
		EngineLoadingDialog dialog = new EngineLoadingDialog(app);
		dialog.show();
		ImageView image = (ImageView) dialog.findViewById(R.id.batteryBgImage);
		Animation fadeIn = image.getAnimation();
		fadeIn.getTransformation(1000, new Transformation());
		fadeIn.getTransformation(1400, new Transformation());
		Animation fadeOut = image.getAnimation();
		assertNotSame(fadeIn, fadeOut);

		dialog.dismiss();
		fadeOut.getTransformation(2000, new Transformation());
		fadeOut.getTransformation(2400, new Transformation());
		assertNull(image.getAnimation());
	}
}
