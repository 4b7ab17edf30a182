/*
 * Opens the database through the two helpers inherited from BatteryDatabaseBase and writes to the
 * BatteryOptimization table. openWritable must be called before clearOptimizations or
 * insertOptimization. Until it is, both return -1 without touching the database. The readable
 * handle is cached separately, and close does not touch it.
 */
package com.elravia.battery.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Local database
 *
 */
public final class BatteryDatabaseManager extends BatteryDatabaseBase {
    private Context context;
    private SQLiteDatabase writableDatabase;
    private SQLiteDatabase readableDatabase;

    public BatteryDatabaseManager(Context context) {
       this.context = context;
       // writeHelper and readHelper are inherited fields, filled by factory methods of the base
       // class from the same context.
       writeHelper = createWriteHelper(this.context);
       readHelper = createReadHelper(this.context);
    }

    /**
     * The first readable handle is cached and returned on every later call, even after close,
     * which releases only the writable side.
     */
    public final SQLiteDatabase openReadable() {
       if (readableDatabase == null) {
           this.readableDatabase = readHelper.getReadableDatabase();
       }
       return readableDatabase;
    }

    public final BatteryDatabaseManager openWritable() {
       // Each call fetches the handle again from the write helper. It returns this so a write can
       // be chained onto it.
       writableDatabase = writeHelper.getWritableDatabase();
       return this;
    }

    public final void close() {
        if(writableDatabase != null) {
          writableDatabase.close();
         } 
       if(writeHelper != null) {
          writeHelper.close();
      }
    }
    
    public final int clearOptimizations() {
    	int result = -1;
    	if(writableDatabase != null ) {
    		// Every autoincrement id is positive, so this deletes all rows. It returns the number
    		// deleted, or -1 when openWritable was never called.
    		result  = writableDatabase.delete("BatteryOptimization", " _id > 0", null);
    	}
    	return result;
    }
    
    public final long insertOptimization(int battery_level_from, int battery_level_to, int battery_mode_type, 
    		long currentTime) {   	
        long result = -1;
        if(writableDatabase != null )
        {	   
           ContentValues cv = new ContentValues();
           cv.put("battery_level_from", battery_level_from);	
           cv.put("battery_level_to", battery_level_to);	
           cv.put("battery_time", currentTime);	
           cv.put("battery_mode_type", battery_mode_type);	
           // The result is the new row id. SQLiteDatabase.insert also returns -1 on failure, so
           // callers cannot tell a failed insert from an unopened database.
           result =  writableDatabase.insert("BatteryOptimization", null, cv);
        }
        return result ;
    }  

}
