package com.elravia.base.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial that shows a value from 0 to 100 as a ring filled clockwise from the top, with the
 * value as a percentage in its middle. With touch enabled, a finger on the ring sets the value.
 */
public class RadialProgressWidget extends View {

	private static final int MAX_VALUE = 100;

	private int currentValue;
	private boolean touchEnabled = true;
	// part of the value shown, 0 to 1, while spinning
	private float shownFraction = 1f;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RadialProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xFFE0E0E0);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(0xFF009688);
		textPaint.setColor(0xFF202020);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(int value) {
		currentValue = Math.max(0, Math.min(value, MAX_VALUE));
		invalidate();
	}

	/** Fills the ring again from 0 up to the current value. */
	public void spin() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				shownFraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (160 * getResources().getDisplayMetrics().density);
		int width = resolveSize(size, widthMeasureSpec);
		int height = resolveSize(size, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float stroke = size / 12;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float radius = (size - stroke) / 2;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		canvas.drawOval(oval, ringPaint);
		float shown = currentValue * shownFraction;
		canvas.drawArc(oval, -90, shown * 360 / MAX_VALUE, false, arcPaint);
		textPaint.setTextSize(size / 4);
		canvas.drawText(Math.round(shown) + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || !isEnabled()) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// angle clockwise from the top of the ring
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			setCurrentValue((int) Math.round((angle + 360) % 360 * MAX_VALUE / 360));
		}
		return true;
	}
}
