/*
 * View that shows a spinning circular indicator. A CircularProgressDrawable in the action bar
 * colour is kept sized to the view and drawn over its normal content. On API 11 and above the
 * drawable's own animation starts and stops with window visibility; on older versions a view
 * animation loaded from R.anim.circular rotates the view instead.
 */
package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.elravia.battery.pro.R;

public class CircularProgressBar extends View {
	private CircularProgressDrawable mDrawable;
	
    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDrawable = new CircularProgressDrawable(getResources().getColor(R.color.actionbar_bg), 4.0f);
        // The callback lets the drawable ask this view to redraw; verifyDrawable must accept the
        // same instance, or its invalidations are ignored.
        mDrawable.setCallback(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // On older APIs the drawable is never started, so motion comes only from the view
        // animation.
        if (Build.VERSION.SDK_INT >= 11) {
	        if (visibility == VISIBLE) {
	            mDrawable.start();
	        } else {
	            mDrawable.stop();
	        }
        } else {
        	if (visibility == VISIBLE) {
                clearAnimation();
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.circular));
        	} else {
        		clearAnimation();
        	}
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds track the full view size, so a 48x48 view draws the circle within 0,0 to 48,48.
        mDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }

}
