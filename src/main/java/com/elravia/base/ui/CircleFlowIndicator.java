package com.elravia.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.elravia.battery.pro.StyleableIds;

/**
 * This creates a circle page indicator.
 */
public class CircleFlowIndicator extends View
             implements Animation.AnimationListener, FlowIndicator {
    /**
     * Overwritten in init() with the scaled attribute value.
     */
    private float radius = 4;
	
	private final static int STYLE_STROKE = 0;
	private final static int STYLE_FILL = 1;
	
    private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentScroll = 0;
    private int flowWidth = 0;
    
    public Animation.AnimationListener animationListener = this;
    private int count = 3;
    
    public CircleFlowIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    	TypedArray a = attrs == null ?
    			context.obtainStyledAttributes(StyleableIds.tabLayoutAttrs) :
    			context.obtainStyledAttributes(attrs, StyleableIds.tabLayoutAttrs);
    	
        // Positions in StyleableIds.tabLayoutAttrs. 6 and 5 are read as style flags (STYLE_FILL /
        // STYLE_STROKE), not colors. 0 and 1 are colors, and 2 is the radius.
        int mActiveFillColor = a.getInt(6, STYLE_FILL);
    	int mActiveStrokeColor = a.getColor(0, Color.BLACK);
    	int mInactiveFillColor = a.getInt(5, STYLE_STROKE);
    	int mInactiveStrokeColor = a.getColor(1, 0x44000000);
    	float mRadius = a.getDimension(2, 3f);
    	
    	float scale = getResources().getDisplayMetrics().density;
    	// Multiplied by density: the default of 3 becomes 6 at density 2.0.
    	mRadius = mRadius * scale;
        
        // Recycled only after every read; the TypedArray must not be touched afterwards.
        a.recycle();
        
        this.radius = mRadius;
        initColors(mActiveStrokeColor, mInactiveStrokeColor,
                mActiveFillColor, mInactiveFillColor);
    }

    /**
     * Set the colors and styles used
     *
     * strokeColorActive  - color of circle for active state
     * strokeColorInactive - color of circle for inactive state
     * fillColorActive - paint style for active state
     * fillColorInactive - paint style for inactive state
     */
    private void initColors(int strokeColorActive,
            int strokeColorInactive, int fillColorActive,
            int fillColorInactive) {
        // Inactive circles are stroked unless the flag is STYLE_FILL. Active circles below are
        // filled unless it is STYLE_STROKE. The parameter names say color, but these are style
        // flags.
        switch(fillColorInactive) {
        case STYLE_FILL:
        	this.mPaintInactive.setStyle(Paint.Style.FILL);
        	break;
        default:
        	this.mPaintInactive.setStyle(Paint.Style.STROKE);
        	break;
        }
        
        this.mPaintInactive.setColor(strokeColorInactive);
        
        switch(fillColorActive) {
        case STYLE_STROKE:
        	this.mPaintActive.setStyle(Paint.Style.STROKE);
        	break;
        default:
        	this.mPaintActive.setStyle(Paint.Style.FILL);
        	break;
        }
        
        this.mPaintActive.setColor(strokeColorActive);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        float diameter = 2 * radius;
        // Centres are three radii apart, leaving a gap of one radius between circles. With r = 6
        // they sit at paddingLeft + 6, 24 and 42.
        float dist = diameter + radius;
        
        int paddingLeft = getPaddingLeft();
        
        float x = 0;
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            x = paddingLeft + radius + i * dist;
            c.drawCircle(x, y, radius, mPaintInactive);
        }
        
        // currentScroll / flowWidth is the page index, times one circle step of 3r. With position
        // 2 and r = 6 the active circle is at paddingLeft + 6 + 36. flowWidth 0 keeps it on the
        // first circle.
        x = flowWidth!= 0 ? (currentScroll * (2 * radius + radius) / flowWidth) : 0;
        x += paddingLeft + radius;
        c.drawCircle(x, y, radius, mPaintActive);
    }

    @Override
    public void onSwitched(int position) {
    	// postInvalidate() so this may be called off the UI thread.
    	this.currentScroll = this.flowWidth*position;
        postInvalidate();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void setFlowWidth(int width) {
        this.flowWidth = width;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int measuredWidth = measureWidth(widthMeasureSpec);
    	int measuredHeight = measureHeight(heightMeasureSpec);
    	
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int widthMeasureSpec) {        
    	 // Check the measure specification mode
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // If it's an exact value, return it
        if (mode == MeasureSpec.EXACTLY) {
            return measuredWidth;
        }

        // count circles plus count - 1 gaps of one radius, plus 1. With count 3 and r = 6 that is
        // 36 + 12 + 1 = 49 plus horizontal padding. The cast truncates.
        int desiredWidth =
            (int)(getPaddingLeft() + getPaddingRight() +
                    2 * count * radius + (count - 1) * radius + 1);

        // Respect AT_MOST value if that was what is called for by widthMeasureSpec
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(desiredWidth, measuredWidth);
        }

        return desiredWidth;
    }

    /**
     * Determines the height of this view
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        // Without EXACTLY, the height is 2r + vertical padding + 1, e.g. 13 for r = 6 and no
        // padding, capped by an AT_MOST size.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the height
            result =
                (int)(2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

	/**
	 *	Sets the fill color of the circle
	 *
	 *	Color to use as a fill for the circle
	 */
	public void setFillColor(int color){
		// Recolors the active circle, whichever paint style it uses.
		mPaintActive.setColor(color);
		invalidate();
	}

	/**
	 *	Sets the color of the circle outline
	 *
	 *	Color to use as a stroke for the circle
	 */
	public void setStrokeColor(int color){
		// Recolors the inactive circles, whichever paint style they use.
		mPaintInactive.setColor(color);
		invalidate();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		// The new count is used by the next measure and draw pass.
		this.count = count;
	}
}
