package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. The middle row holds the current item; dragging or flinging turns the
 * wheel, which then settles on the nearest item.
 */
public class WheelView extends View {

	/** Item text size in pixels. */
	public int TEXT_SIZE = 24;

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private String label;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint();
	private final Scroller scroller;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	// pixels the items are moved down from their resting place
	private int scrollOffset;
	private int lastScrollY;
	private boolean justifying;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		centerPaint.setColor(0x33009688);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** Text shown beside the current item. */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** A cyclic wheel goes on from the last item to the first. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item and tells the listeners. A cyclic wheel wraps the index; other
	 * wheels ignore one outside the items.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int itemHeight() {
		return Math.max(1, TEXT_SIZE * 5 / 3);
	}

	private float maxItemWidth() {
		if (adapter == null) {
			return 0;
		}
		int length = adapter.getMaximumLength();
		if (length > 0) {
			return length * itemPaint.measureText("0");
		}
		float width = 0;
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				width = Math.max(width, itemPaint.measureText(item));
			}
		}
		return width;
	}

	private float labelWidth() {
		return label == null ? 0 : itemPaint.measureText(label) + TEXT_SIZE / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		int width = (int) Math.ceil(maxItemWidth() + labelWidth()) + TEXT_SIZE
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		itemPaint.setTextSize(TEXT_SIZE);
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, centerPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float itemsWidth = maxItemWidth();
		float textX = (getWidth() - labelWidth()) / 2f;
		Paint.FontMetrics metrics = itemPaint.getFontMetrics();
		float baseline = -(metrics.ascent + metrics.descent) / 2;
		itemPaint.setTextAlign(Paint.Align.CENTER);
		int range = VISIBLE_ITEMS / 2 + 1;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * h + scrollOffset;
			// rows fade out towards the edges
			float distance = Math.min(1f, Math.abs(y - centerY) / (h * range));
			itemPaint.setColor(Color.argb(255 - (int) (distance * 200), 0x20, 0x20, 0x20));
			canvas.drawText(text, textX, y + baseline, itemPaint);
		}
		if (label != null) {
			itemPaint.setTextAlign(Paint.Align.LEFT);
			itemPaint.setColor(0xFF009688);
			canvas.drawText(label, textX + itemsWidth / 2 + TEXT_SIZE / 2, centerY + baseline, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				doScroll(delta);
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
				postInvalidateOnAnimation();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/** Moves the items down by delta pixels, changing the current item for each full row. */
	private void doScroll(int delta) {
		int h = itemHeight();
		scrollOffset += delta;
		int steps = scrollOffset / h;
		int index = currentItem - steps;
		int count = adapter.getItemsCount();
		if (!cyclic && (index < 0 || index >= count)) {
			// the wheel stops at its first and last items
			index = index < 0 ? 0 : count - 1;
			scrollOffset = 0;
			scroller.forceFinished(true);
		} else {
			scrollOffset -= steps * h;
		}
		setCurrentItem(index);
		invalidate();
	}

	/** Settles the wheel on the nearest item. */
	private void justify() {
		int h = itemHeight();
		int delta = -scrollOffset;
		if (scrollOffset > h / 2) {
			delta = h - scrollOffset;
		} else if (scrollOffset < -h / 2) {
			delta = -h - scrollOffset;
		}
		if (delta != 0) {
			justifying = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, delta, 200);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (adapter != null && scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				if (justifying) {
					justifying = false;
				} else {
					justify();
				}
			}
			postInvalidateOnAnimation();
		}
	}
}
