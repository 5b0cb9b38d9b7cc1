/*
 * Lists the current mall's stores filed under one fixed category, found by joining mall_store with
 * mall_store_categories on the store's dbid.
 */
package com.zensato.themall;

import com.cyveto.ae.LuluLife.R;

/* the current mall's dining stores, chosen by their category as the entertainment list is */
public class DiningActivity extends StoreListActivity {

	private static final int DINING_CATEGORY_DBID = 2;

	@Override
	protected void showStores() {
		// The ? takes the category id. Names sort case-insensitively, the same order the full
		// store list uses, so its alphabet fast-scroll stays in step.
		String query = "select mall_store.dbid as _id, mall_store.name, mall_store.image, mall_store.categories from mall_store, mall_store_categories where mall_store_categories.category_dbid=? and mall_store_categories.store_dbid=mall_store.dbid order by mall_store.name collate nocase asc";
		showStores(R.layout.dining_list, R.id.diningList, getString(R.string.dining), query,
				new String[] { String.valueOf(DINING_CATEGORY_DBID) });
	}
}
