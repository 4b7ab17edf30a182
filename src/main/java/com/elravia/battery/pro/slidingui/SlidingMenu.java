package com.elravia.battery.pro.slidingui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.elravia.battery.pro.R;

import java.util.ArrayList;

/**
 * The content above two menus, one on each side (frames R.id.menu_frame, R.id.menu_frame_two and
 * R.id.content_frame). Opening a menu slides the content aside by the menu's width so that the
 * menu shows beside it; closing slides the content back. A horizontal swipe opens or closes a
 * menu, and a tap on the strip of content left beside an open menu closes it. A child can keep
 * its own swipes with requestDisallowInterceptTouchEvent.
 */
public class SlidingMenu extends FrameLayout {

	private static final int CONTENT = 0;
	private static final int MENU = 1;
	private static final int SECONDARY_MENU = 2;

	private final FrameLayout menuFrame;
	private final FrameLayout secondaryMenuFrame;
	private final FrameLayout contentFrame;
	/** Width of the content strip that stays visible beside an open menu. */
	private final int behindOffset;
	private final int touchSlop;
	private int state = CONTENT;
	private float downX;
	private float downY;

	private MenuAnimationListener menuAnimationListener;
	private SlidingMenuListener slidingMenuListener;
	private final ArrayList<SlidingMenuListener> menuListeners = new ArrayList<SlidingMenuListener>();

	/** Hides the menus once the content is back in place. */
	private final Runnable hideMenus = new Runnable() {
		@Override
		public void run() {
			if (state == CONTENT) {
				menuFrame.setVisibility(INVISIBLE);
				secondaryMenuFrame.setVisibility(INVISIBLE);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		behindOffset = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		menuFrame = addFrame(R.id.menu_frame, Gravity.LEFT);
		secondaryMenuFrame = addFrame(R.id.menu_frame_two, Gravity.RIGHT);
		contentFrame = addFrame(R.id.content_frame, Gravity.NO_GRAVITY);
		// The content is opaque so that a menu behind it shows only beside it.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		contentFrame.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		hideMenus.run();
	}

	private FrameLayout addFrame(int id, int gravity) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.setId(id);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
		if (gravity == Gravity.LEFT) {
			params.rightMargin = behindOffset;
		} else if (gravity == Gravity.RIGHT) {
			params.leftMargin = behindOffset;
		}
		addView(frame, params);
		return frame;
	}

	public void setMenuAnimationListener(MenuAnimationListener listener) {
		menuAnimationListener = listener;
	}

	/** The listener told when the left menu opens. */
	public void setSlidingMenuListener(SlidingMenuListener listener) {
		slidingMenuListener = listener;
	}

	/** Adds a listener told when the right menu opens. */
	public void addMenuListener(SlidingMenuListener listener) {
		menuListeners.add(listener);
	}

	public boolean isMenuShowing() {
		return state != CONTENT;
	}

	public void showContent(boolean animate) {
		slideTo(CONTENT, animate);
	}

	public void showSecondaryMenu(boolean animate) {
		slideTo(SECONDARY_MENU, animate);
	}

	/** Opens the left menu, or closes whichever menu is open. */
	public void toggle() {
		slideTo(state == CONTENT ? MENU : CONTENT, true);
	}

	private float offsetOf(int menuState) {
		int menuWidth = getWidth() - behindOffset;
		return menuState == MENU ? menuWidth : menuState == SECONDARY_MENU ? -menuWidth : 0;
	}

	private void slideTo(int newState, boolean animate) {
		if (newState == state) {
			return;
		}
		state = newState;
		if (newState != CONTENT) {
			menuFrame.setVisibility(newState == MENU ? VISIBLE : INVISIBLE);
			secondaryMenuFrame.setVisibility(newState == SECONDARY_MENU ? VISIBLE : INVISIBLE);
		}
		contentFrame.animate().cancel();
		if (animate) {
			contentFrame.animate().translationX(offsetOf(newState)).setDuration(250).withEndAction(hideMenus).start();
		} else {
			contentFrame.setTranslationX(offsetOf(newState));
			hideMenus.run();
		}
		if (newState == CONTENT) {
			if (menuAnimationListener != null) {
				menuAnimationListener.stopLogoAnimation();
			}
		} else if (newState == MENU) {
			if (slidingMenuListener != null) {
				slidingMenuListener.onMenuOpened();
			}
		} else {
			for (SlidingMenuListener listener : menuListeners) {
				listener.onMenuOpened();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		contentFrame.setTranslationX(offsetOf(state));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// A touch on the content beside an open menu belongs to the menu.
			float contentLeft = contentFrame.getTranslationX();
			return state != CONTENT && downX >= contentLeft && downX < contentLeft + getWidth();
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) <= touchSlop) {
				showContent(true);
			} else if (dx > 0) {
				slideTo(state == SECONDARY_MENU ? CONTENT : MENU, true);
			} else {
				slideTo(state == MENU ? CONTENT : SECONDARY_MENU, true);
			}
		}
		return true;
	}
}
