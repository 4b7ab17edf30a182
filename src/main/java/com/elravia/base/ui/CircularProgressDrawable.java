package com.elravia.base.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * An endless busy spinner: an arc that turns round while it grows and shrinks.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float borderWidth;
	private final ValueAnimator angleAnimator = ValueAnimator.ofFloat(0f, 360f);
	private final ValueAnimator sweepAnimator = ValueAnimator.ofFloat(30f, 300f);

	public CircularProgressDrawable(int color, float borderWidth) {
		this.borderWidth = borderWidth;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(color);
		ValueAnimator.AnimatorUpdateListener redraw = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidateSelf();
			}
		};
		angleAnimator.setInterpolator(new LinearInterpolator());
		angleAnimator.setDuration(2000);
		angleAnimator.setRepeatCount(ValueAnimator.INFINITE);
		angleAnimator.addUpdateListener(redraw);
		sweepAnimator.setDuration(900);
		sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
		sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
		sweepAnimator.addUpdateListener(redraw);
	}

	@Override
	public void draw(Canvas canvas) {
		float angle = (Float) angleAnimator.getAnimatedValue();
		float sweep = (Float) sweepAnimator.getAnimatedValue();
		canvas.drawArc(oval, angle - 90, sweep, false, paint);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		oval.set(bounds);
		oval.inset(borderWidth / 2, borderWidth / 2);
	}

	@Override
	public void start() {
		if (!isRunning()) {
			angleAnimator.start();
			sweepAnimator.start();
			invalidateSelf();
		}
	}

	@Override
	public void stop() {
		angleAnimator.cancel();
		sweepAnimator.cancel();
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return angleAnimator.isRunning();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
