package com.elravia.battery.pro.gui.fragment;

/**
 * What a row of the battery use list stands for: one app, or a part of the phone.
 */
public enum BatteryCategory {
	APP, SYSTEM, SCREEN, IDLE, PHONE, CELL, WIFI, BLUETOOTH, FLASHLIGHT, SENSOR
}
