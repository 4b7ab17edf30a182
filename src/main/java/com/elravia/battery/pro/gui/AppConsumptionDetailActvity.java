package com.elravia.battery.pro.gui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elravia.battery.pro.R;

public class AppConsumptionDetailActvity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appconsumptiondetaillayout);
	}

}
