package com.elravia.base.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elravia.base.ui.widgets.DiscreteSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscreteSeekBarTest {

	@Test
	public void dragReportsProgressFromUserAndSetProgressNotFromUser() {
		DiscreteSeekBar bar = new DiscreteSeekBar(RuntimeEnvironment.getApplication(), null);
		final StringBuilder events = new StringBuilder();
		bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				events.append(" changed " + value + " " + fromUser);
			}

			@Override
			public void onStartProgressTouch(DiscreteSeekBar seekBar) {
				events.append(" start");
			}

			@Override
			public void onStopProgressTouch(DiscreteSeekBar seekBar) {
				events.append(" stop");
			}
		});
		bar.setMax(10);
		bar.measure(View.MeasureSpec.makeMeasureSpec(416, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		bar.layout(0, 0, 416, bar.getMeasuredHeight());
		// the track runs from 8 to 408 (thumb radius 8 at density 1)
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 8, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 208, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 288, 10, 0));
		bar.setProgress(3);
		assertEquals(" start changed 5 true changed 7 true stop changed 3 false", events.toString());
		assertEquals(3, bar.getProgress());
	}
}
