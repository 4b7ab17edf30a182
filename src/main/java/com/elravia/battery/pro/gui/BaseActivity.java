package com.elravia.battery.pro.gui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.codec.Codec;
import com.common.report.ActivityReporter;
import com.common.report.UpdateListener;
import com.common.log.LogInfoListener;
import com.common.log.LogInfoUploader;
import com.common.update.AppVersion;
import com.common.update.DownloadListener;
import com.common.update.DownloadTask;
import com.common.update.ManualUpdateListener;
import com.common.update.UpdateCheckListener;
import com.common.update.UpdateChecker;
import com.common.update.VersionInfo;
import com.common.util.BatteryPhoneShareHelper;
import com.common.util.DateUtils;
import com.common.util.StringUtils;
import com.elravia.base.ui.BestProgressDialog;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.control.ControllerManager;
import com.elravia.battery.control.LifoBlockingDeque;
import com.elravia.battery.control.NamedThreadFactory;
import com.elravia.battery.control.PaymentKeyStore;
import com.elravia.battery.crypto.CharCodec;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.HttpUtil;
import com.elravia.battery.format.WirelessNotifier;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.EncodedUrls;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.dialog.DisableVersionDialog;
import com.elravia.battery.pro.slidingui.app.SlidingActivity;
import com.elravia.battery.pro.version.VersionFetcher;
import com.elravia.battery.pro.version.VersionListener;
import com.elravia.battery.sysinfo.SystemInfoUploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends SlidingActivity implements
		View.OnClickListener,
		LogInfoListener,
		UpdateListener,
		UpdateCheckListener,
		ManualUpdateListener,
		DownloadListener,
		VersionListener,
		Runnable {

	private final String tag = "BatteryManagerActivity";

	protected ExecutorService executorService = null;
	protected SharedPreferences preferences = null;

	private String logDir;
	private long updateTime;
	private long updateAliveTime;
	private long updateEventTime;
	long updateKeyTime;
	long checkKeyTime;

	private ActivityReporter infoTask;
	private LogInfoUploader errorLogTask;
	private ActivityReporter aliveTask;

	private boolean versionDisabled;

	protected Handler handler = new UpdateHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			BatteryConstants.chargeAlertSent = preferences.getBoolean("isImmersiveMode", true);
		} else {
			BatteryConstants.chargeAlertSent = preferences.getBoolean("isImmersiveMode", false);
		}

		Thread.setDefaultUncaughtExceptionHandler(CrashLogger.getInstance());
		executorService = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LifoBlockingDeque(), new NamedThreadFactory("batterymanageractivity-pool-d-"));
		logDir = CrashLogger.getInstance().getLogDir();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		loadingDialog = new Dialog(this, R.style.DimDialog);
		loadingDialog.setContentView(R.layout.loadinglayout);
		TextView loadingText = (TextView) loadingDialog.findViewById(R.id.loadingText);
		loadingText.setText(R.string.checking_for_update);
		downloadDialog = new BestProgressDialog(this, R.style.DimDialog);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setContentView(R.layout.downloaderprogresslayout);
		downloadProgressBar = (ProgressBar) downloadDialog.findViewById(R.id.downloadProgressBar);
		downloadDialog.findViewById(R.id.cancelDownloadButton).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (BatteryApplication.startTime == 0) {
			BatteryApplication.startTime = System.currentTimeMillis();
		}
		if (BatteryUtils.isNetworkAvailable(getBaseContext())) {
			if (!preferences.getBoolean("updateinfodata", false)) {
				infoTask = new ActivityReporter(this, false, false);
				infoTask.setListener(this);
				executorService.submit(infoTask);
				if (!versionDisabled) {
					executorService.submit(new VersionFetcher("http://www.appvendor.example/pro/version/disableversion.php", this));
				}
			} else {
				updateTime = preferences.getLong("updatetime", 0);
				updateAliveTime = preferences.getLong("updatealivetime", 0);
				updateEventTime = preferences.getLong("updateeventtime", 0);
				updateKeyTime = preferences.getLong("updatekeytime", 0);
				checkKeyTime = preferences.getLong("checkkeytime", 0);
				if (updateTime == 0) {
					updateTime = System.currentTimeMillis();
					saveUpdateTime(updateTime);
				}
				if (updateAliveTime == 0) {
					updateAliveTime = System.currentTimeMillis();
					saveAliveTime(updateAliveTime);
				}
				if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(updateTime)) >= 14) {
					updateTask = new UpdateChecker("http://www.appvendor.example/batterypro/batteryversionupdate.php");
					updateTask.setListener((UpdateCheckListener) this);
					executorService.submit(updateTask);
					saveUpdateTime(System.currentTimeMillis());
				}
				if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(updateAliveTime)) > 0) {
					aliveTask = new ActivityReporter(this, true, false);
					aliveTask.setListener(this);
					executorService.submit(aliveTask);
				}
				uploadErrorLogs();
				if (updateKeyTime == 0) {
					updateKeyTime = System.currentTimeMillis();
					executorService.submit(new StopTimeRunnable(this));
				}
				if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(updateKeyTime)) > 0) {
					executorService.submit(new StopTimeRunnable(this));
				}
				if (checkKeyTime == 0) {
					checkKeyTime = System.currentTimeMillis();
					executorService.submit(new StartTimeRunnable(this));
				}
				if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(checkKeyTime)) >= 10) {
					executorService.submit(new StartTimeRunnable(this));
				}
			}
		}
		executorService.submit(this);
	}

	/**
	 * Deletes every stored key file for which the server answers "1".
	 */
	static void checkKeyFiles() {
		PaymentKeyStore keyStore = new PaymentKeyStore();
		File dir = new File(keyStore.getKeyDirectory());
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				CharCodec codec = new CharCodec();
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < EncodedUrls.keyCheckUrl.length; i++) {
					buffer.append((char) codec.decode(EncodedUrls.keyCheckUrl[i]));
				}
				for (File keyFile : files) {
					String keyId = PaymentKeyStore.readKeyValue(keyFile);
					if (!StringUtils.isEmpty(keyId)) {
						String result = HttpUtil.fetchText(buffer.toString() + "?KeyID=" + keyId);
						if (!StringUtils.isEmpty(result) && "1".equals(result.trim())) {
							try {
								keyFile.delete();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Posts every stored key to the server and deletes the key file when the
	 * decoded answer has two characters and starts with "0".
	 */
	static void verifyKeyFiles() {
		PaymentKeyStore keyStore = new PaymentKeyStore();
		File dir = new File(keyStore.getKeyDirectory());
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				CharCodec codec = new CharCodec();
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < EncodedUrls.keyVerifyUrl.length; i++) {
					buffer.append((char) codec.decode(EncodedUrls.keyVerifyUrl[i]));
				}
				for (File keyFile : files) {
					if (!keyFile.isDirectory()) {
						String key = PaymentKeyStore.readKeyParams(keyFile);
						if (!StringUtils.isEmpty(key)) {
							String result = HttpUtil.postText(buffer.toString(), key);
							if (!StringUtils.isEmpty(result)) {
								try {
									String status = new String(Codec.decodeText(result));
									if (!StringUtils.isEmpty(status) && status.length() == 2 && "0".equals(status.substring(0, 1))) {
										keyFile.delete();
									}
								} catch (Exception e) {
									Log.e("Exception", "Exception", e);
								}
							}
						}
					}
				}
			}
		}
	}

	private void uploadErrorLogs() {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		File f = new File(logDir);
		if (f.isDirectory()) {
			File files[] = f.listFiles();
			if (files != null) {
				for (File err : files) {
					if (err != null && err.exists() && err.length() > 0 && err.getPath().endsWith("errbattery.lg")) {
						buffer.append("=========Start==========\r\n");
						buffer.append(err.getAbsolutePath()).append("\r\n");
						try {
							reader = new BufferedReader(new InputStreamReader(new FileInputStream(err), "UTF-8"));
							for (String line = ""; (line = reader.readLine()) != null;) {
								buffer.append(line).append("\r\n");
							}
							reader.close();
						} catch (Exception e) {
						} finally {
							if (reader != null) {
								try {
									reader.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						buffer.append("==========End=========\n");
					}
				}
			}
		}
		try {
			if (!StringUtils.isEmpty(buffer.toString())) {
				errorLogTask = new LogInfoUploader(this, buffer.toString());
				errorLogTask.setListener(this);
				executorService.submit(errorLogTask);
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onUpdateResult(String response, boolean logib) {
		if (StringUtils.isEmpty(response)) {
			return;
		}
		if ("info=ok".equals(response.trim())) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("updateinfodata", true);
			editor.commit();
			SystemInfoUploader t = new SystemInfoUploader(this);
			t.setCallback(this);
			executorService.submit(t);
		} else if ("alive=ok".equals(response.trim())) {
			saveAliveTime(System.currentTimeMillis());
		}
	}

	private void saveAliveTime(long time) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("updatealivetime", time);
		editor.commit();
	}

	void saveUpdateTime(long time) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("updatetime", time);
		editor.commit();
	}

	void saveKeyTime(long time) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("updatekeytime", time);
		editor.commit();
	}

	void saveCheckKeyTime(long time) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("checkkeytime", time);
		editor.commit();
	}

	@Override
	public final void onUpdateAvailable(VersionInfo versionInfo) {
		saveUpdateTime(System.currentTimeMillis());
		BatteryPhoneShareHelper.sendMessage(handler, 2, versionInfo);
	}

	void showUpdateDialog(VersionInfo versionInfo) {
		Dialog dialog = new Dialog(this, R.style.DimDialog);
		dialog.setContentView(R.layout.updateversioninfolayout);
		updateInfoText = (TextView) dialog.findViewById(R.id.updateInfoText);
		latestVersionText = (TextView) dialog.findViewById(R.id.latestVersionText);
		currentVersionText = (TextView) dialog.findViewById(R.id.currentVersionText);
		sizeVersionText = (TextView) dialog.findViewById(R.id.sizeVersionText);
		((Button) dialog.findViewById(R.id.updateButton)).setOnClickListener(new DialogActionListener(this, dialog, versionInfo));
		((Button) dialog.findViewById(R.id.laterButton)).setOnClickListener(new DismissListener(this, dialog));
		latestVersionText.setText(String.format("V%s", versionInfo.getVersionName()));
		currentVersionText.setText(String.format("V%s", AppVersion.getVersionName(getBaseContext())));
		long size = 1048576L;
		try {
			size = Long.parseLong(versionInfo.getSize());
		} catch (Exception e) {
		}
		sizeVersionText.setText(Formatter.formatFileSize(getBaseContext(), size));
		updateInfoText.setText(Html.fromHtml(versionInfo.getDescription()));
		if (!dialog.isShowing() && !isFinishing()) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelDownloadButton:
			if (downloadTask != null) {
				downloadTask.cancel();
			}
			if (downloadDialog != null && downloadDialog.isShowing() && !isFinishing()) {
				downloadDialog.dismiss();
			}
			saveUpdateTime(System.currentTimeMillis());
			break;
		default:
			break;
		}
	}

	void startDownload(String url) {
		downloadTask = new DownloadTask(getBaseContext(), url, this);
		downloadDialog.setStopListener(downloadTask);
		downloadProgressBar.setProgress(0);
		if (downloadDialog != null && !downloadDialog.isShowing() && !isFinishing()) {
			downloadDialog.show();
		}
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	@Override
	public final void onLogInfoResult(String response) {
		if (StringUtils.isEmpty(response)) {
			return;
		}
		if ("loginfo=ok".equals(response.trim())) {
			File f = new File(logDir);
			if (f.isDirectory()) {
				File files[] = f.listFiles();
				if (files != null) {
					for (File err : files) {
						err.delete();
					}
				}
			}
		}
		BatteryPhoneShareHelper.sendMessage(handler, 9);
	}

	@Override
	public final void onDownloadCancelled() {
		BatteryPhoneShareHelper.sendMessage(handler, 8, 1);
	}

	@Override
	public final void onDownloadProgress(int progress) {
		BatteryPhoneShareHelper.sendMessage(handler, 7, progress);
	}

	@Override
	public final void onDownloadLength(int length) {
		BatteryPhoneShareHelper.sendMessage(handler, 6, length);
	}

	@Override
	public final void onDownloadComplete(File apk) {
		BatteryPhoneShareHelper.sendMessage(handler, 3, apk);
	}

	@Override
	public final void onUpdateFound(VersionInfo versionInfo) {
		BatteryPhoneShareHelper.sendMessage(handler, 2, versionInfo);
	}

	@Override
	public final void onUpdateError(int errorCode) {
		BatteryPhoneShareHelper.sendMessage(handler, 1, errorCode);
	}

	@Override
	public void run() {
		boolean foreground = false;
		if (preferences.getBoolean("TurnWirelessCheck", true)) {
			BatteryApplication.mServiceMap.clear();
			List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(999);
			int size = services != null ? services.size() : 0;
			for (int i = 0; i < size; i++) {
				ActivityManager.RunningServiceInfo si = services.get(i);
				if ((!si.started && si.clientLabel == 0) || ((si.flags & ActivityManager.RunningServiceInfo.FLAG_SYSTEM_PROCESS) != 0)) {
					continue;
				}
				if (!BatteryApplication.mServiceMap.containsKey(si.process)) {
					BatteryApplication.mServiceMap.put(si.process, si.process);
				}
			}
			foreground = BatteryApplication.mServiceMap.containsKey(getPackageName());
			if (foreground) {
				if (!preferences.getBoolean("TurnOnWireless", true)) {
					WirelessNotifier.cancelWirelessNotification(getBaseContext());
				} else {
					WirelessNotifier.showWirelessNotification(getBaseContext());
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (BatteryConstants.iconForced && ev.getAction() == MotionEvent.ACTION_DOWN) {
			BatteryConstants.iconForced = false;
			BatteryConstants.iconHidden = true;
			if (ControllerManager.getInstance().getController() != null) {
				ControllerManager.getInstance().getController().onSkip();
			}
		} else {
			if (BatteryConstants.iconHidden && ev.getAction() == MotionEvent.ACTION_DOWN) {
				BatteryConstants.iconForced = false;
				BatteryConstants.iconHidden = false;
				if (ControllerManager.getInstance().getController() != null) {
					ControllerManager.getInstance().getController().onClose();
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
	}

	protected final void disableVersion() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("DisableVersion", true);
		editor.commit();
		showDisableDialog();
	}

	protected final void showDisableDialog() {
		if (!isFinishing()) {
			DisableVersionDialog dialog = new DisableVersionDialog(this);
			dialog.setListener(this);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	@Override
	public final void onVersionReceived(String result, int ver) {
		OutputStreamWriter writer = new OutputStreamWriter(System.out);
		try {
			writer.close();
		} catch (IOException e) {
		}
		try {
			int clientVer = AppVersion.getVersionCode(getBaseContext());
			if ("1".equals(result) && ver >= clientVer) {
				BatteryPhoneShareHelper.sendMessage(handler, 11);
			}
		} catch (Exception e) {
			Log.e("E", "e", e);
		}
	}

	@Override
	public final void onCheckComplete(boolean enable) {
		if (enable) {
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.partnersite.example"));
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(browserIntent);
			} catch (Exception e) {
			}
		}
		finish();
	}

	private UpdateChecker updateTask;

	Dialog loadingDialog;
	BestProgressDialog downloadDialog;
	DownloadTask downloadTask;
	ProgressBar downloadProgressBar;
	Thread downloadThread;
	TextView latestVersionText;
	TextView currentVersionText;
	TextView updateInfoText;
	TextView sizeVersionText;

	private Thread updateThread;
	private ActivityManager activityManager;

	public final void checkForUpdate() {
		if (!BatteryUtils.isNetworkAvailable(getBaseContext())) {
			CustomizeToast.makeText(getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
		} else {
			if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
				loadingDialog.show();
			}
			updateTask = new UpdateChecker("http://www.appvendor.example/batterypro/batteryversionupdate.php");
			updateTask.setListener((ManualUpdateListener) this);
			updateThread = new Thread(updateTask);
			updateThread.start();
		}
	}
}
