/*
 * Asks the user to grant device-admin rights to LockScreenMode's admin component, then closes.
 * onCreate opens the system add-device-admin screen with an explanation string and request code
 * 100. If that launch throws, an error toast appears and the activity finishes at once.
 * onActivityResult shows a success toast only for request 100 with RESULT_OK (-1), and it finishes
 * the activity in every case.
 */
package com.elravia.battery.pro.gui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.modes.LockScreenMode;
import com.elravia.battery.pro.R;

public class LockScreenActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					(LockScreenMode.getInstance(getBaseContext())).getAdminComponent());
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					getString(R.string.lock_screen_info));
			startActivityForResult(intent, 100);
		}catch(Exception e){
			CustomizeToast.makeText(getBaseContext(), R.string.unable_to_open_the_interface, Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
			this.finish();
		}
		// Uses the still animation for both directions, so no visible transition is played.
		overridePendingTransition(R.anim.still, R.anim.still);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == -1) {
			CustomizeToast.makeText_2(getBaseContext(), R.string.succeed, Toast.LENGTH_SHORT).show();
		}
		finish();
		overridePendingTransition(R.anim.still, R.anim.still);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
