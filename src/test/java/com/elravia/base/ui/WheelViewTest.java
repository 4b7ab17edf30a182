package com.elravia.base.ui;

import static org.junit.Assert.assertArrayEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private WheelView wheel;
	private int[] change;
	private int row;

	@Before
	public void setUp() {
		wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setAdapter(new NumericWheelAdapter(0, 23));
		change = new int[] { -1, -1 };
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				change[0] = oldValue;
				change[1] = newValue;
			}
		});
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// the wheel shows five rows
		row = wheel.getMeasuredHeight() / 5;
	}

	/** Drags slowly (no fling) by dy pixels. */
	private void drag(int dy) {
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	@Test
	public void draggingUpTwoRowsReportsTheItemTwoFurther() {
		drag(-2 * row - 2);
		assertArrayEquals(new int[] { 0, 2 }, change);
		assertArrayEquals(new int[] { 2 }, new int[] { wheel.getCurrentItem() });
	}

	@Test
	public void cyclicWheelTurnsFromFirstToLastItem() {
		wheel.setCyclic(true);
		drag(row + 2);
		assertArrayEquals(new int[] { 0, 23 }, change);
	}

	@Test
	public void plainWheelStopsAtFirstItem() {
		drag(row + 2);
		assertArrayEquals(new int[] { -1, -1 }, change);
	}
}
