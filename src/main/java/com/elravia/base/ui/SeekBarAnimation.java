package com.elravia.base.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.elravia.base.ui.widgets.DiscreteSeekBar;

/**
 * Moves a seek bar from one progress to another over the animation's duration.
 */
public class SeekBarAnimation extends Animation {

	private final DiscreteSeekBar seekBar;
	private final float from;
	private final float to;

	public SeekBarAnimation(DiscreteSeekBar seekBar, float from, float to) {
		this.seekBar = seekBar;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		seekBar.setProgress((int) (from + (to - from) * interpolatedTime));
	}
}
