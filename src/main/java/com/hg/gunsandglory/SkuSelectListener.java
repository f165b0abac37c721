package com.hg.gunsandglory;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

/** An {@link AdapterView.OnItemClickListener} used to manage selection of a {@link SkuDetail} object */
class SkuSelectListener implements AdapterView.OnItemClickListener {

	final GameActivity activity;

	/**
	 * The clicked item becomes activity.selectedDetail, which the buy and consume listeners read.
	 * A new click replaces the previous choice.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.setSelected(true);
		activity.selectedDetail = (SkuDetail) parent
				.getItemAtPosition(position);
	}

	SkuSelectListener(GameActivity activity) {
		this.activity = activity;
	}
}
