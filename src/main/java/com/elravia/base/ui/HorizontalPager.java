package com.elravia.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children as screens side by side, each as wide as the pager. A horizontal swipe
 * moves to the next or previous screen.
 */
public class HorizontalPager extends ViewGroup {

	/** Told when a swipe has moved the pager to another screen. */
	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private final Scroller scroller;
	private final int touchSlop;
	private final int snapVelocity;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private boolean dragging;
	private int currentScreen;
	private OnScreenSwitchListener onScreenSwitchListener;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		snapVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		onScreenSwitchListener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/** Shows the screen at once, or with animate by scrolling to it. */
	public void setCurrentScreen(int screen, boolean animate) {
		if (animate) {
			snapToScreen(screen);
		} else {
			currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
			scroller.forceFinished(true);
			scrollTo(currentScreen * getWidth(), 0);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = event.getX();
			// a touch during the settling scroll takes the pager over
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (lastMotionX - event.getX());
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(getScrollX() + delta, maxScroll));
			scrollTo(target, 0);
			lastMotionX -= delta;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (velocity > snapVelocity && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocity < -snapVelocity && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				// the screen that covers most of the pager
				snapToScreen(getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : currentScreen);
			}
			dragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int delta = screen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta), 400));
		postInvalidateOnAnimation();
		if (screen != currentScreen) {
			currentScreen = screen;
			if (onScreenSwitchListener != null) {
				onScreenSwitchListener.onScreenSwitched(screen);
			}
		}
	}
}
