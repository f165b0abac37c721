/*
 * Base screen for the game's activities, built on SuperStartActivity. It routes resource lookups
 * to the application object, swallows the search key and back key-up, and gives subclasses empty
 * purchase and locale callbacks to override. It also offers a recursive helper that strips
 * drawables from a view tree.
 */
package com.hg.gunsandglory;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.buongiorno.wrapper.SuperStartActivity;

public class BaseActivity extends SuperStartActivity {

	/**
	 * Walks the tree depth-first; only ImageView leaves, ImageButton included, lose their image,
	 * background and animation, and other leaf views are left as they are.
	 */
	public void removeBackgroundDrawable(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				removeBackgroundDrawable(vg.getChildAt(i));
			}
		} else if (v instanceof ImageView || v instanceof ImageButton) {
			ImageView ivBackground = (ImageView) v;
			ivBackground.removeCallbacks(null);
			ivBackground.setImageDrawable(null);
			ivBackground.setBackgroundDrawable(null);
			v.setAnimation(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        System.gc();
        System.runFinalization();
        System.gc();
	}

	@Override
	public Resources getResources() {
		// Uses the application's Resources, which may have a forced density, so activities and the
		// app resolve resources the same way.
		if (GunsAndGloryApp.getApplication() != null) {
			return GunsAndGloryApp.getApplication().getResources();
		}
		return super.getResources();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed on key-up here, so subclasses handle it on key-down; menu returns false
		// without reaching super.
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_MENU:
			return false;
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		GameActivity.ignoreFocusLost();
	}

	public void onItemPurchased(String productId, boolean verified) {
		// The thank-you toast appears only for purchases reported as unverified, and only for
		// these two product ids.
		if(!verified && ("remove_ads".equals(productId) || "unlock_all".equals(productId))){
			Toast.makeText(this, getResources().getString(R.string.T_INAPP_THANKS), Toast.LENGTH_LONG).show();
		}
	}

	public void onInAppBillingAvailabilityChanged(boolean available) {
	}
	
	public void onItemPurchaseFailed(String productId) {
	}
	
	public void onLocaleChanged() {
	}
}
