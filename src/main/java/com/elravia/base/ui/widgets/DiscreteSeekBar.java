package com.elravia.base.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider over the whole numbers 0 to max. While it is dragged, the value shows
 * above the thumb.
 */
public class DiscreteSeekBar extends View {

	/** Told of every progress change, and when a drag starts and ends. */
	public interface OnProgressChangeListener {
		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

		void onStartProgressTouch(DiscreteSeekBar seekBar);

		void onStopProgressTouch(DiscreteSeekBar seekBar);
	}

	private int max = 100;
	private int progress;
	private OnProgressChangeListener listener;
	private final float density;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		trackPaint.setStrokeWidth(2 * density);
		trackPaint.setColor(0xFFBDBDBD);
		progressPaint.setStrokeWidth(3 * density);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * density);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = Math.max(1, max);
		if (progress > this.max) {
			setProgress(this.max, false);
		}
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	private void setProgress(int value, boolean fromUser) {
		value = Math.max(0, Math.min(value, max));
		if (value != progress) {
			progress = value;
			if (listener != null) {
				listener.onProgressChanged(this, value, fromUser);
			}
			invalidate();
		}
	}

	private float thumbRadius() {
		return 8 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// room for the value bubble above the thumb
		int height = (int) (thumbRadius() * 6) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private float trackLeft() {
		return getPaddingLeft() + thumbRadius();
	}

	private float trackRight() {
		return getWidth() - getPaddingRight() - thumbRadius();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = thumbRadius();
		float left = trackLeft();
		float right = trackRight();
		float cy = getHeight() - getPaddingBottom() - radius * 2;
		float x = left + (right - left) * progress / max;
		progressPaint.setColor(isEnabled() ? 0xFF009688 : 0xFF9E9E9E);
		canvas.drawLine(left, cy, right, cy, trackPaint);
		canvas.drawLine(left, cy, x, cy, progressPaint);
		canvas.drawCircle(x, cy, isPressed() ? radius * 1.3f : radius, progressPaint);
		if (isPressed()) {
			float bubbleY = cy - radius * 3;
			canvas.drawCircle(x, bubbleY, radius * 1.6f, progressPaint);
			canvas.drawText(String.valueOf(progress), x,
					bubbleY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (listener != null) {
				listener.onStartProgressTouch(this);
			}
			trackTouch(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				trackTouch(event.getX());
			}
			setPressed(false);
			if (listener != null) {
				listener.onStopProgressTouch(this);
			}
			break;
		}
		invalidate();
		return true;
	}

	private void trackTouch(float x) {
		float width = trackRight() - trackLeft();
		if (width > 0) {
			setProgress(Math.round((x - trackLeft()) / width * max), true);
		}
	}
}
