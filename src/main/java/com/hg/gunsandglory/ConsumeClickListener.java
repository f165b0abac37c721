/*
 * Consumes the selected purchase off the UI thread through GameActivity.consumePurchase, which
 * then shows the remaining purchases in the list. Clicks with no selection are ignored.
 */
package com.hg.gunsandglory;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ConsumeClickListener implements View.OnClickListener {

	final GameActivity activity;
	final ListView listView;

	@Override
	public void onClick(View v) {
		if (activity.selectedDetail != null) {
			// consume the selected purchase in an AsyncTask
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					// selectedDetail is read again on the worker thread, so a selection made
					// between click and run is the one consumed.
					activity.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei",
							activity.selectedDetail.title,
							activity.selectedDetail.productId,
							listView);
				}
			});
		}
	}

	ConsumeClickListener(GameActivity activity, ListView skuList) {
		this.activity = activity;
		this.listView = skuList;
	}
}
