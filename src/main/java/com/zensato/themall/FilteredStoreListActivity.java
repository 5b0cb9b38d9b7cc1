/*
 * Shows whatever store query its starter passes, with no arguments, through the shared store list
 * setup.
 */
package com.zensato.themall;

import android.os.Bundle;

import com.cyveto.ae.LuluLife.R;

/* the stores that the starter's "query" extra selects, under its "title" extra */
public class FilteredStoreListActivity extends StoreListActivity {

	@Override
	protected void showStores() {
		// Both extras must be present; if the starter set no extras at all, getExtras returns
		// null.
		Bundle extras = getIntent().getExtras();
		showStores(R.layout.custom_list, R.id.customList, extras.getString("title"), extras.getString("query"), null);
	}
}
