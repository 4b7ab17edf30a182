package com.elravia.base.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elravia.base.ui.GraphView.GraphViewData;
import com.elravia.base.ui.GraphView.GraphViewSeries;
import com.elravia.base.ui.GraphView.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphViewTest {

	/** Draws the view at 400 x 300 on a transparent bitmap. */
	public static Bitmap draw(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int countPixels(View view, int color) {
		Bitmap bitmap = draw(view);
		int count = 0;
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 300; y++) {
				if (bitmap.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void queuedValuesAreDrawnAsALine() {
		Queue queue = new Queue(20);
		for (int i = 0; i < 30; i++) {
			queue.push(new GraphViewData(1, 40));
		}
		GraphViewSeries series = new GraphViewSeries("mV", 0xFFF44336, new GraphViewData[0]);
		series.setGraphViewDatas(queue.getResetXValueQueueData());
		GraphView graph = new LineGraphView(RuntimeEnvironment.getApplication(), "voltage");
		graph.setManualYAxisBounds(60, 20);
		graph.setHorizontalLabels(new String[] { "1", "2", "3" });
		graph.setSeries(series);
		// a flat line across most of the width
		assertTrue(countPixels(graph, 0xFFF44336) > 250);
	}
}
