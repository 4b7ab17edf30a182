/*
 * Dialog listing installed apps found by four BatteryUtils lookups, one row each with icon and
 * label, in a fixed order. A lookup that returns null adds no row, so the list can end up empty.
 * The cancel button dismisses it, as does a touch outside.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.R;

/**
 * 检查SuperSU，安装非法应用的弹出框
 *
 */
public final class SuperAppDialog extends Dialog implements OnClickListener {

	public SuperAppDialog(Context context) {
		super(context, R.style.DimDialog);
		setContentView(R.layout.checksuperapplayout);

		getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle; 
		setCanceledOnTouchOutside(true);
		
		// Container the rows are appended to, in the order of the checks below.
		LinearLayout superAppLayout = (LinearLayout) findViewById(R.id.superapplayout);
		
		PackageInfo superSuInfo = BatteryUtils.getSuperSuInfo(getContext());
		if (superSuInfo != null) {
			addAppItem(superAppLayout, superSuInfo);
		}
		
		PackageInfo superuserInfo = BatteryUtils.getNoshufouSuInfo(getContext());
		if (superuserInfo != null) {
			addAppItem(superAppLayout, superuserInfo);
		}
		
		PackageInfo clockworkSuperuserInfo = BatteryUtils.getKoushikSuInfo(getContext());
		if (clockworkSuperuserInfo != null) {
			addAppItem(superAppLayout, clockworkSuperuserInfo);
		}
		
		PackageInfo shuameInfo = BatteryUtils.getShuameSecurityInfo(getContext());
		if (shuameInfo != null) {
			addAppItem(superAppLayout, shuameInfo);
		}
		
		
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	/**
	 * 添加带有非法应用的图标、名称的条目信息
	 * @param layout
	 */
	private void addAppItem(LinearLayout layout, PackageInfo packageInfo) {
		// Inflated without a parent; it is attached only at the end of the try block.
		View appItemView = getLayoutInflater().inflate(R.layout.checkappitemlayout, null );
		ImageView appicon = (ImageView) appItemView.findViewById(R.id.checkAppIcon);
		TextView appName = (TextView) appItemView.findViewById(R.id.checkAppName);
		
		// Any exception while loading the label or icon is swallowed before addView, so that app
		// simply gets no row.
		try {
			String packageName = packageInfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString();
			Drawable packageIcon = packageInfo.applicationInfo.loadIcon(getContext().getPackageManager());
			// A null icon keeps whatever image the row layout defines.
			if (packageIcon != null) {
				appicon.setImageDrawable(packageIcon);
			}
			appName.setText(packageName);
			layout.addView(appItemView);
		} catch (Exception e) {}
	}

	@Override
	public void onClick(View v) {
		if(R.id.btnCancel == v.getId() ){
			this.dismiss();
		}
	}
}
