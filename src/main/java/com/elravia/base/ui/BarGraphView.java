/*
 * Draws each value as a vertical bar in an equal-width column across the plot area, with height
 * scaled from minY over the range diffY.
 */
package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Canvas;

/**
 * BarGraph View. Draws a bar chart.
 * 
 */
public class BarGraphView extends GraphView {

	public BarGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	public void drawSeries(Canvas canvas, GraphViewData[] values,
			float graphwidth, float graphheight, float border, double minX,
			double minY, double diffX, double diffY, float horstart) {
		// draw bars
		float colwidth = (graphwidth - 2 * border) / values.length;

		for (int i = 0; i < values.length; i++) {
			float startX = i * colwidth + horstart;
			float endX = i * colwidth + horstart + (colwidth - 1);
			// The bar's top is found by scaling the value into the plot height, and its bottom
			// sits on the baseline. For example, with border 20, graphheight 100, minY 0, diffY 10
			// and valueY 5, the top is 20 - 0.5*100 + 100 = 70 and the bottom is 119.
			float startY = border - (float) ((float) (values[i].valueY - minY) / diffY)
					* graphheight + graphheight;
			float endY = border + graphheight - 1;

			canvas.drawRect(startX, startY, endX, endY, paint);
		}
	}

}
