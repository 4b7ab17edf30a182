/*
 * Offers a set of screen-off timeouts plus a "never" choice, and writes the chosen value in
 * milliseconds to the system "screen_off_timeout" setting. Labels and row ids come from
 * TimeoutLabels, whose arrays are indexed in step with each other. A tap on a row writes the
 * value, notifies the StateListener and closes the dialog. show() refuses to display the window
 * unless PermissionChecker.isAppOpAllowed passes.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.control.TimeoutLabels;
import com.elravia.battery.format.PermissionChecker;
import com.elravia.battery.modes.StateListener;
import com.elravia.battery.pro.R;

public final class ScreenTimeoutDialog extends Dialog implements View.OnClickListener {
    private TimeoutLabels timeoutHelper;
    private StateListener timeoutListener;
    private TextView timeoutText;
    public ScreenTimeoutDialog(Context context) {
        super(context, R.style.DimDialog);
        setupViews();
    }
    private void setupViews() {
    	// The window type is set before the content is inflated; showing a window of this type
    	// needs the permission checked below and again in show().
    	getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    	WindowManager.LayoutParams params = getWindow().getAttributes();
		params.windowAnimations = R.style.PopupwindowInStyle;
		setContentView(R.layout.timeoutcontrollayout);
		timeoutHelper = new TimeoutLabels(getContext());
		int timeoutCount = TimeoutLabels.getTimeoutCount();
		// Row i gets layoutIds[i], textIds[i] and getTimeoutLabel(i), so each TimeoutLabels array
		// must hold at least getTimeoutCount() entries; after the loop, timeoutText holds the last
		// label view.
		for (int i = 0; i < timeoutCount; i++) {
			String str = timeoutHelper.getTimeoutLabel(i);
			LinearLayout layout = (LinearLayout)findViewById(TimeoutLabels.layoutIds[i]);
			layout.setOnClickListener(this);
			timeoutText = (TextView)findViewById(TimeoutLabels.textIds[i]);
			timeoutText.setText(str);
		}
		setCanceledOnTouchOutside(true);
		findViewById(R.id.neverLinearLayout).setOnClickListener(this);
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);
		
		// Without the permission, a toast explains why and the dialog is not shown.
		if(!PermissionChecker.isAppOpAllowed(getContext())) {
			CustomizeToast.makeText(getContext(),
							R.string.please_allow_window_to_access,
							Toast.LENGTH_SHORT,
							R.drawable.dialog_alert_icon)
					.show();
			dismiss();
		}
    }
    
    public final void onClick(View v) {
        if(v.getId() == R.id.floatationCloseImage) {
        	dismiss();
        } else {
        	// linearLayout1 to linearLayout7 map to timeoutMillis[0] to timeoutMillis[6]; for
        	// example, a tap on linearLayout3 writes timeoutMillis[2].
        	if(v.getId() == R.id.neverLinearLayout) {
        		// The platform raises any lower value to its minimum, so "never" is the largest one.
        		setScreenTimeout(Integer.MAX_VALUE);
        	} else if(v.getId() == R.id.linearLayout1) {
        		setScreenTimeout(TimeoutLabels.timeoutMillis[0]);
	        } else if(v.getId() == R.id.linearLayout2) {
	        	setScreenTimeout(TimeoutLabels.timeoutMillis[1]);
	        } else if(v.getId() == R.id.linearLayout3) {
	        	setScreenTimeout(TimeoutLabels.timeoutMillis[2]);
	        } else if(v.getId() == R.id.linearLayout4) {
	        	setScreenTimeout(TimeoutLabels.timeoutMillis[3]);
	        } else if(v.getId() == R.id.linearLayout5) {
	        	setScreenTimeout(TimeoutLabels.timeoutMillis[4]);
	        } else if(v.getId() == R.id.linearLayout6) {
	        	setScreenTimeout(TimeoutLabels.timeoutMillis[5]);
	        } else if(v.getId() == R.id.linearLayout7) {
	        	setScreenTimeout(TimeoutLabels.timeoutMillis[6]);
	        }
            // Reached for every tap except the close image, including ids with no branch above; in
            // that case nothing is written, but the listener still runs and the dialog still
            // closes.
            if (timeoutListener != null) {
                timeoutListener.onChanged();
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        // Returns without showing when the permission is missing, so the dialog stays hidden and
        // no error is raised.
        if(!PermissionChecker.isAppOpAllowed(getContext())) {
            return;
        }
        super.show();
    }

    /**
     * Any touch the dialog receives closes it.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }
    public final void setListener(StateListener listener) {
        timeoutListener = listener;
    }
    /**
     * Writes through the content resolver with Settings.System.putInt, which the platform allows
     * only when the app has write-settings access.
     */
    private void setScreenTimeout(int timeout) {
        Settings.System.putInt(getContext().getContentResolver(), "screen_off_timeout", timeout);
    }
}
