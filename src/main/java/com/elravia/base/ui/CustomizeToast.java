/*
 * Toast subclass that inflates customizetoastlayout and fills its text and image views. The
 * constructors differ only in whether the text is a resource id or a string, and in whether a
 * gravity with zero offsets is applied. The static makeText overloads wrap these constructors, and
 * the three-argument form uses dialog_ok_icon as a default image.
 */
package com.elravia.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.battery.pro.R;

public class CustomizeToast extends Toast {
	/**
	 * This static method hides Toast.makeText with the same parameters, so calling it through
	 * CustomizeToast yields the custom layout with the default icon rather than the platform
	 * toast.
	 */
	public static Toast makeText(Context context, int resId, int duration) {
        return makeText_2(context, resId, duration);
    }
	
	public CustomizeToast(Context context,int resId_text, int duration, int resId_image){
		super(context);
		
		LayoutInflater inflater=(LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its view is created on its own and then
		// attached with setView.
		View layout=inflater.inflate(R.layout.customizetoastlayout,null);
		TextView tv=(TextView)layout.findViewById(R.id.toastText);
		ImageView iv = (ImageView)layout.findViewById(R.id.toastImage);
		tv.setText(resId_text);
		iv.setImageResource(resId_image);
		
		// Duration goes to Toast.setDuration, which expects Toast.LENGTH_SHORT or LENGTH_LONG, not
		// milliseconds like CustomizePopupWindow.
		this.setDuration(duration);
		this.setView(layout);
	}
	
	public CustomizeToast(Context context,int resId_text, int duration, int resId_image, int gravity){
		super(context);
		
		LayoutInflater inflater=(LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.customizetoastlayout,null);
		TextView tv=(TextView)layout.findViewById(R.id.toastText);
		ImageView iv = (ImageView)layout.findViewById(R.id.toastImage);
		tv.setText(resId_text);
		iv.setImageResource(resId_image);
		
		this.setDuration(duration);
		// Gravity is applied with zero x and y offsets, so the toast sits exactly at that edge or
		// centre.
		this.setGravity(gravity, 0, 0);
		this.setView(layout);
	}
	
	public CustomizeToast(Context context,String show_text, int duration, int resId_image,int gravity){
		super(context);
		
		LayoutInflater inflater=(LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.customizetoastlayout,null);
		TextView tv=(TextView)layout.findViewById(R.id.toastText);
		ImageView iv = (ImageView)layout.findViewById(R.id.toastImage);
		tv.setText(show_text);
		iv.setImageResource(resId_image);
		
		this.setDuration(duration);
		this.setGravity(gravity, 0, 0);
		this.setView(layout);
	}
	
	public CustomizeToast(Context context,String show_text, int duration, int resId_image){
		super(context);
		
		LayoutInflater inflater=(LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.customizetoastlayout,null);
		TextView tv=(TextView)layout.findViewById(R.id.toastText);
		ImageView iv = (ImageView)layout.findViewById(R.id.toastImage);
		tv.setText(show_text);
		iv.setImageResource(resId_image);
		
		this.setDuration(duration);
		this.setView(layout);
	}
	
	public static CustomizeToast makeText(Context context,String show_text, int duration, int resId_image,int gravity) {
		return new CustomizeToast(context, show_text, duration, resId_image, gravity);
	}
	
	public static CustomizeToast makeText(Context context,String show_text, int duration, int resId_image) {
		return new CustomizeToast(context, show_text, duration, resId_image);
	}
	
	public static CustomizeToast makeText(Context context,int resId_text, int duration, int resId_image) {
		return new CustomizeToast(context, resId_text, duration, resId_image);
	}
	
	public static CustomizeToast makeText(Context context,int resId_text, int duration, int resId_image, int gravity) {
		return new CustomizeToast(context, resId_text, duration, resId_image, gravity);
	}
	
	/**
	 * Supplies the fixed confirmation icon so callers need only a text resource and a duration.
	 */
	public static CustomizeToast makeText_2(Context context, int resId_text, int duration) {
		return new CustomizeToast(context, resId_text, duration, R.drawable.dialog_ok_icon);
	}
}
