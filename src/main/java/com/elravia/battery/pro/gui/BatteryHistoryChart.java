package com.elravia.battery.pro.gui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.BatteryManager;
import android.os.BatteryStats;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.elravia.battery.pro.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The battery level over the history kept by the system's battery statistics. Above it: the
 * current level and the time on battery; below it: the spans spent charging and the dates.
 */
public class BatteryHistoryChart extends BaseBatteryHistoryChart {

	// added to a level while the battery was plugged in
	private static final int PLUGGED = 0x100;

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final SpanRecorder chargingSpans = new SpanRecorder();
	private final Path levelPath = new Path();
	private final ArrayList<DateLabel> dateLabels = new ArrayList<DateLabel>();
	private long[] times = new long[64];
	private int[] levels = new int[64];
	private int count;
	private String header = "";
	private float chartBottom;
	private int lastX;

	public BatteryHistoryChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextStyle style = new TextStyle();
		// the theme's small text, then the view's own android:textAppearance
		TypedArray theme = context.obtainStyledAttributes(new int[] { android.R.attr.textAppearanceSmall });
		style.applyAttributes(context, theme, 0);
		theme.recycle();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BatteryHistoryChart);
		style.applyAttributes(context, a, R.styleable.BatteryHistoryChart_android_textAppearance);
		a.recycle();
		style.applyToPaint(context, textPaint);
		levelPaint.setColor(0xC0009688);
		linePaint.setColor(0xFF9E9E9E);
		Paint chargingPaint = new Paint();
		chargingPaint.setColor(0xFF4CAF50);
		chargingSpans.paints = new Paint[] { null, chargingPaint };
	}

	/**
	 * Reads the history of data, a BatteryStatsImpl; type is the statistics type for the time on
	 * battery, helper the last battery changed intent.
	 */
	@Override
	public void handleResult(Object data, int type, Intent helper) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		Class<?> statsClass = data.getClass();
		Method next = statsClass.getMethod("getNextHistoryLocked", BatteryStats.HistoryItem.class);
		BatteryStats.HistoryItem rec = new BatteryStats.HistoryItem();
		count = 0;
		if ((Boolean) statsClass.getMethod("startIteratingHistoryLocked").invoke(data)) {
			while ((Boolean) next.invoke(data, rec)) {
				if (rec.cmd == BatteryStats.HistoryItem.CMD_UPDATE) {
					boolean plugged = (rec.states & BatteryStats.HistoryItem.STATE_BATTERY_PLUGGED_FLAG) != 0;
					add(rec.time, rec.batteryLevel | (plugged ? PLUGGED : 0));
				}
			}
		}
		statsClass.getMethod("finishIteratingHistoryLocked").invoke(data);
		long realtimeUs = (Long) statsClass.getMethod("computeBatteryRealtime", long.class, int.class)
				.invoke(data, SystemClock.elapsedRealtime() * 1000, type);
		header = DateUtils.formatElapsedTime(realtimeUs / 1000000);
		if (helper != null) {
			int level = helper.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
					/ helper.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			header = level + "% - " + header;
		}
		layoutChart(getWidth(), getHeight());
		invalidate();
	}

	private void add(long time, int level) {
		if (count == times.length) {
			times = Arrays.copyOf(times, count * 2);
			levels = Arrays.copyOf(levels, count * 2);
		}
		times[count] = time;
		levels[count] = level;
		count++;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (160 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutChart(w, h);
	}

	/** Turns the history into the level path, the charging spans and the date labels. */
	private void layoutChart(int w, int h) {
		levelPath.reset();
		dateLabels.clear();
		chargingSpans.reset(w);
		if (count == 0 || w == 0) {
			return;
		}
		float textHeight = textPaint.getTextSize();
		float chartTop = textHeight * 1.5f;
		chartBottom = h - textHeight * 2;
		long start = times[0];
		long span = Math.max(1, times[count - 1] - start);
		levelPath.moveTo(0, chartBottom);
		for (int i = 0; i < count; i++) {
			lastX = (int) ((times[i] - start) * (w - 1) / span);
			levelPath.lineTo(lastX, chartBottom - (levels[i] & 0xFF) * (chartBottom - chartTop) / 100);
			chargingSpans.record(lastX, (levels[i] & PLUGGED) != 0 ? 1 : 0);
		}
		levelPath.lineTo(lastX, chartBottom);
		levelPath.close();
		// a label at each midnight; history times are elapsed realtime
		long toWallClock = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(start + toWallClock);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_YEAR, 1);
		while (day.getTimeInMillis() - toWallClock <= times[count - 1]) {
			int x = (int) ((day.getTimeInMillis() - toWallClock - start) * (w - 1) / span);
			dateLabels.add(new DateLabel(textPaint, x, day));
			day.add(Calendar.DAY_OF_YEAR, 1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textHeight = textPaint.getTextSize();
		canvas.drawText(header, 0, textHeight, textPaint);
		if (count == 0) {
			return;
		}
		canvas.drawPath(levelPath, levelPaint);
		canvas.drawLine(0, chartBottom, getWidth(), chartBottom, linePaint);
		for (int i = 0; i < chargingSpans.count; i++) {
			int entry = chargingSpans.packed[i];
			Paint paint = chargingSpans.paints[entry >>> 16];
			if (paint != null) {
				int end = i + 1 < chargingSpans.count ? chargingSpans.packed[i + 1] & 0xFFFF : lastX;
				canvas.drawRect(entry & 0xFFFF, chartBottom + textHeight / 4, end, chartBottom + textHeight * 3 / 4, paint);
			}
		}
		for (DateLabel label : dateLabels) {
			canvas.drawLine(label.index, chartBottom, label.index, chartBottom + textHeight, linePaint);
			float x = Math.max(0, Math.min(label.index - label.width / 2, getWidth() - label.width));
			canvas.drawText(label.text, x, getHeight() - textHeight / 4, textPaint);
		}
	}
}
