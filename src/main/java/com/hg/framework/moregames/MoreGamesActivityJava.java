/*
 * Variant whose intent also carries a serialized listener. The play button, Back and gamepad keys
 * notify that listener with an empty string instead of finishing the activity, and do nothing when
 * the extra is absent.
 */
package com.hg.framework.moregames;

import android.content.Intent;

import com.hg.framework.listener.IMoreGamesBackendListener;

/**
 * Activity to show java more games.
 */
public class MoreGamesActivityJava extends MoreGamesActivity {

	IMoreGamesBackendListener mMoreGamesBackendListener;
	
	@Override
	protected void getIntentExtra(Intent intent) {
		super.getIntentExtra(intent);
		if (intent != null) {
			mMoreGamesBackendListener = (IMoreGamesBackendListener) intent.getSerializableExtra("com.hg.moregames.extra.backend");
		}
	}
	
	@Override
	protected void onPlayButtonClicked() {
		if (mMoreGamesBackendListener!=null) {
			mMoreGamesBackendListener.onPlayButtonClicked("");
		}
	}
}
