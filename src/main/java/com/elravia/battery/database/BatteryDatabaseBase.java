package com.elravia.battery.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the open helpers of the battery history database (tables BatteryOptimization and
 * BatteryPoweroff, created by BatteryDatabaseHelper).
 */
public abstract class BatteryDatabaseBase {

	static Context context;

	protected SQLiteOpenHelper writeHelper;
	protected SQLiteOpenHelper readHelper;

	protected static SQLiteOpenHelper createWriteHelper(Context context) {
		return new BatteryDatabaseHelper(context);
	}

	protected static SQLiteOpenHelper createReadHelper(Context context) {
		return new BatteryDatabaseHelper(context);
	}
}
