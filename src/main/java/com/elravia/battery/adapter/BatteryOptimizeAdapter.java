/*
 * Shows a history of optimization runs from a database cursor, one row per record: battery level
 * before and after, the mode used, and the time. getView is overridden directly instead of the
 * newView/bindView pair, and it reads the needed columns from the adapter's current cursor at each
 * position. The constructor passes no cursor, so one must be supplied through CursorAdapter's
 * changeCursor or swapCursor before any rows appear.
 */
package com.elravia.battery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.util.DateUtils;
import com.elravia.battery.pro.R;

public class BatteryOptimizeAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private Context context;

	public BatteryOptimizeAdapter(Context context) {
        // Starts with no cursor and with autoRequery off, so the list stays empty until a cursor
        // is handed in.
        super(context, null, false);
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
    }

	/**
	 * Both methods are left empty because getView below does its own inflating and binding and
	 * never calls them.
	 */
	@Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return null;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    static class OptimizeViewHolder {
        TextView infoText;
        TextView modeTypeText;
        TextView timeText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        OptimizeViewHolder holder;
        if (view == null) {
            // This a new view we inflate the new layout
            view = inflater.inflate(R.layout.batteryoptimizeinfolayout, null);
            // Now we create a holder object to reduce calls to 'findViewById()'
            holder = new OptimizeViewHolder();
            holder.infoText = (TextView) view.findViewById(R.id.optimizeInfoText);
            holder.modeTypeText = (TextView) view.findViewById(R.id.optimizeModeTypeText);
            holder.timeText = (TextView) view.findViewById(R.id.optimizeTimeText);
            
            view.setTag(holder);
        } else {
            // We recycle a View that already exists
            holder = (OptimizeViewHolder) view.getTag();
        }
        
        // we get the cursor to create the new view. Check if there are new rows
        if (!mCursor.moveToPosition(position)) {
            // A position the cursor cannot move to produces no row view.
            return null;
        }
        
        // Columns are looked up by name for every row, so the cursor must carry all four of these
        // columns.
        int levelFrom = mCursor.getInt(mCursor
                .getColumnIndex("battery_level_from"));
        int levelTo = mCursor.getInt(mCursor
                .getColumnIndex("battery_level_to"));
        long time = mCursor.getLong(mCursor.getColumnIndex("battery_time"));
        int modeType = mCursor.getInt(mCursor.getColumnIndex("battery_mode_type"));
       
        // Levels are passed as text with a percent sign, e.g. 20 and 80 become "20%" and "80%"
        // inside the formatted sentence.
        holder.infoText.setText(mContext.getString(R.string.we_improve_the_power_for_you, levelFrom + "%", levelTo + "%"));
        
        String mode = "";
        // Mode codes 1 to 6 each map to their own label; any other code falls back to the same
        // label as code 1.
        switch(modeType) {
        	case 1:
        		mode = mContext.getString(R.string.ai_mode);
        		break;
        	case 2:
        		mode = mContext.getString(R.string.powersave_mode);
        		break;
        	case 3:
        		mode = mContext.getString(R.string.game_video_mode);
        		break;
        	case 4:
        		mode = mContext.getString(R.string.daily_mode);
        		break;
        	case 5:
        		mode = mContext.getString(R.string.standby_time);
        		break;
        	case 6:
        		mode = mContext.getString(R.string.custom_mode);
        		break;
        	default:
        		mode = mContext.getString(R.string.ai_mode);;
        		break;
        }
        
        holder.modeTypeText.setText(String.format("%s %s", mContext.getString(R.string.mode_label), mode));
        // The timestamp is formatted by DateUtils and placed after a label string.
        holder.timeText.setText(String.format("%s %s", mContext.getString(R.string.betide), DateUtils.format(time)));

        return view;
    }

}
