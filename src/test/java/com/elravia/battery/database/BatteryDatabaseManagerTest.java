package com.elravia.battery.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryDatabaseManagerTest {

	@Test
	public void historyRowIsWrittenReadBackAndCleared() {
		Context context = RuntimeEnvironment.getApplication();
		BatteryDatabaseManager writer = new BatteryDatabaseManager(context);
		// Nothing is written before openWritable.
		assertEquals(-1, writer.insertOptimization(40, 42, 2, 1000L));
		writer.openWritable();
		assertTrue(writer.insertOptimization(40, 42, 2, 1357924680L) > 0);
		writer.close();

		Cursor cursor = new BatteryDatabaseManager(context).openReadable()
				.rawQuery("select * from BatteryOptimization ORDER BY _id DESC", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(40, cursor.getInt(cursor.getColumnIndex("battery_level_from")));
		assertEquals(42, cursor.getInt(cursor.getColumnIndex("battery_level_to")));
		assertEquals(1357924680L, cursor.getLong(cursor.getColumnIndex("battery_time")));
		assertEquals(2, cursor.getInt(cursor.getColumnIndex("battery_mode_type")));
		cursor.close();

		assertEquals(1, writer.openWritable().clearOptimizations());
		writer.close();
	}
}
