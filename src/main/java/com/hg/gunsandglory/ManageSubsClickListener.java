/*
 * On click, calls GameActivity.manageSubs, which starts BillingActivity_ through StartActivity.
 */
package com.hg.gunsandglory;

import android.view.View;

class ManageSubsClickListener implements View.OnClickListener {
	final GameActivity activity;

	ManageSubsClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.manageSubs();
	}
}
