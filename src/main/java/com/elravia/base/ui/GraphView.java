package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A chart of one or more series of (x, y) values, with a title, axis labels, grid lines and a
 * legend. Subclasses draw the series themselves in {@link #drawSeries}.
 */
public abstract class GraphView extends View {

	/** One (x, y) value of a series. */
	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	/** A named, colored list of values. */
	public static class GraphViewSeries {
		final String description;
		final Integer color;
		GraphViewData[] values;

		public GraphViewSeries(String description, Integer color, GraphViewData[] values) {
			this.description = description;
			this.color = color;
			this.values = values;
		}

		public void setGraphViewDatas(GraphViewData[] values) {
			this.values = values;
		}
	}

	/** Where the legend box sits, at the right edge of the chart. */
	public enum LegendAlign {
		TOP, MIDDLE, BOTTOM
	}

	/** Keeps the newest values up to a capacity; the oldest fall out. */
	public static class Queue {
		private final int capacity;
		private final List<GraphViewData> items = new ArrayList<GraphViewData>();

		public Queue(int capacity) {
			this.capacity = capacity;
		}

		public void push(GraphViewData data) {
			items.add(data);
			if (items.size() > capacity) {
				items.remove(0);
			}
		}

		/** The values from oldest to newest, with x renumbered 0, 1, 2, ... */
		public GraphViewData[] getResetXValueQueueData() {
			GraphViewData[] result = new GraphViewData[items.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = new GraphViewData(i, items.get(i).valueY);
			}
			return result;
		}
	}

	/** The paint of the series being drawn; its color is set before each drawSeries. */
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint();
	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private String[] horizontalLabels;
	private String[] verticalLabels;
	private boolean manualYAxis;
	private double manualMaxY;
	private double manualMinY;
	private boolean showLegend;
	private LegendAlign legendAlign = LegendAlign.MIDDLE;
	private float legendWidth = 120;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		labelPaint.setColor(0xFF202020);
		setTextSize(12);
		gridPaint.setColor(0xFFBDBDBD);
	}

	/**
	 * Draws the values inside the plot area: x from horstart to horstart + graphwidth - 2 * border,
	 * y from border (at minY + diffY) down to border + graphheight (at minY).
	 */
	public abstract void drawSeries(Canvas canvas, GraphViewData[] values, float graphwidth,
			float graphheight, float border, double minX, double minY, double diffX, double diffY,
			float horstart);

	public void setSeries(GraphViewSeries newSeries) {
		series.clear();
		addSeries(newSeries);
	}

	public void addSeries(GraphViewSeries newSeries) {
		series.add(newSeries);
		invalidate();
	}

	/** Fixes the y axis to max..min instead of following the values. */
	public void setManualYAxisBounds(double max, double min) {
		manualMaxY = max;
		manualMinY = min;
		manualYAxis = true;
		invalidate();
	}

	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
		invalidate();
	}

	/** Labels from top to bottom; null makes them from the y range. */
	public void setVerticalLabels(String[] labels) {
		verticalLabels = labels;
		invalidate();
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		invalidate();
	}

	public void setLegendAlign(LegendAlign legendAlign) {
		this.legendAlign = legendAlign;
		invalidate();
	}

	/** Width of the legend box in dp. */
	public void setLegendWidth(float legendWidth) {
		this.legendWidth = legendWidth;
		invalidate();
	}

	/** The whole series always fits the view, so there is nothing to scroll. */
	public void setScrollable(boolean scrollable) {
	}

	/** Label text size in sp. */
	public void setTextSize(int size) {
		labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		labelPaint.setColor(color);
		invalidate();
	}

	public void setTypeface(Typeface typeface) {
		labelPaint.setTypeface(typeface);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (200 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData data : s.values) {
				minX = Math.min(minX, data.valueX);
				maxX = Math.max(maxX, data.valueX);
				minY = Math.min(minY, data.valueY);
				maxY = Math.max(maxY, data.valueY);
			}
		}
		if (manualYAxis) {
			minY = manualMinY;
			maxY = manualMaxY;
		}
		if (minX > maxX) {
			// no values yet
			minX = maxX = 0;
			if (!manualYAxis) {
				minY = maxY = 0;
			}
		}
		double diffX = maxX > minX ? maxX - minX : 1;
		double diffY = maxY > minY ? maxY - minY : 1;

		String[] vertical = verticalLabels;
		if (vertical == null) {
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(diffY < 10 ? 1 : 0);
			vertical = new String[5];
			for (int i = 0; i < vertical.length; i++) {
				vertical[i] = format.format(minY + diffY * (vertical.length - 1 - i) / (vertical.length - 1));
			}
		}
		float textHeight = labelPaint.getTextSize();
		float border = textHeight * 1.5f;
		float horstart = 0;
		for (String label : vertical) {
			horstart = Math.max(horstart, labelPaint.measureText(label));
		}
		horstart += textHeight / 2;
		float graphheight = getHeight() - 2 * border;
		float graphwidth = getWidth() - horstart + border;
		float right = horstart + graphwidth - 2 * border;

		labelPaint.setTextAlign(Paint.Align.CENTER);
		if (title != null) {
			canvas.drawText(title, getWidth() / 2f, textHeight, labelPaint);
		}
		// horizontal grid lines with the vertical labels at their left
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < vertical.length; i++) {
			float y = border + (vertical.length > 1 ? graphheight * i / (vertical.length - 1) : 0);
			canvas.drawLine(horstart, y, right, y, gridPaint);
			canvas.drawText(vertical[i], horstart - textHeight / 4, y + textHeight / 3, labelPaint);
		}
		// vertical grid lines with the horizontal labels below
		if (horizontalLabels != null) {
			int count = horizontalLabels.length;
			for (int i = 0; i < count; i++) {
				float x = horstart + (count > 1 ? (right - horstart) * i / (count - 1) : 0);
				canvas.drawLine(x, border, x, border + graphheight, gridPaint);
				labelPaint.setTextAlign(i == 0 ? Paint.Align.LEFT
						: i == count - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
				canvas.drawText(horizontalLabels[i], x, getHeight() - textHeight / 3, labelPaint);
			}
		}

		for (GraphViewSeries s : series) {
			if (s.values.length == 0) {
				continue;
			}
			paint.setColor(s.color != null ? s.color : 0xFF009688);
			drawSeries(canvas, s.values, graphwidth, graphheight, border, minX, minY, diffX, diffY, horstart);
		}

		if (showLegend) {
			drawLegend(canvas, right, border, graphheight, textHeight);
		}
	}

	private void drawLegend(Canvas canvas, float right, float border, float graphheight, float textHeight) {
		float density = getResources().getDisplayMetrics().density;
		float rowHeight = textHeight * 1.4f;
		float width = legendWidth * density;
		float height = rowHeight * series.size() + textHeight / 2;
		float left = right - width - textHeight / 2;
		float top;
		if (legendAlign == LegendAlign.TOP) {
			top = border + textHeight / 2;
		} else if (legendAlign == LegendAlign.BOTTOM) {
			top = border + graphheight - height - textHeight / 2;
		} else {
			top = border + (graphheight - height) / 2;
		}
		Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
		box.setColor(0xB0FFFFFF);
		canvas.drawRect(left, top, left + width, top + height, box);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < series.size(); i++) {
			GraphViewSeries s = series.get(i);
			float y = top + textHeight / 4 + rowHeight * i;
			box.setColor(s.color != null ? s.color : 0xFF009688);
			canvas.drawRect(left + textHeight / 4, y + rowHeight / 4, left + textHeight, y + rowHeight * 3 / 4, box);
			if (s.description != null) {
				canvas.drawText(s.description, left + textHeight * 1.4f, y + rowHeight * 3 / 4, labelPaint);
			}
		}
	}
}
