/*
 * Pops up a system-alert dialog with a control row for each radio or service that is currently on.
 * populate rebuilds the rows and stores each row's SettingRow in a RowHolder slot. It shows the
 * dialog only if at least one row was added. show registers StatusReceiver so state broadcasts
 * refresh the matching row. dismiss clears the rows and unregisters it.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.GpsMode;
import com.elravia.battery.modes.TetherMode;
import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.item.ModeItemFactory;
import com.elravia.battery.slider.SettingRow;
import com.elravia.battery.format.PermissionChecker;
import com.elravia.battery.pro.R;
import com.elravia.battery.slider.RowHolder;

public final class ReminderDialog extends Dialog   implements View.OnClickListener {
  private final String tag = "RemindDialog";
  private BroadcastReceiver statusReceiver = new StatusReceiver(this);
  private LinearLayout container;
  /**
   * Reset and set inside populate; decides whether populate shows the dialog.
   */
  private boolean hasReminders = false;

  /**
   * Read by StatusReceiver: slot 1 Wi-Fi, slot 2 Bluetooth, slot 4 tethering, slot 5 GPS.
   */
  RowHolder reminderManager = new RowHolder();
  private IntentFilter filter;
  
  public ReminderDialog(Context paramContext)
  {
    super(paramContext, R.style.DimDialog);
    // Actions StatusReceiver dispatches on; UPDATE_SYNC is registered too, but no branch refreshes
    // a row for it.
    this.filter = new IntentFilter();
    this.filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
    this.filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
    this.filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
    this.filter.addAction("android.intent.action.UPDATE_GPS");
    this.filter.addAction("android.intent.action.UPDATE_SYNC");
    // TYPE_SYSTEM_ALERT lets the dialog appear without an activity window. That requires the
    // overlay permission checked below.
    getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    setContentView(R.layout.reminddialog);
    setCanceledOnTouchOutside(true);
    getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
    this.container = ((LinearLayout)findViewById(R.id.remindLinearLayout));
    findViewById(R.id.remindClose).setOnClickListener(this);
    // Without the overlay app-op the system-alert window cannot appear, so a toast explains and
    // the dialog is dismissed; show checks the same condition again.
    if (!PermissionChecker.isAppOpAllowed(getContext()))
    {
      CustomizeToast.makeText(getContext(), R.string.please_allow_window_to_access, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
      dismiss();
    }
  }

  /**
   * Rows are built in the order Wi-Fi, tethering, Bluetooth, GPS, each from its singleton's
   * current state. Any throw is swallowed, which keeps the rows already added and skips show.
   */
  public final void populate()
  {
    try
    {
      this.hasReminders = false;
      // Clearing first keeps repeated calls from stacking duplicate rows.
      this.container.removeAllViews();
      int wifiState = WifiMode.getInstance().getWifiState();
      if ((wifiState == 2) || (wifiState == 3))
      {
        this.hasReminders = true;
        ModeItem item = ModeItemFactory.createModeItem(1, -1, getContext());
        SettingRow handler = item.getHandler();
        this.reminderManager.setSlot1(handler);
        View view = handler.createView(getWindow(), getLayoutInflater(), item, getContext(), true, getContext().getResources().getColor(R.color.dialog_content));
        // 16777215 is 0x00FFFFFF, white with zero alpha, so the row background is transparent.
        view.setBackgroundColor(16777215);
        this.container.addView(view);
        view.setOnClickListener(null);
      }
      int tetherState = TetherMode.getInstance().getTetherState();
      if ((tetherState == 2) || (tetherState == 12) || (tetherState == 3) || (tetherState == 13))
      {
        this.hasReminders = true;
        ModeItem item = ModeItemFactory.createModeItem(13, -1, getContext());
        SettingRow handler = item.getHandler();
        this.reminderManager.setSlot4(handler);
        View view = handler.createView(getWindow(), getLayoutInflater(), item, getContext(), true, getContext().getResources().getColor(R.color.dialog_content));
        view.setBackgroundColor(16777215);
        this.container.addView(view);
        view.setOnClickListener(null);
      }
      int state = BluetoothMode.getInstance().getState();
      if ((state == 11) || (state == 1) || (state == 2) || (state == 12))
      {
        this.hasReminders = true;
        ModeItem item = ModeItemFactory.createModeItem(6, -1, getContext());
        SettingRow handler = item.getHandler();
        this.reminderManager.setSlot2(handler);
        View view = handler.createView(getWindow(), getLayoutInflater(), item, getContext(), true, getContext().getResources().getColor(R.color.dialog_content));
        view.setBackgroundColor(16777215);
        this.container.addView(view);
        view.setOnClickListener(null);
      }
      if (GpsMode.getInstance().isGpsEnabled())
        if (Build.VERSION.SDK_INT < 11)
        {
          this.hasReminders = true;
          ModeItem item = ModeItemFactory.createModeItem(2, -1, getContext());
          SettingRow handler = item.getHandler();
          this.reminderManager.setSlot5(handler);
          View view = item.getHandler().createView(getWindow(), getLayoutInflater(), item, getContext(), true, getContext().getResources().getColor(R.color.dialog_content));
          view.setBackgroundColor(16777215);
          this.container.addView(view);
          view.setOnClickListener(null);
        }
      if (this.hasReminders)
        show();
    }
    catch (Throwable localThrowable)
    {
    }
  }

  /**
   * Registers the receiver before showing so the rows stay current while visible. Without the
   * overlay app-op it neither registers nor shows. A registration failure is only logged, and the
   * dialog still shows.
   */
  public final void show()
  {
    if (!PermissionChecker.isAppOpAllowed(getContext()))
      return;
    try
    {
      getContext().registerReceiver(this.statusReceiver, this.filter);
    }
    catch (Exception localException)
    {
      Log.e("RemindDialog", "Exception", localException);
    }
    super.show();
  }
  
  /**
   * Clears the rows and unregisters together. The exception thrown when the receiver was never
   * registered is swallowed so super.dismiss always runs, which also covers the dismiss inside the
   * constructor.
   */
  public final void dismiss()
  {
    try
    {
      this.container.removeAllViews();
      getContext().unregisterReceiver(this.statusReceiver);
    }
    catch (Exception localException)
    {
    }
    super.dismiss();
  }

  public final void onClick(View paramView)
  {
    if (paramView.getId() != R.id.remindClose)
      return;
    dismiss();
  }

}
