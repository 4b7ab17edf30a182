package com.elravia.battery.pro;

/**
 * The attribute arrays that views read by position (declared in res/values/attrs.xml).
 */
public final class StyleableIds {

	/** CircleFlowIndicator: active color, inactive color, radius, centered, fade out, inactive and active type. */
	public static final int[] tabLayoutAttrs = R.styleable.CircleFlowIndicator;

	/** TextStyle: text size, typeface, text style, text color. */
	public static final int[] progressAttrs = R.styleable.TextStyle;
}
