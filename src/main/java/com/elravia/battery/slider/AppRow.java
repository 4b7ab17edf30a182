/*
 * Builds and handles one clickable settings row for an application entry, with the behaviour
 * chosen by the ModeItem type. Type 18 shows a fixed system title and opens settings details for
 * the package named in the item's summary. Type 16 shows a third-party title and adds a wrench
 * that starts an uninstall. Type 19 shows the item's title and description and launches its
 * intent. createView must run before onClick, because it stores the context, views and item that
 * the click handler reads. Launch failures show a CustomizeToast instead of propagating.
 */
package com.elravia.battery.slider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.control.Marker;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.dialog.DialogListener;

import java.util.List;

public final class AppRow
  implements View.OnClickListener, SettingRow
{
  private TextView titleView;
  private TextView descrView;
  private ImageView iconView;
  private ImageView wrenchView;
  private ModeItem item;
  private Context context;
  private boolean compact;
  private DialogListener listener;
  private Marker callback;

  @Override
  public final View createView(Window window, LayoutInflater inflater, ModeItem item, Context context, boolean compact, int textColor)
  {
    this.context = context;
    this.compact = compact;
    // Inflated without a parent, so the caller is responsible for attaching the returned view.
    View view = inflater.inflate(R.layout.rowsettinglinklayout, null);
    this.titleView = ((TextView)view.findViewById(R.id.title_view));
    this.titleView.setTextColor(textColor);
    this.descrView = ((TextView)view.findViewById(R.id.descr_view));
    // The description is hidden unless the type turns out to be 19.
    this.descrView.setVisibility(View.GONE);
    this.iconView = ((ImageView)view.findViewById(R.id.icon_view));
    this.wrenchView = ((ImageView)view.findViewById(R.id.wrenchImage));
    this.wrenchView.setImageResource(R.drawable.ic_wrench);
    this.iconView.setImageResource(R.drawable.ic_app);
    this.item = item;
    // The whole row is a click target. Only type 16 also registers the wrench, so wrench clicks
    // reach onClick with the wrenchImage id.
    view.setOnClickListener(this);
    if (this.item.getType() == 18)
    {
      this.titleView.setText(R.string.system);
    }
    else if (this.item.getType() == 16)
    {
      this.titleView.setText(R.string.the_third_party_applications);
      this.wrenchView.setOnClickListener(this);
    }
    else if (this.item.getType() == 19)
    {
      this.titleView.setText(this.item.getTitle());
      this.descrView.setText(this.item.getDescription());
      this.descrView.setVisibility(View.VISIBLE);
    }
    return view;
  }

  @Override
  public final void onClick(View view)
  {
    // Types other than 16, 18 and 19 ignore clicks.
    if (this.item.getType() == 16)
    {
      // For type 16, only clicks from a view whose id is wrenchImage or link do anything.
      if (view.getId() == R.id.wrenchImage)
      {
        try
        {
          // The summary is used as the package name, giving a uri such as package:com.example.app
          // for the delete intent.
          Uri uri = Uri.parse(String.format("%s%s", "package:", this.item.getSummary()));
          // Request code 1004 lets the host activity recognise the uninstall result. If the
          // context is not an Activity, the cast throws, and the catch shows the cannot-uninstall
          // toast.
          Intent intent = new Intent("android.intent.action.DELETE", uri);
          ((Activity)this.context).startActivityForResult(intent, 1004);
        }
        catch (Exception exception)
        {
          CustomizeToast.makeText(this.context, this.context.getString(R.string.can_not_uninstall), Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
        }
      }
      else if (view.getId() == R.id.link)
      {
        this.item.getValue();
        // Opens the system details screen for the package held in the summary.
        openAppDetails(this.item.getSummary());
      }
    }
    else if (this.item.getType() == 18)
    {
      this.item.getValue();
      openAppDetails(this.item.getSummary());
    }
    else if (this.item.getType() == 19)
    {
      try
      {
        // A missing intent and a failed launch both show the same cannot-run toast.
        if (this.item.getIntent() != null)
          this.context.startActivity(this.item.getIntent());
        else
          CustomizeToast.makeText(this.context, this.context.getString(R.string.can_not_run_this_app), Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
      }
      catch (Exception exception)
      {
        CustomizeToast.makeText(this.context, this.context.getString(R.string.can_not_run_this_app), Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
      }
    }
  }

  /**
   * Tries the older InstalledAppDetails activity first, then the APPLICATION_DETAILS_SETTINGS
   * screen. Each is started only if queryIntentActivities resolves it. FLAG_ACTIVITY_NEW_TASK
   * allows starting from a non-Activity context.
   */
  private void openAppDetails(String packageName)
  {
    Intent legacyIntent = new Intent("android.intent.action.VIEW");
    legacyIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
    legacyIntent.putExtra("com.android.settings.ApplicationPkgName", packageName);
    legacyIntent.putExtra("pkg", packageName);
    legacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Both intents are resolved before either is started, so the choice below depends only on what
    // the package manager reports.
    List<ResolveInfo> legacyMatches = this.context.getPackageManager().queryIntentActivities(legacyIntent, 0);
    Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
    detailsIntent.setData(Uri.fromParts("package", packageName, null));
    detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The class name makes this an explicit intent for the newer InstalledAppDetails location,
    // with the package passed as the data uri.
    detailsIntent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
    List<ResolveInfo> detailsMatches = this.context.getPackageManager().queryIntentActivities(detailsIntent, 0);
    try
    {
      // The legacy screen is preferred when both resolve.
      if (legacyMatches.size() > 0)
        this.context.startActivity(legacyIntent);
      else if (detailsMatches.size() > 0)
        this.context.startActivity(detailsIntent);
      else
        CustomizeToast.makeText(this.context, this.context.getString(R.string.can_not_run_this_app), Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
    }
    catch (Exception exception)
    {
      CustomizeToast.makeText(this.context, this.context.getString(R.string.can_not_run_this_app), Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
    }
  }

  @Override
  public final void setRowListener(DialogListener listener)
  {
    this.listener = listener;
  }

  /**
   * Does nothing, because the row's content is fixed when createView runs.
   */
  @Override
  public final void refresh()
  {
  }

  @Override
  public final ModeItem getSetting()
  {
    return this.item;
  }

  @Override
  public final void setChangeListener(Marker callback)
  {
    this.callback = callback;
  }
}
