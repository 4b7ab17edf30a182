package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Line chart: joins the values of each series with a line.
 */
public class LineGraphView extends GraphView {

	private final Path path = new Path();

	public LineGraphView(Context context, String title) {
		super(context, title);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public void drawSeries(Canvas canvas, GraphViewData[] values,
			float graphwidth, float graphheight, float border, double minX,
			double minY, double diffX, double diffY, float horstart) {
		float plotwidth = graphwidth - 2 * border;
		float x = 0, y = 0;
		path.reset();
		for (int i = 0; i < values.length; i++) {
			x = horstart + (float) ((values[i].valueX - minX) / diffX) * plotwidth;
			y = border + graphheight - (float) ((values[i].valueY - minY) / diffY) * graphheight;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, paint);
		if (values.length == 1) {
			// a single value has no line: it shows as a ring
			canvas.drawCircle(x, y, paint.getStrokeWidth() * 2, paint);
		}
	}
}
