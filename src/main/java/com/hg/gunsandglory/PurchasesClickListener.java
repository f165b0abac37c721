/*
 * Each click runs retrievePurchases for the fixed test package on AsyncTask's shared executor. The
 * purchases are fetched off the UI thread and shown in the given list through
 * ListRefreshRunnable2.
 */
package com.hg.gunsandglory;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class PurchasesClickListener implements View.OnClickListener {
	
	final GameActivity activity;
	final ListView listView;
	
	PurchasesClickListener(GameActivity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public void onClick(View view) {
		// retrieve purchases in an AsyncTask
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				activity.retrievePurchases("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
			}
		});
	}}
