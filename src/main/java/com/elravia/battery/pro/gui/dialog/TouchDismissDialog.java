/*
 * Dialog that closes on any touch event and then sends a broadcast with a fixed action string. Key
 * presses go to an optional KeyListener before default handling.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elravia.battery.pro.R;

public final class TouchDismissDialog extends Dialog {
    private KeyListener keyListener;

    public TouchDismissDialog(Context context) {
        super(context, R.style.SampleDialog);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Runs for every touch event delivered here, not only taps, and each one also sends the
        // broadcast.
        this.dismiss();
        getContext().sendBroadcast(new Intent("android.intent.action.SWHO_FLOATATION_WINDOW"));
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The listener sees every key, back included, before super handles it.
        if (keyListener != null) {
            keyListener.onKeyPressed(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }
}
