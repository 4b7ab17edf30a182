/*
 * Shows a slider for each of six audio streams, a ringer mode toggle, and a checkbox that ties the
 * second slider to the first; changes go straight to AudioManager and the system settings. onStart
 * must call loadVolumes before updateRingerIcon, because updateRingerIcon uses firstVolumeState,
 * which loadVolumes creates. Each slider carries a VolumeSliderState as its tag, and
 * onStopProgressTouch reads that tag to find the slider's stream index and label. The ringer
 * toggle sets the mode, then reloads every slider and refreshes the icon. show() does nothing
 * unless PermissionChecker.isAppOpAllowed passes.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.battery.format.PermissionChecker;
import com.elravia.battery.pro.R;

public final class VolumeControlDialog extends Dialog implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {
    /**
     * The stream type passed to AudioManager for each slider position; position i lines up with
     * volumeTextIds[i] and volumeSliderIds[i].
     */
    private static final int[] streamTypes = new int[]{2, 5, 3, 4, 0, 1};
    private static final int[] volumeTextIds;
    private static final int[] volumeSliderIds;
    private AudioManager audioManager;
    private CheckBox volumeCheckbox;
    private VolumeSliderState firstVolumeState;
    private TextToggleButton ringModeToggle;
    private VolumeSliderState secondVolumeState;
    private ImageView volumeIcon;
    /**
     * Read from the "notifications_use_ring_volume" setting, where 1 or a missing value means
     * true.
     */
    private boolean useRingVolume;
    /**
     * Set on Honeycomb and later, in which case updateRingerIcon forces the checkbox on and makes
     * it unclickable.
     */
    private boolean checkboxLocked = false;
    private int ringerMode;
    private int vibrateSetting;

    static {
        // Both id tables follow slider order, so index i in either table names the label or the
        // slider for streamTypes[i].
        int[] iArr = new int[6];
        iArr[0] = R.id.volumeText1;
        iArr[1] = R.id.volumeText2;
        iArr[2] = R.id.volumeText3;
        iArr[3] = R.id.volumeText4;
        iArr[4] = R.id.volumeText5;
        iArr[5] = R.id.volumeText6;
        volumeTextIds = iArr;
        
        iArr = new int[6];
        iArr[0] = R.id.volumeSlider1;
        iArr[1] = R.id.volumeSlider2;
        iArr[2] = R.id.volumeSlider3;
        iArr[3] = R.id.volumeSlider4;
        iArr[4] = R.id.volumeSlider5;
        iArr[5] = R.id.volumeSlider6;
        volumeSliderIds = iArr;
    }

    public VolumeControlDialog(Context context) {
        super(context, R.style.DimDialog);
        audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.volumecontrollayout);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.floatationCloseImage).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.checkboxLocked = true;
        } else {
            this.checkboxLocked = false;
        }
        // Without the permission the user sees a toast and the dialog is dismissed; show() blocks
        // it as well.
        if(!PermissionChecker.isAppOpAllowed(getContext())) {
		CustomizeToast.makeText(getContext(),
						R.string.please_allow_window_to_access,
						Toast.LENGTH_SHORT,
						R.drawable.dialog_alert_icon)
			.show();
		dismiss();
	}
    }

    @Override
    public void show() {
        if(!PermissionChecker.isAppOpAllowed(getContext())) {
            return;
        }
        super.show();
    }

    protected final void onStart() {
        super.onStart();
        loadVolumes();
        volumeIcon = (ImageView)findViewById(R.id.volumeIcon);
        ringModeToggle = (TextToggleButton)findViewById(R.id.ringmodeToggleButton);
        ringModeToggle.setOnClickListener(this);
        volumeCheckbox = (CheckBox)findViewById(R.id.volumeCheckbox);
        volumeCheckbox.setOnClickListener(this);
        // The checkbox starts from the stored setting, but updateRingerIcon may force it on right
        // afterwards.
        volumeCheckbox.setChecked(this.useRingVolume);
        updateRingerIcon();
    }

    private void loadVolumes() {
        boolean useRing;
        ContentResolver contentResolver = getContext().getContentResolver();
        if (Settings.System.getInt(contentResolver, "notifications_use_ring_volume", 1) == 1) {
            useRing = true;
        } else {
            useRing = false;
        }
        this.useRingVolume = useRing;
        // length is 6, giving one pass per slider; each pass builds a fresh VolumeSliderState, so
        // calling this again replaces firstVolumeState and secondVolumeState and resets every
        // slider from the current AudioManager values.
        int length = VolumeControlDialog.streamTypes.length;
        this.ringerMode = this.audioManager.getRingerMode();
        this.vibrateSetting = this.audioManager.getVibrateSetting(0);
        for (int i = 0; i < length; i++) {
            // the second slider mirrors the stream of the first one
            int volume;
            if (i == 1) {
                volume = this.audioManager.getStreamVolume(VolumeControlDialog.streamTypes[(i - 1)]);
            } else {
                volume = this.audioManager.getStreamVolume(VolumeControlDialog.streamTypes[i]);
            }
            int maxVolume;
            if (i == 1) {
                maxVolume = this.audioManager.getStreamMaxVolume(VolumeControlDialog.streamTypes[(i - 1)]);
            } else {
                maxVolume = this.audioManager.getStreamMaxVolume(VolumeControlDialog.streamTypes[i]);
            }

            TextView label = (TextView)findViewById(VolumeControlDialog.volumeTextIds[i]);
            DiscreteSeekBar seekBar = (DiscreteSeekBar)findViewById(VolumeControlDialog.volumeSliderIds[i]);
            seekBar.setOnProgressChangeListener(this);

            VolumeSliderState volumeControlState = new VolumeSliderState(this);
            volumeControlState.index = i;
            volumeControlState.label = label;
            volumeControlState.maxVolume = maxVolume;
            // In ringer mode 0 the first, second and last sliders are disabled, and in modes 1 and
            // 2 they are enabled; the other sliders are left as they are.
            if (this.ringerMode == 0) {
                if ((i == 0) || (i == 1) || (i == length - 1)) {
                    seekBar.setEnabled(false);
                }
            } else if (this.ringerMode == 2) {
                if ((i == 0) || (i == 1) || (i == length - 1)) {
                    seekBar.setEnabled(true);
                }
            } else if (this.ringerMode == 1 && ((i == 0) || (i == 1) || (i == length - 1))) {
                seekBar.setEnabled(true);
            }

            volumeControlState.seekBar = seekBar;
            seekBar.setTag(volumeControlState);
            seekBar.setMax(maxVolume);
            seekBar.setProgress(volume);
            // The label shows volume over maximum; for example, a volume of 5 on a stream whose
            // maximum is 7 shows 5/7.
            label.setText(new StringBuilder(String.valueOf(volume)).append("/").append(maxVolume).toString());
            if (i == 0) {
                this.firstVolumeState = volumeControlState;
            } else if (i == 1) {
                this.secondVolumeState = volumeControlState;
            }
        }
    }

    /**
     * Silent mode disables the first slider and unchecks the toggle, normal mode chooses the sound
     * or sound-with-vibrate icon from vibrateSetting, and any other mode shows the vibrate icon;
     * the toggle is checked in every mode except silent.
     */
    private void updateRingerIcon() {
        if (this.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            this.volumeIcon.setImageResource(R.drawable.ic_silent);
            this.ringModeToggle.setChecked(false);
            this.firstVolumeState.seekBar.setEnabled(false);
        } else if (this.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            if (this.vibrateSetting == AudioManager.VIBRATE_SETTING_ON) {
                this.volumeIcon.setImageResource(R.drawable.ic_vibro_sound);
            } else {
                this.volumeIcon.setImageResource(R.drawable.ic_sound);
            }
            
            this.firstVolumeState.seekBar.setEnabled(true);
            this.ringModeToggle.setChecked(true);
        } else {
            this.firstVolumeState.seekBar.setEnabled(true);
            this.volumeIcon.setImageResource(R.drawable.ic_vibro);
            this.ringModeToggle.setChecked(true);
        }
        
        if (this.checkboxLocked) {
            this.volumeCheckbox.setChecked(true);
            this.volumeCheckbox.setClickable(false);
        }
    }

    /**
     * Volume is written only when a drag ends, so progress updates during the drag change nothing.
     */
    public final void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
    }

    public final void onStartProgressTouch(DiscreteSeekBar seekBar) {
    }

    public final void onStopProgressTouch(DiscreteSeekBar seekBar) {
        VolumeSliderState volumeControlState = (VolumeSliderState)seekBar.getTag();
        // The stream written is streamTypes[index] for the slider that was released.
        this.audioManager.setStreamVolume(VolumeControlDialog.streamTypes[volumeControlState.index], volumeControlState.seekBar.getProgress(), 6);
        String str = new StringBuilder(String.valueOf(seekBar.getProgress())).append("/").append(seekBar.getMax()).toString();
        volumeControlState.label.setText(str);
        // With the checkbox on, releasing either of the first two sliders copies its position and
        // label to the other one, but only the released slider's stream is written here.
        if (this.volumeCheckbox.isChecked() && volumeControlState == this.firstVolumeState) {
            this.secondVolumeState.seekBar.setProgress(seekBar.getProgress());
            this.secondVolumeState.label.setText(str);
        } else if (this.volumeCheckbox.isChecked() && volumeControlState == this.secondVolumeState) {
            this.firstVolumeState.seekBar.setProgress(seekBar.getProgress());
            this.firstVolumeState.label.setText(str);
        }
    }

    public final void onClick(View v) {
    	boolean useRingVolume = false;
    	int i = 0;
        // Turning the checkbox on enables the second slider and copies the first slider's position
        // and text into it, while turning it off only disables the second slider; either way the
        // choice is stored as 1 or 0 in "notifications_use_ring_volume".
        if (v.getId() == R.id.volumeCheckbox) {
        	useRingVolume = this.volumeCheckbox.isChecked();
            if (useRingVolume) {
                this.secondVolumeState.seekBar.setEnabled(true);
                this.secondVolumeState.seekBar.setProgress(this.firstVolumeState.seekBar.getProgress());
                this.secondVolumeState.label.setText(this.firstVolumeState.label.getText());
            } else {
                this.secondVolumeState.seekBar.setEnabled(false);
            }
            
			Settings.System.putInt(this.getContext().getContentResolver(), "notifications_use_ring_volume", useRingVolume ? 1 : 0);
        } else if (v.getId() == R.id.ringmodeToggleButton) {
            AudioManager audioManager = this.audioManager;
            // A checked toggle sets mode 2 and an unchecked one sets mode 0; loadVolumes then
            // re-reads the mode and all volumes before updateRingerIcon redraws from them.
            if (this.ringModeToggle.isChecked()) {
                i = 2;
            }
            audioManager.setRingerMode(i);
            this.loadVolumes();
            this.updateRingerIcon();
        } else if(v.getId() == R.id.floatationCloseImage) {
        	this.dismiss();
        }
    }
  
}
