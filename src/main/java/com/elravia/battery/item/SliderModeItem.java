/*
 * Extends ModeItem with a slider range, a current progress and separate icons for the off and on
 * states; the range runs from a fixed 0 to the maximum given at construction.
 */
package com.elravia.battery.item;

public final class SliderModeItem extends ModeItem {

	private int maxValue;
	private int minValue = 0;
	/**
	 * Drawable ids, 0 until set; ModeItemFactory sets both for its slider types.
	 */
	private int offIcon;
	private int onIcon;
	private int progress;
	
	public SliderModeItem(int type, 
		int iconNormal, 
		int iconPressed, 
		String title, 
		int maxValue) {
		super(type, iconNormal, iconPressed, title);
		this.maxValue = maxValue;
	}
	
	public final int getProgress() {
		return progress;
	}
	
	/**
	 * Stored as given; nothing here bounds it to minValue..maxValue, so callers must keep it in
	 * range.
	 */
	public final void setProgress(int progress) {
		this.progress = progress;
	}
	
	public final int getMaxValue()
	{
		return maxValue;
	}

	public final int getMinValue()
	{
		return minValue;
	}
	
	public final int getOffIcon()
	{
		return offIcon;
	}

	public final void setOffIcon(int icon)
	{
		offIcon = icon;
	}

	public final int getOnIcon()
	{
		return onIcon;
	}

	public final void setOnIcon(int icon)
	{
		onIcon = icon;
	}
}
