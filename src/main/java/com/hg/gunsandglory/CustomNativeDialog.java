/*
 * Dialog subclass; the themed constructor disables cancelling, and on Honeycomb and later show()
 * matches the system UI visibility of GameActivity's window.
 */
package com.hg.gunsandglory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

@SuppressLint("InlinedApi")
public class CustomNativeDialog extends Dialog {

	public CustomNativeDialog(Context context) {
		super(context);
	}

	public CustomNativeDialog(Context context, int theme) {
		super(context, theme);
		this.setCancelable(false);
	}

	// Shows the window while non-focusable, carrying over the game's system UI visibility
	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			// Needs GameActivity.getInstance() to be non-null when the dialog is shown.
			this.getWindow().getDecorView().setSystemUiVisibility(GameActivity.getInstance().getWindow().getDecorView().getSystemUiVisibility());
			super.show();
			// Cleared right after show so the dialog can take input once it is on screen.
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else {
			super.show();
		}
	}
}
