/*
 * Builds a ModeItem for a type code, choosing its drawables, a localized title from the Context
 * and any per-type extras, then stamps the given order on it. Types 12 and 4 become SliderModeItem
 * with off/on icons, and the rest are plain ModeItem. Codes without a case, such as 15, 17 or 19,
 * yield null, even though ModeItem.getHandler has rows for 17 and 19.
 */
package com.elravia.battery.item;

import android.content.Context;

import com.elravia.battery.pro.R;

public final class ModeItemFactory {

	public static ModeItem createModeItem(int type, int order, Context ctx) {
		ModeItem item = null;
		SliderModeItem sliderItem = null;
		switch (type) {
		// Master volume slides from 0 to 15 and brightness (case 4) from 0 to 100; the minimum
		// comes from SliderModeItem's fixed 0.
		case 12:
			sliderItem = new SliderModeItem(type, 
					R.drawable.ic_volume_n,
					R.drawable.ic_volume_p,
					ctx.getString(R.string.master_volume),
					15);
			item = sliderItem;
			sliderItem.setOffIcon(R.drawable.ic_silent);
			sliderItem.setOnIcon(R.drawable.ic_sound);
			break;
			
		case 4:
			sliderItem = new SliderModeItem(type, 
					R.drawable.ic_brightness_n,
					R.drawable.ic_brightness_p,
					ctx.getString(R.string.brightness),
					100);
			item = sliderItem;
			sliderItem.setOffIcon(R.drawable.status_brightness_off);
			sliderItem.setOnIcon(R.drawable.status_brightness_on);
			break;
			
		case 7:
			item = new ModeItem(type, 
					R.drawable.ic_screentimeout_n,
					R.drawable.ic_screentimeout_p,
					ctx.getString(R.string.screen_timeout));
			// Only screen timeout (7) and ring mode (3) are made checkable.
			item.makeCheckable();
			break;
			
		case 13:
			item = new ModeItem(type, 
					R.drawable.ic_wifi_hs_n,
					R.drawable.ic_wifi_hs_p,
					ctx.getString(R.string.wifi_hotspot));
			break;
					
		case 10:
			item = new ModeItem(type, 
					R.drawable.ic_rotate_n,
					R.drawable.ic_rotate_p,
					ctx.getString(R.string.auto_rotate));
			break;

		case 11:
			item = new ModeItem(type, R.drawable.ic_lock_n, R.drawable.ic_lock_p,
					ctx.getString(R.string.lock_screen));
			break;
			
		case 9:
			item = new ModeItem(type, 
					R.drawable.ic_autosync_n,
					R.drawable.ic_autosync_p,
					ctx.getString(R.string.auto_sync));
			break;
			
		case 3:
			item = new ModeItem(type, 
					R.drawable.ic_sound,
					R.drawable.ic_sound,
					ctx.getString(R.string.ring_mode));
			item.makeCheckable();
			break;
			
		case 2:
			item = new ModeItem(type, 
					R.drawable.ic_gps_n,
					R.drawable.ic_gps_p,
					ctx.getString(R.string.gps));
			break;
			
		case 1:
			item = new ModeItem(type, 
					R.drawable.ic_wifi_n,
					R.drawable.ic_wifi_p,
					ctx.getString(R.string.wifi));
			break;
			
		case 14:
			item = new ModeItem(type, 
					R.drawable.ic_3g_n,
					R.drawable.ic_3g_p,
					ctx.getString(R.string.mobile_data));
			break;
			
		case 6:
			item = new ModeItem(type, 
					R.drawable.ic_bt_n,
					R.drawable.ic_bt_p,
					ctx.getString(R.string.bluetooth));
			break;
			
		case 5:
			item = new ModeItem(type, 
					R.drawable.ic_airplane_n,
					R.drawable.ic_airplane_p,
					ctx.getString(R.string.airplane));
			break;
			
		case 8:
			item = new ModeItem(type, 
					R.drawable.ic_volume_control_n,
                    R.drawable.ic_volume_control_p,
                    ctx.getString(R.string.volume));
			// Volume (8) is the only type that gets a description.
			item.setDescription(ctx.getString(R.string.volume_descr));
			break;
		
		case 16:
			item = new ModeItem(type, 
					R.drawable.ic_app,
					R.drawable.ic_app,
					ctx.getString(R.string.app));
			break;
		
		case 18:
			item = new ModeItem(type, 
					R.drawable.ic_app,
					R.drawable.ic_app,
					ctx.getString(R.string.system));
			break;
			
		case 100:
			item = new ModeItem(type, 
					R.drawable.ic_airplane_n,
					R.drawable.ic_airplane_p,
					ctx.getString(R.string.visible_settings));
			break;
			
		case 101:
			item = new ModeItem(type, 
					R.drawable.ic_3g_n,
					R.drawable.ic_3g_n,
					ctx.getString(R.string.hidden_settings));
			break;
		}
		
		// The order is applied only to a built item; an unknown type returns null and the order is
		// dropped.
		if (item != null) {
			item.setOrder(order);
		}
		
		return item;
	}
}
