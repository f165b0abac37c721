/*
 * Moves a list view and its items from a worker thread to the UI thread: retriveSkuDetails posts
 * it with runOnUiThread, and run hands both to refreshList.
 */
package com.hg.gunsandglory;

import android.widget.ListView;

import java.util.ArrayList;

class ListRefreshRunnable implements Runnable {
			final GameActivity activity;

			final ListView listView;

			final ArrayList arrayList;

			ListRefreshRunnable(GameActivity activity, ListView listView,
					ArrayList arrayList) {
				super();
				this.activity = activity;
				this.listView = listView;
				this.arrayList = arrayList;
			}

			@Override
			public void run() {
				activity.refreshList(listView, arrayList);
			}

		}
