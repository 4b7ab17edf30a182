/*
 * Builds and handles a settings row that links to another screen or dialog. createView inflates
 * the shared row layout and calls bind, and refresh calls bind again. bind shows or hides the
 * title and description depending on whether they are empty, tints the icon with the current chart
 * color, and for type 17 shows the wrench only when extra is 1 or 2. Clicking a type 8 row opens a
 * VolumeControlDialog. Clicking a type 17 row launches the first working intent from the
 * developer-settings shortcut group (extra 1) or the sound-mode shortcut group (extra 2).
 */
package com.elravia.battery.slider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.control.Marker;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.modes.DeveloperSettings;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.dialog.DialogListener;
import com.elravia.battery.pro.gui.dialog.VolumeControlDialog;

public final class LinkRow
  implements View.OnClickListener, SettingRow
{
  private TextView titleView;
  private TextView descrView;
  private ImageView iconView;
  private ImageView wrenchView;
  private ModeItem item;
  private Context context;
  private boolean compact;
  private final String logTag = "LinkSetting";
  private DialogListener listener;
  private Marker callback;
  private VolumeControlDialog dialog;

  @Override
  public final View createView(Window window, LayoutInflater inflater, ModeItem item, Context context, boolean compact, int textColor)
  {
    this.item = item;
    this.context = context;
    this.compact = compact;
    View view = inflater.inflate(R.layout.rowsettinglinklayout, null);
    this.titleView = ((TextView)view.findViewById(R.id.title_view));
    this.titleView.setTextColor(textColor);
    this.descrView = ((TextView)view.findViewById(R.id.descr_view));
    this.iconView = ((ImageView)view.findViewById(R.id.icon_view));
    this.wrenchView = ((ImageView)view.findViewById(R.id.wrenchImage));
    // As an ARGB int, -1 is opaque white, so a white text color gets the white wrench variant.
    if (textColor == -1)
      this.wrenchView.setImageResource(R.drawable.ic_wrench_w);
    else
      this.wrenchView.setImageResource(R.drawable.ic_wrench);
    this.item = item;
    view.setOnClickListener(this);
    // bind relies on the item and the views assigned above.
    bind();
    return view;
  }

  private void bind()
  {
    if (!StringUtils.isEmpty(this.item.getTitle()))
    {
      this.titleView.setText(this.item.getTitle());
      this.titleView.setVisibility(View.VISIBLE);
    }
    else
    {
      this.titleView.setVisibility(View.GONE);
    }
    // LightingColorFilter multiplies RGB by 0xFF000000 (-16777216), which zeroes every color
    // channel, and then adds the chart color for the current displayMode. The icon therefore takes
    // that color and keeps its own alpha.
    this.iconView.setColorFilter(new LightingColorFilter(-16777216, BatteryConstants.chartColors[BatteryConstants.displayMode]));
    this.iconView.setImageResource(this.item.getIconPressed());
    if (!StringUtils.isEmpty(this.item.getDescription()))
    {
      this.descrView.setText(this.item.getDescription());
      this.descrView.setVisibility(View.VISIBLE);
    }
    else
    {
      this.descrView.setVisibility(View.GONE);
    }
    // Only type 17 changes the wrench's visibility; other types keep the layout's default.
    if (this.item.getType() == 17)
    {
      if ((this.item.getExtra() != 1) && (this.item.getExtra() != 2))
        this.wrenchView.setVisibility(View.GONE);
      else
        this.wrenchView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void onClick(View view)
  {
    // A new dialog is created on each click and handed to the listener, if one is set, before it
    // is shown.
    if (this.item.getType() == 8)
    {
      this.dialog = new VolumeControlDialog(this.context);
      if (this.listener != null)
        this.listener.onDialogShown(this.dialog);
      if ((this.context instanceof FragmentActivity))
      {
        // The dialog is not shown while the hosting activity is finishing; a non-Activity context
        // shows it without that check.
        if ((this.dialog != null) && (!this.dialog.isShowing()) && (!((FragmentActivity)this.context).isFinishing()))
          this.dialog.show();
      }
      else if ((this.context instanceof Activity))
      {
        if ((this.dialog != null) && (!this.dialog.isShowing()) && (!((Activity)this.context).isFinishing()))
          this.dialog.show();
      }
      else if ((this.dialog != null) && (!this.dialog.isShowing()))
        this.dialog.show();
    }
    else if (this.item.getType() == 17)
    {
      if (this.item.getExtra() == 1)
      {
        ItemGroup group = DeveloperSettings.getInstance().getShortcut();
        // An empty group launches nothing and logs nothing.
        int size = group.getItems().size();
        // Tries the intents in the group in turn with request code 1003 until one launches. Failures
        // are swallowed, and only the last intent's failure is logged.
        for (int j = 0; j < size; j++)
        {
          try
          {
            Intent intent = (Intent)group.getItems().get(j);
            if ((this.context instanceof FragmentActivity))
              ((FragmentActivity)this.context).startActivityForResult(intent, 1003);
            else if ((this.context instanceof Activity))
              ((Activity)this.context).startActivityForResult(intent, 1003);
            else
              this.context.startActivity(intent);
            break;
          }
          catch (Exception exception)
          {
            if (j + 1 == size)
              Log.e("LinkSetting", "cannot launch activity", exception);
          }
        }
      }
      else if (this.item.getExtra() == 2)
      {
        // Same launch loop as above, over the sound-mode shortcut group requested with false.
        ItemGroup group = SoundMode.getInstance().getShortcut(false);
        int size = group.getItems().size();
        for (int j = 0; j < size; j++)
        {
          try
          {
            Intent intent = (Intent)group.getItems().get(j);
            if ((this.context instanceof FragmentActivity))
              ((FragmentActivity)this.context).startActivityForResult(intent, 1003);
            else if ((this.context instanceof Activity))
              ((Activity)this.context).startActivityForResult(intent, 1003);
            else
              this.context.startActivity(intent);
            break;
          }
          catch (Exception exception)
          {
            if (j + 1 == size)
              Log.e("LinkSetting", "cannot launch activity", exception);
          }
        }
      }
    }
  }

  /**
   * This listener receives each VolumeControlDialog before the dialog is shown.
   */
  @Override
  public final void setRowListener(DialogListener listener)
  {
    this.listener = listener;
  }

  /**
   * Re-reads the item, so changes to the title, description, icon, chart color or extra show up.
   */
  @Override
  public final void refresh()
  {
    bind();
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
