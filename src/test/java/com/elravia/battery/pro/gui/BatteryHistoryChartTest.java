package com.elravia.battery.pro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryStats;

import com.elravia.base.ui.GraphViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryHistoryChartTest {

	/** Answers the history calls the chart makes on the system's battery statistics. */
	public static class History {
		private int next;

		public boolean startIteratingHistoryLocked() {
			next = 0;
			return true;
		}

		public boolean getNextHistoryLocked(BatteryStats.HistoryItem item) {
			if (next == 3) {
				return false;
			}
			item.cmd = BatteryStats.HistoryItem.CMD_UPDATE;
			item.time = 1000000L * next;
			item.batteryLevel = (byte) (90 - 10 * next++);
			return true;
		}

		public void finishIteratingHistoryLocked() {
		}

		public long computeBatteryRealtime(long now, int which) {
			return 3600000000L;
		}
	}

	@Test
	public void historyIsDrawnAsLevelArea() throws Exception {
		BatteryHistoryChart chart = new BatteryHistoryChart(RuntimeEnvironment.getApplication(), null);
		chart.handleResult(new History(), 0, null);
		Bitmap bitmap = GraphViewTest.draw(chart);
		// levels of 90 to 70 % fill the chart up to about its upper fifth
		assertEquals(0, Color.alpha(bitmap.getPixel(200, 40)));
		assertTrue(Color.alpha(bitmap.getPixel(200, 150)) > 0);
	}
}
