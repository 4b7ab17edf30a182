/*
 * Activity base that looks at every touch before normal dispatch and closes itself on a rightward
 * swipe. On touch-down it records the position. While no direction is decided, move events compare
 * the distance against the system touch slop and lock either horizontal or vertical scrolling. On
 * the first rightward horizontal lock it calls the subclass hook, finishes, and plays a slide-out
 * animation. Every event is still passed to the superclass afterwards.
 */
package com.elravia.base.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.elravia.battery.pro.R;

public abstract class BaseTouchFragmentActivity extends FragmentActivity{
	/** Touch state */
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_VERTICAL_SCROLLING = -1;
    protected static final int TOUCH_STATE_HORIZONTAL_SCROLLING = 1;
    // touch slop
    protected int mTouchSlop;
    // last motion x
    protected float mLastMotionX;
    protected float mLastMotionY;
    // touch state
    protected int mTouchState = TOUCH_STATE_REST;
	
    /**
     * Called just before the activity finishes on a right swipe, so subclasses can store whatever
     * state must outlive it.
     */
    public abstract void onSaveTouchStatus();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Slop is scaled for screen density, and it is zero until onCreate has run.
		mTouchSlop = ViewConfiguration.get(getBaseContext()).getScaledTouchSlop();
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
	        // save last X,Y
	        mLastMotionY = ev.getY();
	        mLastMotionX = ev.getX();
	        // reset the touch state
	        mTouchState = TOUCH_STATE_REST;
        	break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
	        // Release the drag
	        mTouchState = TOUCH_STATE_REST;
        	break;
        case MotionEvent.ACTION_MOVE:
	        // dx stays 0 once a direction is locked, so the finish check below can only fire on
	        // the move event that first crosses the slop.
	        float dx = 0.0f;
	        // only measure the movement while no scroll direction is decided yet
	        if (mTouchState != TOUCH_STATE_HORIZONTAL_SCROLLING
	        		&& mTouchState != TOUCH_STATE_VERTICAL_SCROLLING) {
		        final float x = ev.getX();
		        final float y = ev.getY();
		        // Calculate the distance moved
		        dx = x - mLastMotionX;
		        // check the touch slop and start scrolling
		        final int xDiff = (int) Math.abs(dx);
		        final boolean xMoved = xDiff > mTouchSlop;
		        if (xMoved) {
		            // start scrolling
		            mTouchState = TOUCH_STATE_HORIZONTAL_SCROLLING;
		            mLastMotionX = x;
		        }
		        // Y is measured from the touch-down point, and a vertical lock overrides a
		        // horizontal one set in the same event; with slop 8, dx 10 and dy 12 the state
		        // ends vertical and nothing finishes.
		        final int yDiff = (int) Math.abs(y - mLastMotionY);
		        final boolean yMoved = yDiff > mTouchSlop;
		        if (yMoved) {
		        	mTouchState = TOUCH_STATE_VERTICAL_SCROLLING;
		        }
	        }
	        
	        // A positive dx means the finger moved right; a left swipe locks horizontal scrolling
	        // but leaves the activity open.
	        if (mTouchState == TOUCH_STATE_HORIZONTAL_SCROLLING && dx > 0) {
	        	onSaveTouchStatus();
	        	
	        	this.finish();
	        	overridePendingTransition(R.anim.still, R.anim.fly_out_right);
	        }
        	break;
        }
        
        return super.dispatchTouchEvent(ev);
    }
}
