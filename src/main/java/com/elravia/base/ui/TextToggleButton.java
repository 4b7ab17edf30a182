package com.elravia.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A toggle button that shows its state as text (textOn / textOff) and flips it on each click.
 */
public class TextToggleButton extends ToggleButton {

	public TextToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
