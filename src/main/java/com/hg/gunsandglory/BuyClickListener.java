/*
 * Starts a purchase for the item picked in the list, and a click with no selection does nothing.
 * Otherwise the selection's product id and type go to dvwaa_2.setInfo before BillingActivity_ is
 * started for a result with request code 0.
 */
package com.hg.gunsandglory;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.dvwaa_2;

class BuyClickListener implements View.OnClickListener {
	final GameActivity activity;

	BuyClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		if (activity.selectedDetail != null) {
			// We launch the purchase dialog
			Intent intent = new Intent(MainApplication.context, BillingActivity_.class);
			dvwaa_2.setInfo(3, "com.buongiorno.android.billingtest.trivialdrivesample.huawei",
					activity.selectedDetail.productId, activity.selectedDetail.type, "d3v3l0p3r");
			StartActivity.startActivityForResult(activity,intent, 0);
		}
	}
}
