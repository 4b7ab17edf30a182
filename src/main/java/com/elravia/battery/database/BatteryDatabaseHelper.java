/*
 * Creates and versions the SQLite file with two tables: optimization records (level range, time,
 * mode type) and power-off records (level, time). Any version change drops both tables and
 * recreates them empty.
 */
package com.elravia.battery.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class BatteryDatabaseHelper extends SQLiteOpenHelper {
	
	public BatteryDatabaseHelper(Context context){
      // Schema version 20130112. Raising it makes the next open call onUpgrade, which erases every
      // stored row.
      super(context, "BatteryDatabase.db", null, 20130112);
      // BatteryDatabaseBase.context is static, so the context of the most recently built helper
      // replaces any earlier one for all users of that field.
      BatteryDatabaseBase.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
	    try {
	    	 db.execSQL("CREATE TABLE BatteryOptimization( _id integer primary key autoincrement, battery_level_from integer, battery_level_to integer, battery_time timestamp, battery_mode_type integer );");
		     db.execSQL("CREATE TABLE BatteryPoweroff( _id integer primary key autoincrement, poweroff_battery_level integer, poweroff_battery_time timestamp );");
	    } catch ( SQLException ex ) {
	      // A failing CREATE is only logged, so the database can open with one or both tables
	      // missing.
	      Log.e( "onCreate", "SQLException", ex ) ;
	    }			
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e( "oldVersion", "oldVersion="+oldVersion ) ;
		Log.e( "newVersion", "newVersion="+newVersion ) ;	
        // No migration is done; rows in both tables are lost on upgrade or downgrade alike.
        db.execSQL("DROP TABLE IF EXISTS BatteryOptimization");	
        db.execSQL("DROP TABLE IF EXISTS BatteryPoweroff");	
        onCreate(db);	
	}

}
