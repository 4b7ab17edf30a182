package com.elravia.battery.pro.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.ScreenTimeout;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes.StateListener;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;
import com.elravia.battery.slider.RowHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * The quick-setting dialogs, built as the widget and the slider rows build them, write the system
 * setting that the modes read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingDialogsTest {

	private BatteryApplication app;
	private AudioManager audio;
	private int refreshes;

	private final RowHost row = new RowHost() {
		public ModeItem getSetting() {
			return null;
		}

		public void refresh() {
			refreshes++;
		}
	};

	@Before
	public void setUp() {
		app = BatteryApplication.app;
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		BrightnessMode.instance = null;
		SoundMode.instance = null;
	}

	@Test
	public void brightnessButtonsTurnAutoOffAndSetTheLevel() {
		BrightnessMode.setAutoBrightness(true);
		BrightnessDialog dialog = new BrightnessDialog(app);
		dialog.show();
		dialog.findViewById(R.id.clicable_right).performClick();
		assertFalse(BrightnessMode.isAutoBrightness());

		dialog.findViewById(R.id.max_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(255, BrightnessMode.getInstance().getBrightness());
		dialog.findViewById(R.id.min_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(BrightnessMode.minLevel, Settings.System.getInt(app.getContentResolver(), "screen_brightness", -1));
	}

	@Test
	public void screenTimeoutChoiceIsWrittenAndTheRowIsTold() {
		final boolean[] changed = new boolean[1];
		ScreenTimeoutDialog dialog = new ScreenTimeoutDialog(app);
		dialog.setListener(new StateListener() {
			public void onChanged() {
				changed[0] = true;
			}
		});
		dialog.show();
		dialog.findViewById(R.id.linearLayout5).performClick();
		assertEquals(app.getString(R.string.screen_timeout_value_minutes, 5), ScreenTimeout.getScreenTimeoutText());
		assertTrue(changed[0]);
		assertFalse(dialog.isShowing());

		// a value below the platform's minimum would be raised to it
		dialog = new ScreenTimeoutDialog(app);
		dialog.show();
		dialog.findViewById(R.id.neverLinearLayout).performClick();
		assertEquals(Integer.MAX_VALUE, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		assertEquals(app.getString(R.string.screen_timeout_value_never), ScreenTimeout.getScreenTimeoutText());
	}

	@Test
	public void ringerRowsSetTheRingerModeAndRefreshTheRow() {
		RingerModeDialog dialog = new RingerModeDialog(app);
		dialog.setApplyListener(row);
		dialog.show();
		dialog.findViewById(R.id.silentLinearLayout).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, SoundMode.getInstance().getRingerMode());
		dialog.findViewById(R.id.vibroLinearLayout).performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, SoundMode.getInstance().getRingerMode());
		dialog.findViewById(R.id.vibroSoundLinearLayout).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0));
		assertEquals(3, refreshes);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("android.intent.action.BATTERY_WIDGET_UPDATE_ACTION", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void masterVolumeSetsEveryStreamToTheSameShare() {
		MasterVolumeDialog dialog = new MasterVolumeDialog(app);
		dialog.setCallback(row);
		dialog.show();
		dialog.findViewById(R.id.vmaxbutton).performClick();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		dialog.findViewById(R.id.vminbutton).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(2, refreshes);
	}

	@Test
	public void volumeSlidersWriteTheirStreamAndTheToggleSwitchesTheRinger() {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		VolumeControlDialog dialog = new VolumeControlDialog(app);
		dialog.show();
		DiscreteSeekBar music = (DiscreteSeekBar) dialog.findViewById(R.id.volumeSlider3);
		music.setProgress(4);
		dialog.onStopProgressTouch(music);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		dialog.findViewById(R.id.ringmodeToggleButton).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertFalse(dialog.findViewById(R.id.volumeSlider1).isEnabled());
	}
}
