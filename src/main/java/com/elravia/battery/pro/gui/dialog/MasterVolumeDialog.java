/*
 * A single 0..15 slider sets four audio streams (music, ring, notification and alarm) to the same
 * fraction of each stream's maximum. The constructor reads the current volumes to place the slider
 * and fill the description. Dragging shows a live percent. Releasing the slider, or tapping the
 * mute or max icon, calls applyVolume, which writes all four streams, adjusts the ringer mode,
 * redraws the text and notifies the optional RowHost callback.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.battery.format.PermissionChecker;
import com.elravia.battery.pro.R;
import com.elravia.battery.slider.RowHost;

public final class MasterVolumeDialog extends Dialog implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener{

	private DiscreteSeekBar slider;
	private TextView descriptionView;
	private TextView percentView;
	private ImageView muteButton;
	private ImageView maxButton;

	private AudioManager audioManager;
	private int initialProgress;
	private RowHost callback;

	public MasterVolumeDialog(Context context) {
		super(context, R.style.DimDialog);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.windowAnimations = R.style.PopupwindowInStyle;
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
		setContentView(R.layout.mastervolumelayout);
		setCanceledOnTouchOutside(true);
		// percentView and descriptionView are both found by R.id.descr_view, so the percent shown
		// while dragging replaces the stream summary until applyVolume rewrites it.
		percentView = (TextView)findViewById(R.id.descr_view);
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);
		slider = (DiscreteSeekBar) findViewById(R.id.slider_view);
		slider.setMax(15);
		slider.setOnProgressChangeListener(this);

		descriptionView = (TextView) findViewById(R.id.descr_view);

		muteButton = (ImageView) findViewById(R.id.vminbutton);
		muteButton.setOnClickListener(this);

		maxButton = (ImageView) findViewById(R.id.vmaxbutton);
		maxButton.setOnClickListener(this);

		muteButton.setImageResource(R.drawable.ic_silent);
		maxButton.setImageResource(R.drawable.ic_sound);

		if (audioManager == null)
			audioManager = (AudioManager) getContext().getSystemService(
					Context.AUDIO_SERVICE);

		int streamMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int streamRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int streamSystem = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		int streamAlarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

		float m = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float rm = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

		// The start position uses the louder of ring and music as a percent of its maximum: ring 5
		// of 7 gives 71 and music 10 of 15 gives 67, so max is 71, and 0.15 × 71 = 10.65 rounds to
		// step 11.
		float p1 = (100f / rm) * streamRing;
		float p2 = (100f / m) * streamMusic;

		int max = Math.max(Math.round(p1), Math.round(p2));

		initialProgress = toVolumeLevel(0.15f * max);

		descriptionView.setText(getContext().getString(R.string.master_volume_desc, streamRing, streamSystem, streamMusic, streamAlarm));

		slider.setProgress(initialProgress);
	
		// When isAppOpAllowed returns false, a toast asks for access and the dialog dismisses
		// itself; show() repeats the check, so the dialog is not displayed.
		if (!PermissionChecker.isAppOpAllowed(getContext())) {
			CustomizeToast.makeText(getContext(), R.string.please_allow_window_to_access, 
    				0, R.drawable.dialog_alert_icon).show();
			dismiss();
		}
	}

	@Override
	public void show() {
		if (!PermissionChecker.isAppOpAllowed(getContext())) {
			return;
		}
		super.show();
	}

	public final void setCallback(RowHost callback) {
		this.callback = callback;
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser) showPercent(progress);
		
	}
	
	/**
	 * This gives an integer percent of the 15-step range, truncated: step 11 gives 1100 / 15 = 73.
	 */
	private void showPercent(int progress) {
		if(percentView == null) return;
		int factor = 15;
		progress *= 100;
		progress /= factor;
		percentView.setText(String.valueOf(progress)+" %");
		
	}

	@Override
	public void onStartProgressTouch(DiscreteSeekBar seekBar) {
		showPercent(seekBar.getProgress());
		
	}

	@Override
	public void onStopProgressTouch(DiscreteSeekBar seekBar) {
		applyVolume(seekBar.getProgress());
		
	}

	private void applyVolume(int progress) {
		if (audioManager == null)
			audioManager = (AudioManager) getContext().getSystemService(
					Context.AUDIO_SERVICE);
		float factor = 6.6666665f; // maps the 0..15 slider onto 0..100
		// lev is the slider step as an approximate percent, truncated by the cast. Each stream
		// then gets lev percent of its own maximum: step 6 gives lev 40, so a music maximum of 15
		// yields 6, and a ring maximum of 7 yields 2.8, rounded to 3.
		int lev = (int) (progress * factor);

		float m = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float r = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		float s = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		float a = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

		int streamMusic = toVolumeLevel((m * lev) / 100);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMusic, AudioManager.FLAG_PLAY_SOUND);
		int streamRing = toVolumeLevel((r * lev) / 100);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, streamRing, 0);

		int streamSystem = toVolumeLevel((s * lev) / 100);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, streamSystem, 0);

		int streamAlarm = toVolumeLevel((a * lev) / 100);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, streamAlarm, 0);

		// Ringer mode 0 is silent and 2 is normal. A ring volume above zero lifts the phone out of
		// silent mode, and a ring volume of zero puts it into silent mode.
		boolean r0 = (streamRing > 0) & (audioManager.getRingerMode() == 0);
		if (r0) {
			audioManager.setRingerMode(2);
		} else if (audioManager.getRingerMode() != 0 && streamRing == 0) {
			audioManager.setRingerMode(0);
		}

		// This keeps the slider in step when the mute or max icon, not a drag, triggered the
		// change.
		slider.setProgress(progress);
		descriptionView.setText(getContext().getString(R.string.master_volume_desc, streamRing, streamSystem, streamMusic, streamAlarm));

		if (callback != null)
			callback.refresh();
	}

	/**
	 * Rounds to the nearest level but lifts values strictly between 0.2 and 0.5 to 1, so a small
	 * nonzero share is not silenced: 0.3 gives 1, 0.2 gives 0, and 0.6 gives 1.
	 */
	private static int toVolumeLevel(float c) {
		return ((c > 0.2f) && (c < 0.5f)) ? 1 : (Math.round(c));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vmaxbutton) {// full volume
			applyVolume(15);
		} else if (v.getId() == R.id.vminbutton) {// mute
			applyVolume(0);
		} else if (v.getId() == R.id.floatationCloseImage) {
			this.dismiss();
		}
	}
}
