package com.elravia.battery.pro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.StartApp;
import com.elravia.battery.pro.StubServerRule;
import com.elravia.battery.pro.gui.dialog.DisableVersionDialog;
import com.elravia.battery.pro.gui.dialog.PromotionDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The jobs that talk to the app's servers, against the stand-in server and with it down. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	private static final long DAY = 24 * 3600 * 1000L;

	@Rule
	public StubServerRule server = new StubServerRule();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static BaseActivity start() throws Exception {
		return (BaseActivity) StartApp.launch(StartApp.batteryChanged(57, 100, 3, 0, 2, 3900, 315));
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first request to this path, once the server has it. */
	private Map<String, String> received(String path) throws Exception {
		for (int i = 0; i < 500; i++, idle()) {
			synchronized (server.server.received) {
				for (Map<String, String> request : server.server.received) {
					if (path.equals(request.get("path"))) {
						return request;
					}
				}
			}
		}
		throw new AssertionError("the server got no " + path);
	}

	/** The shown dialog that has this view. */
	private static Dialog dialogWith(int id) throws Exception {
		for (int i = 0; i < 500; i++, idle()) {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && dialog.findViewById(id) != null) {
					return dialog;
				}
			}
		}
		throw new AssertionError("no dialog shown");
	}

	private static String toast() throws Exception {
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			idle();
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
	}

	/** Waits until the activity's queued jobs (reports, uploads, checks) have run. */
	private static void finishJobs(BaseActivity activity) throws Exception {
		activity.executorService.shutdown();
		assertTrue(activity.executorService.awaitTermination(30, TimeUnit.SECONDS));
		idle();
	}

	/** The offer text of a new promotion dialog, once its prices came. */
	private static String promotion() throws Exception {
		PromotionDialog dialog = new PromotionDialog(Robolectric.setupActivity(Activity.class));
		dialog.show();
		TextView text = (TextView) dialog.findViewById(R.id.paymentWebInfo);
		for (int i = 0; i < 500 && text.getVisibility() != View.VISIBLE; i++) {
			idle();
		}
		return text.getText().toString();
	}

	private File crashLog() {
		CrashLogger.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash for the log"));
		File log = new File(CrashLogger.getInstance().getLogDir(), "errbattery.lg");
		assertTrue(log.length() > 0);
		return log;
	}

	@Test
	public void firstStartReportsTheInstallThenTheSystemInfo() throws Exception {
		BaseActivity activity = start();
		Map<String, String> info = received("/batterypro/info.php");
		assertEquals("info", info.get("type"));
		assertEquals("1", info.get("version"));
		assertTrue(received("/batterypro/batteryinfo.php").get("data").contains("cpuinfo_max_freq:"));
		received("/pro/version/disableversion.php");
		finishJobs(activity);
		assertTrue(prefs.getBoolean("updateinfodata", false));
		assertFalse(ShadowDialog.getLatestDialog() instanceof DisableVersionDialog);
	}

	@Test
	public void laterStartReportsAliveUploadsTheCrashLogAndOffersTheUpdate() throws Exception {
		File log = crashLog();
		prefs.edit().putBoolean("updateinfodata", true).putLong("updatetime", System.currentTimeMillis() - 15 * DAY)
				.putLong("updatealivetime", System.currentTimeMillis() - 2 * DAY).commit();
		BaseActivity activity = start();
		assertEquals("alive", received("/batterypro/active.php").get("type"));
		assertTrue(received("/batterypro/loginfo.php").get("log").contains("crash for the log"));

		Dialog update = dialogWith(R.id.latestVersionText);
		assertEquals("V1.1", ((TextView) update.findViewById(R.id.latestVersionText)).getText().toString());
		update.findViewById(R.id.updateButton).performClick();
		Intent install = null;
		for (int i = 0; i < 500 && install == null; i++, idle()) {
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(StubServerRule.DATA, "BatteryPro-1.1.apk").length(), new File(install.getData().getPath()).length());
		finishJobs(activity);
		assertFalse(log.exists());
		assertTrue(prefs.getLong("updatealivetime", 0) > System.currentTimeMillis() - DAY);
	}

	@Test
	public void disabledVersionShowsTheKillSwitch() throws Exception {
		FileWriter data = new FileWriter(new File(folder.getRoot(), "version.properties"));
		data.write("disabled=1\ndisabledupto=1\n");
		data.close();
		server.start(folder.getRoot());
		BaseActivity activity = start();
		Dialog dialog = dialogWith(R.id.continueButton);
		assertTrue(dialog instanceof DisableVersionDialog);
		assertTrue(prefs.getBoolean("DisableVersion", false));
		dialog.findViewById(R.id.continueButton).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void promotionShowsThePricesOfTheServer() throws Exception {
		String text = promotion();
		assertTrue(text, text.contains("$5.00") && text.contains("$3.99"));
	}

	@Test
	public void withTheServerDownEachJobFailsItsOwnWay() throws Exception {
		server.server.stop();
		BaseActivity activity = start();
		finishJobs(activity);
		// no install report saved, no kill switch
		assertFalse(prefs.getBoolean("updateinfodata", false));
		assertFalse(ShadowDialog.getLatestDialog() instanceof DisableVersionDialog);

		activity.checkForUpdate();
		assertEquals(activity.getString(R.string.check_for_updates_fails), toast());
		ShadowToast.reset();
		activity.startDownload("http://www.appvendor.example/batterypro/download/BatteryPro-1.1.apk");
		assertEquals(activity.getString(R.string.connection_timed_out), toast());
		assertFalse(activity.downloadDialog.isShowing());

		assertTrue(promotion().contains("$4.95"));

		File log = crashLog();
		long aliveTime = System.currentTimeMillis() - 2 * DAY;
		prefs.edit().putBoolean("updateinfodata", true).putLong("updatealivetime", aliveTime).commit();
		finishJobs(start());
		assertTrue(log.exists());
		assertEquals(aliveTime, prefs.getLong("updatealivetime", 0));
	}
}
