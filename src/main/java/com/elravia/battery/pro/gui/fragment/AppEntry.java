package com.elravia.battery.pro.gui.fragment;

import android.graphics.Bitmap;

/**
 * An app's icon, label, package name and ApplicationInfo flags, as the icon loaders cache them.
 */
public final class AppEntry {
	private Bitmap icon;
	private String label;
	private String packageName;
	private int flags;

	public final Bitmap getIcon() {
		return icon;
	}

	public final void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final int getFlags() {
		return flags;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}
}
