/*
 * Shows the app's update and upgrade screen, where the user can check for a new version, download
 * it, open web pages, buy mode licenses and see which modes are already licensed.
 * onActivityCreated wires every clickable row to onClick and starts a background fetch of a
 * payment count, then onResume redraws the license checkmarks. The update checker, the download
 * task and the payment-count fetch each run on their own thread and report back through uiHandler,
 * each message tagged with a numeric code (1, 2, 3, 6, 7, 8, 9). The static helpers take the
 * fragment as an argument and fill its dialog fields or start its download, so they can be called
 * without an instance method.
 */
package com.elravia.battery.pro.gui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.update.DownloadListener;
import com.common.update.DownloadTask;
import com.common.update.UpdateChecker;
import com.common.update.ManualUpdateListener;
import com.common.update.VersionInfo;
import com.common.update.AppVersion;
import com.common.util.BatteryPhoneShareHelper;
import com.common.util.StorageUtils;
import com.common.util.StringUtils;
import com.elravia.base.ui.BestProgressDialog;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.control.PaymentKeyStore;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.gui.GetOneFreeActivity;
import com.elravia.battery.pro.gui.RestoreWebViewActivity;
import com.elravia.battery.pro.gui.dialog.PaymentDialog;
import com.elravia.battery.format.BatteryUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class UpgradeFragment extends Fragment implements View.OnClickListener,
		DownloadListener,
		ManualUpdateListener, Runnable {

	private final String tag = "UpgradeFragment";
	private SharedPreferences prefs;
	private UpdateChecker updateChecker;
	/**
	 * Created once in onActivityCreated and shown while a version check is pending.
	 */
	Dialog loadingDialog;
	private TextView currentVersionText;

	/**
	 * Shows download progress; its cancel button routes back to onClick.
	 */
	BestProgressDialog progressDialog;
	ProgressBar progressBar;
	/**
	 * Replaced on every startDownload call; cancelDownloadButton cancels whichever task is
	 * current.
	 */
	DownloadTask downloadTask;
	private Thread updateThread;
	Thread downloadThread;
	private com.elravia.battery.pro.license.LicenseChecker paidChecker;
	/**
	 * These four dialog views are filled by showUpdateDialog each time it builds a new update
	 * dialog.
	 */
	TextView dialogCurrentVersionText;
	TextView latestVersionText;
	TextView updateInfoText;
	TextView sizeVersionText;

	/**
	 * Posted to the hot triangle in onResume when not every mode is licensed, and removed again in
	 * onPause.
	 */
	private Runnable refreshRunnable = new UpgradeStartRunnable(this);
	/**
	 * The order is hot, power save, game, daily, standby, custom, matching purchase levels 100, 2,
	 * 3, 4, 5 and 6 in onClick.
	 */
	private int[] triangleIds = new int[] { R.id.hottriangle,
			R.id.powersavetriangle, R.id.gametriangle, R.id.dailytriangle,
			R.id.standbytriangle, R.id.customtriangle };
	private ImageView hotTriangle;
	/**
	 * The hot triangle's background cast to an AnimationDrawable; onResume drops that background
	 * once every mode is licensed.
	 */
	AnimationDrawable triangleAnimation;
	private Handler uiHandler = new UpgradeHandler(this);
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.update);
		// Tints the mode icons before anything else, so they match the current display mode as
		// soon as the screen shows.
		updateModeImageFilters();
		paidChecker = new com.elravia.battery.pro.license.LicenseChecker();
		
		// prefs must be set before the thread started at the end of this method, because run()
		// reads and writes it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		loadingDialog = new Dialog(getActivity(), R.style.DimDialog);
		loadingDialog.setContentView(R.layout.loadinglayout);
		TextView loadingText = (TextView) loadingDialog.findViewById(R.id.loadingText);
		loadingText.setText(R.string.checking_for_update);
		progressDialog = new BestProgressDialog(getActivity(), R.style.DimDialog);
		progressDialog.setContentView(R.layout.downloaderprogresslayout);
		progressBar = (ProgressBar) progressDialog.findViewById(R.id.downloadProgressBar);
		progressDialog.findViewById(R.id.cancelDownloadButton).setOnClickListener(this);
		currentVersionText = (TextView) getActivity().findViewById(R.id.currentVersionText);
		getActivity().findViewById(R.id.checkUpdateRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.websiteRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.activityLayout).setOnClickListener(this);
		TextView restoreAndBackupTitle = (TextView) getActivity().findViewById(R.id.restoreAndBackupTitle);
		// Builds the title as the two translated words joined by "&", for example
		// "Backup&Restore".
		restoreAndBackupTitle.setText(new StringBuilder(getString(R.string.backup)).append("&").append(getString(R.string.restore)).toString());
		getActivity().findViewById(R.id.restoreLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.xdaRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.reportRelativeLayout).setOnClickListener(this);
		String currentVersion = AppVersion.getVersionName(getActivity().getBaseContext());
		// The version line is left unset when the name is empty or the literal "unknow".
		if (!StringUtils.isEmpty(currentVersion)
				&& !"unknow".equals(currentVersion)) {
			currentVersionText.setText("-  "
				+ String.format("%s V%s",
						getString(R.string.current_version), currentVersion));
		}
		getActivity().findViewById(R.id.offersRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.powersaveModeRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.gameModeRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.dailyModeRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.standbyModeRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.customModeRelativeLayout).setOnClickListener(this);
		hotTriangle = (ImageView) getActivity().findViewById(R.id.hottriangle);
		// Only works if the hottriangle background in the layout is an animation-list; any other
		// drawable makes this cast throw.
		triangleAnimation = (AnimationDrawable) hotTriangle.getBackground();
		// Runs run() on a worker thread so the network call in fetchUrlContent never blocks the UI
		// thread.
		new Thread(this).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// Only these two request codes refresh the mode icon tint; every result still reaches
			// the superclass below.
			if (requestCode == 66539
					|| requestCode == 1003) {
				updateModeImageFilters();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Multiplying by black zeroes each colour channel of the icon, and the added colour then
	 * replaces it, so every visible pixel becomes the chart colour for the current display mode
	 * while alpha is kept. Icons not in the layout are skipped.
	 */
	private void updateModeImageFilters() {
		int[] modeImageIds = new int[] { R.id.powermodeImage,
				R.id.gamemodeImage, R.id.dailymodeImage, R.id.standbymodeImage,
				R.id.custommodeImage };
		for (int i = 0; i < modeImageIds.length; i++) {
			ImageView temp = (ImageView) getActivity().findViewById(modeImageIds[i]);
			if (temp != null) {
				temp.setColorFilter(new LightingColorFilter(Color.BLACK,
						BatteryConstants.chartColors[BatteryConstants.displayMode]));
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null && !getActivity().isFinishing()) {
			PaymentKeyStore paymentKeyStore = new PaymentKeyStore();
			((TextView) getActivity().findViewById(R.id.backupPathText)).setText(paymentKeyStore.getKeyDirectory());
			// Level 100 covers every mode at once, so the per-mode checks below are only made when
			// it is not licensed.
			boolean allModesPaid = com.elravia.battery.pro.license.LicenseChecker.isLicensedForLevel(getActivity().getBaseContext(), 100);
			if (allModesPaid) {
				for (int i = 0; i < triangleIds.length; ++i) {
					((ImageView)getActivity().findViewById(triangleIds[i])).setImageResource(R.drawable.checkmark);
					if (triangleIds[i] == R.id.hottriangle) {
						((ImageView)getActivity().findViewById(R.id.hottriangle)).setBackgroundDrawable(null);
					}
				}
			} else {
				boolean powerSavePaid = com.elravia.battery.pro.license.LicenseChecker.isLicensedForLevel(getActivity().getBaseContext(), 2);
				if (powerSavePaid) {
					((ImageView)getActivity().findViewById(R.id.powersavetriangle)).setImageResource(R.drawable.checkmark);
				}
				
				boolean gamePaid = com.elravia.battery.pro.license.LicenseChecker.isLicensedForLevel(getActivity().getBaseContext(), 3);
				if (gamePaid) {
					((ImageView)getActivity().findViewById(R.id.gametriangle)).setImageResource(R.drawable.checkmark);
				}
				
				boolean dailyPaid = com.elravia.battery.pro.license.LicenseChecker.isLicensedForLevel(getActivity().getBaseContext(), 4);
				if (dailyPaid) {
					((ImageView)getActivity().findViewById(R.id.dailytriangle)).setImageResource(R.drawable.checkmark);
				}
				
				boolean standbyPaid = com.elravia.battery.pro.license.LicenseChecker.isLicensedForLevel(getActivity().getBaseContext(), 5);
				if (standbyPaid) {
					((ImageView)getActivity().findViewById(R.id.standbytriangle)).setImageResource(R.drawable.checkmark);
				}
				
				boolean customPaid = com.elravia.battery.pro.license.LicenseChecker.isLicensedForLevel(getActivity().getBaseContext(), 6);
				if (customPaid) {
					((ImageView)getActivity().findViewById(R.id.customtriangle)).setImageResource(R.drawable.checkmark);
				}
				
				// All five separate licenses together count as the full bundle, so the hot
				// triangle gets a checkmark too; any missing one leaves it animating through
				// refreshRunnable.
				if ((powerSavePaid) && (gamePaid) && (dailyPaid) && (standbyPaid) && (customPaid)) {
					((ImageView)getActivity().findViewById(R.id.hottriangle)).setImageResource(R.drawable.checkmark);
					((ImageView)getActivity().findViewById(R.id.hottriangle)).setBackgroundDrawable(null);
				} else {
					hotTriangle.post(refreshRunnable);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the runnable posted in onResume so it does not keep running while the fragment is
		// paused.
		hotTriangle.removeCallbacks(refreshRunnable);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null root means the layout's own root layout params are not applied from the
		// container.
		return inflater.inflate(R.layout.upgradelayout, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkUpdateRelativeLayout:
			// The dialog is shown only if it is not already up and the activity is alive, which
			// avoids stacking or showing it on a finishing window.
			if (getActivity() != null && loadingDialog != null
					&& !loadingDialog.isShowing()
					&& !getActivity().isFinishing()) {
				loadingDialog.show();
			}
			// A new checker and thread are made on every tap, so repeated taps can run several
			// checks at once; results arrive through the ManualUpdateListener callbacks.
			updateChecker = new UpdateChecker(
					"http://www.vendor-one.example/batterypro/batteryversionupdate.php");
			updateChecker.setListener(this);
			updateThread = new Thread(updateChecker);
			updateThread.start();
			break;
			
		case R.id.xdaRelativeLayout:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BatteryConstants.xdaForumUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				CustomizeToast.makeText(getActivity().getBaseContext(),
						R.string.can_not_run_this_app,
						Toast.LENGTH_SHORT,
						R.drawable.dialog_alert_icon).show();
			}
			break;
		
		case R.id.restoreLayout:
			try {
				Intent intent = new Intent(getActivity()
						.getBaseContext(),
						RestoreWebViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				CustomizeToast.makeText(getActivity().getBaseContext(),
						R.string.can_not_run_this_app,
						Toast.LENGTH_SHORT,
						R.drawable.dialog_alert_icon).show();
			}
			break;
		
		case R.id.reportRelativeLayout:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.xda-developers.com/android/give-your-battery-some-extra-life-with-onepowerguard-pro/"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				CustomizeToast.makeText(getActivity().getBaseContext(),
						R.string.can_not_run_this_app,
						Toast.LENGTH_SHORT,
						R.drawable.dialog_alert_icon).show();
			}
			break;
		
		case R.id.websiteRelativeLayout:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BatteryConstants.homepageUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				CustomizeToast.makeText(getActivity().getBaseContext(),
						R.string.can_not_run_this_app,
						Toast.LENGTH_SHORT,
						R.drawable.dialog_alert_icon).show();
			}
			break;
			
		case R.id.activityLayout:
			try {
				Intent intent = new Intent(getActivity().getBaseContext(), GetOneFreeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				CustomizeToast.makeText(getActivity().getBaseContext(),
						R.string.can_not_run_this_app,
						Toast.LENGTH_SHORT,
						R.drawable.dialog_alert_icon).show();		
			}
			break;
			
		case R.id.cancelDownloadButton:
			// Cancels the running download, closes the progress dialog and records the time, so
			// the cancel is stored through saveUpdateTime just like other update events.
			if (getActivity() == null) break;
			if (downloadTask != null) {
				downloadTask.cancel();
			}
			if (progressDialog != null && progressDialog.isShowing()
					&& !getActivity().isFinishing()) {
				progressDialog.dismiss();
			}
			saveUpdateTime(System.currentTimeMillis());
			break;
			
		case R.id.offersRelativeLayout:
			purchaseMode(100);
			break;
			
		case R.id.powersaveModeRelativeLayout:
			purchaseMode(2);
			break;
			
		case R.id.gameModeRelativeLayout:
			purchaseMode(3);
			break;
			
		case R.id.dailyModeRelativeLayout:
			purchaseMode(4);
			break;
			
		case R.id.standbyModeRelativeLayout:
			purchaseMode(5);
			break;
		
		case R.id.customModeRelativeLayout:
			purchaseMode(6);
			break;
		}
	}
	
	/**
	 * Shows a toast and stops when the level is already licensed. Otherwise external storage must
	 * be ready and the network reachable, checked in that order, with a toast for the first one
	 * that fails; only when both pass is a PaymentDialog for that level shown.
	 */
	private void purchaseMode(int level) {
		if (getActivity() != null) {
			boolean canShow = true;
			if (com.elravia.battery.pro.license.LicenseChecker.isLicensedForLevel(getActivity(), level)) {
				CustomizeToast.makeText(getActivity(), R.string.you_have_paid,
						Toast.LENGTH_SHORT,
						R.drawable.dialog_ok_icon).show();
			} else {
				Context baseContext = getActivity().getBaseContext();
				if (!StorageUtils.isExternalStorageReady()) {
					canShow = false;
					CustomizeToast.makeText(
							baseContext,
							R.string.no_sdcard_cannot_save_the_certificate,
							Toast.LENGTH_SHORT,
							R.drawable.dialog_alert_icon).show();
				} else if (!BatteryUtils.isNetworkAvailable(baseContext)) {
					canShow = false;
					CustomizeToast.makeText(baseContext,
							R.string.unable_to_connect_to_the_network,
							Toast.LENGTH_SHORT,
							R.drawable.dialog_alert_icon).show();
				}
				if (canShow) {
					PaymentDialog paymentDialog = new PaymentDialog(getActivity(), level);
					if (!getActivity().isFinishing()) {
						paymentDialog.show();
					}
				}
			}
		}
	}

	@Override
	public final void onUpdateFound(final VersionInfo versionInfo) {
		// Code 2 carries the found VersionInfo to the handler; the other callbacks below use 1 for
		// length, 7 for errors, 6 for progress, 8 for cancel and 3 for the finished file.
		BatteryPhoneShareHelper.sendMessage(uiHandler, 2, versionInfo);
	}

	@Override
	public final void onDownloadLength(final int value) {
		BatteryPhoneShareHelper.sendMessage(uiHandler, 1, value);
	}

	/**
	 * Static access to the private saveUpdateTime for code that holds only a fragment reference.
	 */
	static void storeUpdateTime(UpgradeFragment fragment, long time) {
		fragment.saveUpdateTime(time);
	}

	private void saveUpdateTime(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("updatetime", time);
		// commit writes synchronously, so the stored time is on disk when this returns.
		editor.commit();
	}

	/**
	 * Builds a new dialog on each call, points the fragment's dialog fields at its views and wires
	 * the update and later buttons to listeners that hold the fragment, dialog and version info.
	 * The dialog is shown only if the activity is not finishing.
	 */
	static void showUpdateDialog(UpgradeFragment fragment, VersionInfo versionInfo) {
		Dialog dialog = new Dialog(fragment.getActivity(), R.style.DimDialog);
		dialog.setContentView(R.layout.updateversioninfolayout);
		fragment.updateInfoText = (TextView) dialog.findViewById(R.id.updateInfoText);
		fragment.latestVersionText = (TextView) dialog.findViewById(R.id.latestVersionText);
		fragment.dialogCurrentVersionText = (TextView) dialog.findViewById(R.id.currentVersionText);
		fragment.sizeVersionText = (TextView) dialog.findViewById(R.id.sizeVersionText);
		((Button) dialog.findViewById(R.id.updateButton)).setOnClickListener(new UpdateClickListener(fragment, dialog, versionInfo));
		((Button) dialog.findViewById(R.id.laterButton)).setOnClickListener(new LaterClickListener(fragment, dialog));
		fragment.latestVersionText.setText(String.format("V%s", versionInfo.getVersion()));
		fragment.dialogCurrentVersionText.setText(String.format("V%s", AppVersion.getVersionName(fragment.getActivity().getBaseContext())));
		// falls back to 1 MB when the reported size is missing or malformed
		long size = 1048576L;
		try {
			// The size is sent as text; "2097152" becomes 2097152 bytes, while null, empty or
			// non-numeric text keeps the default.
			size = Long.parseLong(versionInfo.getSize());
		} catch (Exception e) {
		}
		fragment.sizeVersionText.setText(Formatter.formatFileSize(fragment.getActivity().getBaseContext(), size));
		// The description is read as HTML, so tags in the server text become styled spans.
		fragment.updateInfoText.setText(Html.fromHtml(versionInfo.getDescription()));
		if (!dialog.isShowing() && !fragment.getActivity().isFinishing()) {
			dialog.show();
		}
	}

	static void startDownload(UpgradeFragment fragment, String url) {
		// Each call replaces downloadTask and downloadThread; the task reports progress back to
		// this fragment through the DownloadListener callbacks.
		fragment.downloadTask = new DownloadTask(fragment.getActivity().getBaseContext(), url, fragment);
		// The progress dialog holds the new task as its stop listener.
		fragment.progressDialog.setStopListener(fragment.downloadTask);
		if (fragment.progressDialog != null && !fragment.progressDialog.isShowing()
				&& !fragment.getActivity().isFinishing()) {
			fragment.progressDialog.show();
		}
		fragment.downloadThread = new Thread(fragment.downloadTask);
		fragment.downloadThread.start();
	}

	@Override
	public final void onUpdateError(final int value) {
		BatteryPhoneShareHelper.sendMessage(uiHandler, 7, value);
	}

	@Override
	public final void onDownloadProgress(final int value) {
		BatteryPhoneShareHelper.sendMessage(uiHandler, 6, value);
	}

	@Override
	public final void onDownloadCancelled() {
		// The payload 1 is fixed; code 8 alone marks the cancel.
		BatteryPhoneShareHelper.sendMessage(uiHandler, 8, 1);
	}

	@Override
	public final void onDownloadComplete(final File file) {
		BatteryPhoneShareHelper.sendMessage(uiHandler, 3, file);
	}
	
	@Override
	public void run() {
		String str = fetchUrlContent("http://www.vendor-two.example/paymentstatus.php?version=1");
		if (StringUtils.isEmpty(str) || "0".equals(str)) {
			// When prefs is null and the reply is empty or "0", no message is sent.
			if (prefs != null) {
				str = prefs.getString("PayCount", "0");
				if (StringUtils.isEmpty(str)) {
					str = "0";
				}
				BatteryPhoneShareHelper.sendMessage(uiHandler, 9, str);
			}
		} else {
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("PayCount", str);
				editor.commit();
			}
			BatteryPhoneShareHelper.sendMessage(uiHandler, 9, str);
		}
	}
	
	/**
	 * Returns "0" for an empty URL. Otherwise it reads the body as UTF-8 line by line, joins the
	 * lines with newlines and trims the result, so a one-line reply "42" comes back as "42"
	 * without its line break.
	 */
	private static String fetchUrlContent(String url) {
        if (StringUtils.isEmpty(url)) {
            return "0";
        } else {
            BufferedReader bufferedReader = null;
            InputStream inputStream = null;
            StringBuffer str = new StringBuffer();

            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setRequestProperty("User-Agent","Mozilla/4.0");
                // Both the connect and the read wait up to 60 seconds, so a slow server can hold
                // the worker thread for up to two minutes.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                inputStream = connection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                for (String strLine = bufferedReader.readLine(); strLine != null; strLine = bufferedReader.readLine()) {
                    str.append(strLine).append("\n");
                }
            } catch (Exception ex) {
                Log.e("UpgradeFragment", "Exception", ex);
            } finally {
                // Both the reader and the stream are closed, and any close error is ignored so it
                // cannot replace the result.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ignored) {
                }
            }
            return str.toString().trim();
        }
    }
}
