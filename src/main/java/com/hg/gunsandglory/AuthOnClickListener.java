/*
 * Clicks run dvwaa_2.doAuthActions for the held activity on AsyncTask's shared background
 * executor, keeping the call off the UI thread; any exception it throws is caught and dropped
 * there.
 */
package com.hg.gunsandglory;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.dvwaa_2;

/** A {@link View.OnClickListener} that runs doAuthActions in an {@link AsyncTask} */
class AuthOnClickListener implements View.OnClickListener {

	final GameActivity activity;

	AuthOnClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					dvwaa_2.doAuthActions(activity);
				} catch (Exception e) {

				}
			}
		});
	}
}
