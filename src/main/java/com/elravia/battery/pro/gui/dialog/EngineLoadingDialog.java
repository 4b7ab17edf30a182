/*
 * Loading dialog whose background image pulses with fade animations while it is shown. show()
 * loads fade-in and fade-out animations at 300 ms each, gives each one's listener the other
 * animation, and starts the fade-in. dismiss() clears the image's animation. The back key is
 * routed to a CancelCallback when one is set.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.common.callback.CancelCallback;
import com.elravia.battery.pro.R;

public final class EngineLoadingDialog extends Dialog {

	/**
	 * When null, the back key falls through to default Dialog handling.
	 */
	private CancelCallback cancelCallback;
	ImageView batteryBgImage;
	
	public EngineLoadingDialog(Context context) {
		super(context, R.style.DimDialog);
		setContentView(R.layout.engineloadinglayout);
		batteryBgImage = (ImageView) findViewById(R.id.batteryBgImage);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// With a callback set, back is consumed and the dialog is not dismissed here; the
			// callback decides.
			if(cancelCallback != null){
				cancelCallback.onCancel();
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Stops the running fade so the image holds no animation after the dialog closes.
		batteryBgImage.clearAnimation();
	}
	
	@Override
	public void show() {
		super.show();
		final ImageView bgImage = this.batteryBgImage;
		Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.enginefadein);
		// Overrides whatever duration the animation resource defines.
		fadeInAnim.setDuration(300);
		final Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.enginefadeout);
		fadeOutAnim.setDuration(300);
		fadeInAnim.setAnimationListener(new FadeInAnimationListener(this, fadeOutAnim));
		fadeOutAnim.setAnimationListener(new FadeOutAnimationListener(this, fadeInAnim));
		bgImage.startAnimation(fadeInAnim);
	}
}
