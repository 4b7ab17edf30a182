package com.elravia.battery.pro.gui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.InvocationTargetException;

public abstract class BaseBatteryHistoryChart extends View {
	

	public BaseBatteryHistoryChart(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public BaseBatteryHistoryChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseBatteryHistoryChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseBatteryHistoryChart(Context context) {
		super(context, null);
	}

	public abstract void handleResult(Object data,int type,Intent helper) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
	
}
