/*
 * Each click runs retriveSkuDetails for the fixed test package on AsyncTask's shared executor. The
 * SKU details are fetched off the UI thread and shown in the given list through
 * ListRefreshRunnable.
 */
package com.hg.gunsandglory;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class SkuDetailsClickListener implements View.OnClickListener {

	final GameActivity activity;

	final ListView listView;

	SkuDetailsClickListener(GameActivity activity, ListView skuList) {
		this.activity = activity;
		this.listView = skuList;
	}

	@Override
	public void onClick(View view) {
		// retrieve sku details in an AsyncTask
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				activity.retriveSkuDetails("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
			}
		});
	}
}
