/*
 * Drives a settings row with a discrete slider, min and max icon buttons and a check box, acting
 * on either screen brightness (item type 4) or a combined volume level (type 12). createView must
 * run first: it inflates the layout, wires the check box, slider and both buttons to this object,
 * and calls updateViews, which reads current system state into the item, slider and label. The
 * handlers then write back. Volume changes go straight to AudioManager in applyVolume. Brightness
 * changes store the percent on the item and post this Runnable 45 ms later, so run applies it to
 * the window and BrightnessMode. refresh rereads system state.
 */
package com.elravia.battery.slider;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.analytics.Analytics;
import com.common.util.StringUtils;
import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.battery.control.Marker;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.item.SliderModeItem;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.dialog.DialogListener;

public final class MinMaxSliderRow
        implements android.view.View.OnClickListener,
        com.elravia.base.ui.widgets.DiscreteSeekBar.OnProgressChangeListener,
        SettingRow, Runnable {
    /**
     * Package-private because ParentTouchListener reads it to reach the slider's parent.
     */
    DiscreteSeekBar seekBar;
    private Context context;
    private CheckBox checkBox;
    private ImageView minButton;
    private ImageView maxButton;
    private TextView descriptionView;
    private boolean embedded;
    private View rowView;
    private Window window;
    /**
     * The item passed to createView, cast to SliderModeItem; its progress feeds run() and its
     * description text overrides the label.
     */
    private SliderModeItem setting;
    private DialogListener listener;
    /**
     * Fetched lazily on the first volume read or write and reused afterwards.
     */
    private AudioManager audioManager;
    private float density;
    /**
     * Bound to the looper of the thread that constructs the row; it only carries the delayed
     * brightness run().
     */
    private Handler handler = new Handler();
    private Marker changeListener;

    @Override
    public View createView(Window window, LayoutInflater layoutInflater,
            ModeItem setting, Context context, boolean embedded, int textColor) {
        this.context = context;
        this.window = window;
        this.embedded = embedded;
        this.setting = (SliderModeItem) setting;
        // Inflated with no parent, so the caller decides where the returned view is attached.
        rowView = (LinearLayout) layoutInflater.inflate(
                R.layout.rowsettingminmaxsliderlayout, null);
        this.density = context.getResources().getDisplayMetrics().density;

        this.checkBox = (CheckBox) this.rowView
                .findViewById(R.id.clicable_right);
        this.checkBox.setOnClickListener(this);

        this.seekBar = (DiscreteSeekBar) this.rowView
                .findViewById(R.id.slider_view);
        // Stops an enclosing scrollable parent from taking over drags on the slider.
        this.seekBar.setOnTouchListener(new ParentTouchListener(this));
        // For volume rows this maximum is the slider scale that applyVolume multiplies back up to
        // a percentage.
        this.seekBar.setMax(this.setting.getMaxValue());
        this.seekBar.setOnProgressChangeListener(this);

        this.descriptionView = (TextView) this.rowView
                .findViewById(R.id.descr_view);
        this.minButton = (ImageView) this.rowView.findViewById(R.id.min_button);
        this.minButton.setOnClickListener(this);
        this.maxButton = (ImageView) this.rowView.findViewById(R.id.max_button);
        this.maxButton.setOnClickListener(this);
        this.minButton.setImageResource(this.setting.getOffIcon());
        this.maxButton.setImageResource(this.setting.getOnIcon());
        this.descriptionView.setTextColor(textColor);

        // Fills the controls from live system values before the view is handed back.
        updateViews();

        return this.rowView;
    }

    private void updateViews() {
        // A multiply colour of 0xFF000000 zeroes every RGB channel and the add colour is then laid
        // on top, so each icon is painted solid in the chart colour for the current display mode.
        maxButton.setColorFilter(new LightingColorFilter(0xFF000000,
                BatteryConstants.chartColors[BatteryConstants.displayMode]));
        minButton.setColorFilter(new LightingColorFilter(0xFF000000,
                BatteryConstants.chartColors[BatteryConstants.displayMode]));
        // Brightness row: the system level is converted to a percent and written to the item as
        // well as the slider, so later max, min or run() calls start from the real value.
        if (setting.getType() == 4) {
            // Brightness
            int brightness = BrightnessMode.getInstance().getBrightness();
            int percent = BrightnessMode
                    .getInstance().brightnessToPercent(brightness);

            setting.setProgress(percent);
            seekBar.setProgress(setting.getProgress());
            // Under auto brightness the slider and both buttons are disabled and the label
            // explains why; the check box below mirrors the same auto flag.
            if (BrightnessMode
                    .getInstance().isAutoBrightness()) {
                seekBar.setEnabled(false);
                maxButton.setEnabled(false);
                minButton.setEnabled(false);
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(R.string.auto_brightness);
            } else {
                seekBar.setEnabled(true);
                maxButton.setEnabled(true);
                minButton.setEnabled(true);
                descriptionView.setText(percent + "%");
            }
            checkBox.setVisibility(View.VISIBLE);
            if (BrightnessMode
                    .getInstance().isAutoBrightness()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else if (setting.getType() == 12) {
            if (audioManager == null) {
                audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
            }
            int streamVolumeMedia = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            int streamVolumeRing = audioManager
                    .getStreamVolume(AudioManager.STREAM_RING);
            int streamVolumeNotification = audioManager
                    .getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            int streamVolumeAlarm = audioManager
                    .getStreamVolume(AudioManager.STREAM_ALARM);
            int streamVolumeMaxMedia = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int streamVolumeMaxRing = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_RING);

            // set progress as the highest level game/ringer
            int percent = roundStep(0.15f
                    * Math.max(
                            Math.round(100.0F / streamVolumeMaxRing
                                    * streamVolumeRing),
                            Math.round(100.0F / streamVolumeMaxMedia
                                    * streamVolumeMedia)));
            // Progress is 15% of the louder of ring and media, each taken as a share of its
            // maximum. For example, ring 7/7 gives 100 and media 5/15 gives 33, so roundStep(0.15
            // * 100) = 15. Notification and alarm only appear in the description text.
            setting.setProgress(percent);
            setting.setDescription(context.getString(
                    R.string.master_volume_desc, streamVolumeRing,
                    streamVolumeNotification, streamVolumeMedia, streamVolumeAlarm));
            seekBar.setProgress(setting.getProgress());
        }

        // A non-empty item description makes the label visible and replaces whatever text the
        // branches above wrote.
        if (!StringUtils.isEmpty(setting.getDescription())) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(setting.getDescription());
        }
    }

    /**
     * Volume rows show the raw slider value. Other rows show a percent, scaled when the range is
     * not 0..100. For example, min 0, max 255 and i = 128 give 12800 / 255 = 50 in integer
     * division.
     */
    private void updateLabel(int i) {
        if (setting.getType() == 12) {
            descriptionView.setText(String.valueOf(i));
        } else {
            int min = setting.getMinValue();
            int max = setting.getMaxValue();
            if (max != 100 || min != 0) {
                i = (i * 100) / (max - min);
            }
            descriptionView.setText((new StringBuilder(String.valueOf(String
                    .valueOf(i)))).append("%").toString());
        }
    }

    @Override
    public void onClick(View view) {
        // Volume: jumps to the extreme and applies it at once, then shows the description that
        // applyVolume just rebuilt.
        if (view.getId() == R.id.max_button) {
            if (setting.getType() == 12) {
                seekBar.setProgress(setting.getMaxValue());
                applyVolume(setting.getMaxValue());
                if (!StringUtils.isEmpty(setting.getDescription())) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(setting.getDescription());
                }
                Analytics.getInstance().logEvent("EventBatteryVolumeMax");
            } else if (setting.getType() == 4) {
                // Auto brightness is switched off before the manual extreme is stored and
                // scheduled.
                disableAutoBrightness();
                seekBar.setProgress(setting.getMaxValue());
                setting.setProgress(setting.getMaxValue());
                // Removing any pending run first means several quick taps or drags end in a single
                // brightness write 45 ms after the last one.
                handler.removeCallbacks(this);
                handler.postAtTime(this, SystemClock.uptimeMillis() + 45L);
                // The label is written directly as the value plus "%", without the range scaling
                // that updateLabel applies.
                descriptionView.setText((new StringBuilder(String
                        .valueOf(setting.getMaxValue()))).append("%")
                        .toString());
                Analytics.getInstance().logEvent("EventBatteryBrightnessMax");
            }
            if (changeListener != null) {
                Marker marker = changeListener;
                SliderModeItem item = setting;
            }
        } else if (view.getId() == R.id.min_button) {
            // Mirrors the max button with the item's minimum value.
            if (setting.getType() == 12) {
                seekBar.setProgress(setting.getMinValue());
                applyVolume(setting.getMinValue());
                if (!StringUtils.isEmpty(setting.getDescription())) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(setting.getDescription());
                }
                Analytics.getInstance().logEvent("EventBatteryVolumeMin");
            } else if (setting.getType() == 4) {
                disableAutoBrightness();
                seekBar.setProgress(setting.getMinValue());
                setting.setProgress(setting.getMinValue());
                handler.removeCallbacks(this);
                handler.postAtTime(this, SystemClock.uptimeMillis() + 45L);
                descriptionView.setText((new StringBuilder(String
                        .valueOf(setting.getMinValue()))).append("%")
                        .toString());
                Analytics.getInstance().logEvent("EventBatteryBrightnessMin");
            }
            if (changeListener != null) {
                Marker marker = changeListener;
                SliderModeItem item = setting;
            }
        } else if (view.getId() == R.id.clicable_right) {
            // The check box only toggles auto brightness for brightness rows; for any other type
            // it just triggers the reread below.
            if (setting.getType() == 4) {
                if (BrightnessMode
                        .getInstance().isAutoBrightness()) {
                    BrightnessMode
                            .getInstance().setAutoBrightness(false);
                } else {
                    BrightnessMode
                            .getInstance().setAutoBrightness(true);
                }
            }

            // Rereads system state so the slider, buttons, label and check box match the new auto
            // setting.
            updateViews();
            if (changeListener != null) {
                Marker marker = changeListener;
                SliderModeItem item = setting;
            }
        }
    }

    /**
     * Writes to BrightnessMode only when auto brightness is currently on.
     */
    private static void disableAutoBrightness() {
        if (BrightnessMode
                .getInstance().isAutoBrightness()) {
            BrightnessMode
                    .getInstance().setAutoBrightness(false);
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress,
            boolean fromUser) {
        // Programmatic setProgress calls from updateViews and applyVolume arrive with fromUser
        // false, so they leave the label alone.
        if (fromUser) {
            updateLabel(progress);
        }
    }

    @Override
    public void onStartProgressTouch(DiscreteSeekBar seekBar) {
        if (setting.getType() == 4) {
            // Each button gets its own loaded Animation instance rather than sharing one.
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.roratebrightness);
            maxButton.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(context, R.anim.roratebrightness);
            minButton.startAnimation(animation);
        }
        // Shows the label for the starting position before any movement arrives.
        int progress = seekBar.getProgress();
        updateLabel(progress);
    }

    @Override
    public void onStopProgressTouch(DiscreteSeekBar seekBar) {
        // Any exception while applying is caught; the handler then stops the animations and
        // rereads live values, so the row shows what the system actually holds.
        try {
            if (setting.getType() == 12) {
                // Volume is applied only on release, not on every progress step.
                applyVolume(seekBar.getProgress());
                Analytics.getInstance().logEvent("EventBatteryVolume");
            } else if (setting.getType() == 4) {
                disableAutoBrightness();
                int progress = seekBar.getProgress();
                // Only the percent is stored here; the actual brightness write happens in run()
                // after the 45 ms delay.
                setting.setProgress(progress);
                handler.removeCallbacks(this);
                handler.postAtTime(this, SystemClock.uptimeMillis() + 45L);
                // Ends the rotation started in onStartProgressTouch.
                maxButton.clearAnimation();
                minButton.clearAnimation();
                Analytics.getInstance().logEvent("EventBatteryBrightness");
            }
            if (!StringUtils.isEmpty(setting.getDescription())) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(setting.getDescription());
            }
        } catch (Exception e) {
            maxButton.clearAnimation();
            minButton.clearAnimation();
            updateViews();
        }
    }

    // set all volume controls to the same percentage of max
    private void applyVolume(int percent) {
        if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        // Multiplies the slider value by 6.6666665 (about 100/15), so for example a progress of 6
        // gives about 40. A ring maximum of 7 then becomes roundStep(7 * 40 / 100) =
        // roundStep(2.8) = 3.
        int scaledPercent = (int) (percent * 6.6666665F);

        int streamVolumeMaxMedia = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolumeMaxRing = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_RING);
        int streamVolumeMaxNotification = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int streamVolumeMaxAlarm = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_ALARM);

        // Only the music stream gets FLAG_PLAY_SOUND, so one feedback sound plays per change; the
        // other streams are set silently.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, roundStep(
                streamVolumeMaxMedia * scaledPercent / 100.0F),
                AudioManager.FLAG_PLAY_SOUND);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, roundStep(
                streamVolumeMaxRing * scaledPercent / 100.0F), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, roundStep(
                streamVolumeMaxNotification * scaledPercent / 100.0F), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, roundStep(
                streamVolumeMaxAlarm * scaledPercent / 100.0F), 0);

        // The ringer mode follows the new ring target. A non-zero target lifts silent mode to
        // normal, and a target of zero turns a non-silent ringer silent.
        boolean emergencyStreamMuted = roundStep(streamVolumeMaxRing
                * scaledPercent / 100.0F) > 0;
        if (emergencyStreamMuted
                & audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        else if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT
                && roundStep(streamVolumeMaxRing * scaledPercent / 100.0F) == 0)
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        // The item progress and the description are rebuilt from the same rounded targets that
        // were just written, in ring, notification, media, alarm order.
        setting.setProgress(percent);
        setting.setDescription(context.getString(R.string.master_volume_desc,
                roundStep(streamVolumeMaxRing * scaledPercent / 100.0F),
                roundStep(streamVolumeMaxNotification * scaledPercent / 100.0F),
                roundStep(streamVolumeMaxMedia * scaledPercent / 100.0F),
                roundStep(streamVolumeMaxAlarm * scaledPercent / 100.0F)));
        seekBar.setProgress(percent);
    }

    /**
     * Rounds to the nearest step, but values strictly between 0.2 and 0.5 become 1 instead of 0.
     * For example, 0.3 gives 1, 0.15 gives 0 and 2.8 gives 3.
     */
    private static int roundStep(float f) {
        return f > 0.2F && f < 0.5F ? 1 : Math.round(f);
    }

    /**
     * Runs on the handler's thread 45 ms after a brightness change. It converts the stored percent
     * back to a system level, applies it to this window and then passes it to BrightnessMode.
     */
    public void run() {
        int brightness = BrightnessMode
                .getInstance().percentToBrightness(setting.getProgress());
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The float cast avoids integer division, giving a window brightness fraction of level
        // over maxLevel.
        layoutParams.screenBrightness = (float) brightness
                / BrightnessMode.maxLevel;
        window.setAttributes(layoutParams);
        BrightnessMode.getInstance().setBrightness(brightness);
        if (changeListener != null) {
            Marker marker = changeListener;
            SliderModeItem item = setting;
        }
    }

    @Override
    public void setRowListener(DialogListener dialogListener) {
        // Stored only; no method shown here reads it.
        listener = dialogListener;
    }

    @Override
    public void refresh() {
        updateViews();
    }

    @Override
    public ModeItem getSetting() {
        return setting;
    }

    @Override
    public void setChangeListener(Marker onChange) {
        changeListener = onChange;
    }
}
