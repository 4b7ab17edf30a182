/*
 * Holds one settings entry: a type code fixed at construction, a display order, a title, an icon
 * pair, and optional summary, value, extra, description and intent. getHandler picks a SettingRow
 * kind from the type and caches it. createView asks the matching mode singleton for a page or
 * shortcut. Because type has no setter, the cached handler always matches the type.
 */
package com.elravia.battery.item;

import android.content.Intent;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.modes.AirplaneMode;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.GpsMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.ScreenRotation;
import com.elravia.battery.modes.ScreenTimeout;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes.SyncMode;
import com.elravia.battery.modes.TetherMode;
import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.slider.AppRow;
import com.elravia.battery.slider.LinkRow;
import com.elravia.battery.slider.MinMaxSliderRow;
import com.elravia.battery.slider.SettingRow;
import com.elravia.battery.slider.ToggleSettingRow;

public class ModeItem {

	private int type;
	private int order;
	private String title;
	private String summary;
	private int value;
	private int extra;
	private String description;

	private int iconNormal;
	private int iconPressed;
	private boolean visible;
	private boolean checkable;
	private Intent intent;
	private SettingRow handler;

	/**
	 * Starts visible, not checkable, at order 0 and with no handler; the order is set afterward,
	 * for example by ModeItemFactory.
	 */
	public ModeItem(int type, int iconNormal, int iconPressed, String title) {
		this.type = type;
		this.title = title;
		this.iconNormal = iconNormal;
		this.iconPressed = iconPressed;
		this.visible = true;
	}

	public final int getType() {
		return type;
	}

	public final Intent getIntent() {
		return intent;
	}

	public final void setIntent(Intent intent) {
		this.intent = intent;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final int getIconNormal() {
		return iconNormal;
	}

	public final int getIconPressed() {
		return iconPressed;
	}

	public final int getOrder() {
		return order;
	}

	public final void setOrder(int order) {
		this.order = order;
	}

	public final boolean isCheckable() {
		return checkable;
	}

	/**
	 * One-way: no method here clears checkable again.
	 */
	public final void makeCheckable() {
		checkable = true;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Built on the first call and reused after that. Types 4 and 12 get a min/max slider row, 8
	 * and 17 a link row, and 16, 18 and 19 an app row. Every other type, including unlisted codes,
	 * gets a toggle row.
	 */
	public final SettingRow getHandler() {
		if (handler == null) {
			switch (type) {
			case 4:
			case 12:
				handler = new MinMaxSliderRow();
				break;
			case 8:
			case 17:
				handler = new LinkRow();
				break;
			case 16:
			case 18:
			case 19:
				handler = new AppRow();
				break;
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 13:
			case 14:
			case 15:
			case 100:
			case 101:
			default:
				handler = new ToggleSettingRow();
				break;
			}
		}
		return handler;
	}

	/**
	 * Unlike getHandler, nothing is cached: each call goes to the mode singleton again. Types with
	 * no case here, such as 11, 16 or 100, return null, so callers must check for it.
	 */
	public final ItemGroup createView(boolean newPage) {
		ItemGroup item = null;
		switch (type) {
		case 2:
			item = GpsMode.getInstance().createSettingsPage(newPage);
			break;

		case 4:
			item = BrightnessMode.getInstance().createSettingsPage(newPage);
			break;

		// Types 12, 3 and 8 all reach the same SoundMode shortcut call.
		case 12:
			item = SoundMode.getInstance().getShortcut(newPage);
			break;

		case 3:
			item = SoundMode.getInstance().getShortcut(newPage);
			break;

		case 8:
			item = SoundMode.getInstance().getShortcut(newPage);
			break;

		case 13:
			item = TetherMode.getInstance().getShortcut(newPage);
			break;
			 
		case 14:
			item = MobileDataMode.getInstance().createSettingsPage(newPage);
			break;
			
		case 1:
			item = WifiMode.getInstance().getShortcut(newPage);
			break;

		case 6:
			item = BluetoothMode.getInstance().createSettingsPage(newPage);
			break;

		case 5:
			item = AirplaneMode.getInstance().createSettingsPage(newPage);
			break;

		case 10:
			item = ScreenRotation.getInstance().getShortcut(newPage);
			break;

		case 7:
			item = ScreenTimeout.getInstance().getShortcut(newPage);
			break;

		case 9:
			item = SyncMode.getInstance().getShortcut(newPage);
			break;
		}
		return item;
	}

	public final String getSummary() {
		return summary;
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final int getValue() {
		return value;
	}

	public final void setValue(int value) {
		this.value = value;
	}

	public final int getExtra() {
		return extra;
	}

	public final void setExtra(int extra) {
		this.extra = extra;
	}
}
