/*
 * Applies a PowerUsageLoader's results on message 1. It sets the fragment's icon image when an
 * icon was loaded and sets the action bar title to the label, or to the package name when the
 * label is empty. For the APP category it also loads package details. Any exception, such as a
 * null activity after the fragment detaches, is logged rather than thrown.
 */
package com.elravia.battery.pro.gui.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.common.util.StringUtils;

final class TitleUpdateHandler extends Handler {
    final PowerUsageLoader owner;

    TitleUpdateHandler(final PowerUsageLoader powerusageloader) {
        super();
        owner = powerusageloader;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 1:
            	try {
            		if (owner.icon != null) {
            			owner.fragment.iconImage.setImageDrawable(owner.icon);
            		}
            		if (StringUtils.isEmpty(owner.label)) {
            			((ActionBarActivity) owner.fragment.getActivity()).getSupportActionBar().setTitle(owner.packageName);
            		} else{
            			((ActionBarActivity) owner.fragment.getActivity()).getSupportActionBar().setTitle(owner.label);
            		}
            		// Details load only while detailsShown is false: refreshDetails runs first,
            		// then loadPackageDetails with the resolved package name.
            		if (BatteryCategory.APP == owner.fragment.usageData.getFragment().category && !owner.fragment.detailsShown) {
	            		owner.fragment.refreshDetails();
	            		owner.fragment.loadPackageDetails(owner.packageName);
					}
            	} catch (Exception e) {
            		Log.e("PowerUsageDetailActivity", "Exception", e);
            	}
            	
                break;
            default:
                break;
        }
    }
}
