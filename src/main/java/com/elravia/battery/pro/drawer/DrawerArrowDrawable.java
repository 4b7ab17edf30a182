/*
 * Draws an icon that morphs from three horizontal bars into an arrow as progress goes from 0 to 1,
 * using color and sizes read from resources in the constructor. Each draw interpolates bar
 * lengths, gap, trim and arrow angle from progress and rebuilds one shared Path of three line
 * segments. It then rotates the canvas 180 degrees plus direction times 180 times progress around
 * the bounds centre. setProgress and setDirection are the inputs, and setProgress triggers a
 * redraw.
 */
package com.elravia.battery.pro.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.elravia.battery.pro.R;

public abstract class DrawerArrowDrawable extends Drawable {
	private static final float ARROW_ANGLE = (float) Math.toRadians(45.0);

	protected float barSize;

	protected Context context;

	protected float direction;

	protected float gapBetweenBars;

	protected float middleBarArrowSize;

	protected final Paint paint;

	protected final Path path;

	protected float progress;

	protected int size;

	protected float thickness;

	protected float topBottomBarArrowSize;

	public void draw(Canvas canvas) {

		this.paint.setAntiAlias(true);
		Rect bounds = getBounds();

		// Each value moves linearly from its bar form at progress 0 to its arrow form at 1; with
		// barSize 18, topBottomBarArrowSize 12 and progress 0.5, arrowEdge = 18 + (12 - 18) * 0.5
		// = 15.
		float arrowEdge = this.barSize + (this.topBottomBarArrowSize - this.barSize)
				* this.progress;
		float endTrim = this.barSize + (this.middleBarArrowSize - this.barSize) * this.progress;
		float rotation = 0.0F + 180.0F * this.progress;
		float canvasRotate = 0.0F + this.direction * rotation;

		float startGap = this.gapBetweenBars + this.thickness;
		// Gap shrinks from gapBetweenBars + thickness at progress 0 to 0 at progress 1, bringing
		// the outer bars onto the middle bar's left end.
		float gap = 0.0F + (startGap + this.progress * (0.0F - startGap));

		float startTrim = 0.0F + (this.thickness / 2.0F - 0.0F)
				* this.progress;
		// The outer bars tilt from 0 to 45 degrees, in radians, as progress rises.
		double arrowAngle = 0.0F + (ARROW_ANGLE - 0.0F) * this.progress;

		this.path.rewind();

		float triangleSide = arrowEdge;

		// The middle bar is centred on the origin, with its left end pulled in by startTrim, which
		// is up to half the stroke thickness at full progress.
		float lineLength = -endTrim / 2.0F;
		this.path.moveTo(lineLength + startTrim, 0.0F);
		this.path.rLineTo(endTrim - startTrim, 0.0F);

		// The outer bar vectors are rounded to whole pixels; at progress 0 the angle is 0, which
		// gives horizontal bars of length barSize.
		float arrowWidth = Math.round(triangleSide * Math.cos(arrowAngle));
		float arrowHeight = Math.round(triangleSide * Math.sin(arrowAngle));

		// The lower and upper bars both start at the middle bar's left end, offset by plus and
		// minus gap, and mirror each other vertically.
		this.path.moveTo(lineLength, gap);
		this.path.rLineTo(arrowWidth, arrowHeight);

		this.path.moveTo(lineLength, -gap);
		this.path.rLineTo(arrowWidth, -arrowHeight);

		this.path.moveTo(0.0F, 0.0F);
		this.path.close();

		canvas.save();
		// A fixed half turn, then up to another 180 degrees signed by direction, both about the
		// bounds centre; the final translate places the origin-centred path at that centre.
		canvas.rotate(180, bounds.centerX(), bounds.centerY());
		canvas.rotate(canvasRotate, bounds.centerX(), bounds.centerY());
		canvas.translate(bounds.centerX(), bounds.centerY());

		canvas.drawPath(this.path, this.paint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicHeight() {
		return this.size;
	}

	@Override
	public int getIntrinsicWidth() {
		return this.size;
	}

	@Override
	public int getOpacity() {
		// -3 is PixelFormat.TRANSLUCENT.
		return -3;
	}

	public DrawerArrowDrawable(Context context) {
		this.progress = 0.0F;
		// Flag 1 is Paint.ANTI_ALIAS_FLAG.
		this.paint = new Paint(1);
		this.path = new Path();
		this.direction = 1.0F;

		this.context = context;

		this.paint.setAntiAlias(true);
		this.paint.setColor(context.getResources().getColor(
				R.color.ldrawer_color));
		this.size = context.getResources().getDimensionPixelSize(
				R.dimen.ldrawer_drawableSize);
		this.barSize = context.getResources().getDimensionPixelSize(
				R.dimen.ldrawer_barSize);
		this.topBottomBarArrowSize = context.getResources()
				.getDimensionPixelSize(R.dimen.ldrawer_topBottomBarArrowSize);
		this.thickness = context.getResources().getDimensionPixelSize(
				R.dimen.ldrawer_thickness);
		this.gapBetweenBars = context.getResources().getDimensionPixelSize(
				R.dimen.ldrawer_gapBetweenBars);
		this.middleBarArrowSize = context.getResources()
				.getDimensionPixelSize(R.dimen.ldrawer_middleBarArrowSize);

		// Stroked with width equal to thickness, so each path segment renders as a bar.
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.SQUARE);
		this.paint.setStrokeWidth(this.thickness);
	}

	public final void setDirection(boolean isMirror) {
		// true maps to 1 and false to -1, the sign of the extra rotation applied in draw.
		this.direction = (isMirror ? 1 : -1);
	}

	public final void setProgress(float progress) {
		this.progress = progress;
		invalidateSelf();
	}

	public void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
	}

	public void setColorFilter(ColorFilter cf) {
		this.paint.setColorFilter(cf);
	}
}
