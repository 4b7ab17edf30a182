package com.elravia.battery.control;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.elravia.battery.database.BatteryDatabaseManager;

/**
 * Loads the Cursor of a query on the battery database in the background.
 */
public final class OPGCursorLoader extends AsyncTaskLoader {
	private final String sql;

	public OPGCursorLoader(Context context, String sql) {
		super(context);
		this.sql = sql;
	}

	@Override
	public final Object loadInBackground() {
		return new BatteryDatabaseManager(getContext()).openReadable().rawQuery(sql, null);
	}

	@Override
	protected final void onStartLoading() {
		forceLoad();
	}
}
