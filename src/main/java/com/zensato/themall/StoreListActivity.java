/*
 * onCreate calls the overridable showStores. Its shared form runs the given query, with its
 * arguments, against the current mall database and shows the cursor through StoreListAdaptor with
 * fast scroll on.
 */
package com.zensato.themall;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.cyveto.ae.LuluLife.R;

/**
 * All the current mall's stores from A to Z, with alphabet fast-scroll. The filtered and dining
 * lists show other queries the same way.
 */
public class StoreListActivity extends TitledActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showStores();
	}

	protected void showStores() {
		// sorted by name case-insensitively, as StoreListAdaptor's alphabet indexer expects
		showStores(R.layout.store_list, R.id.storeList, getString(R.string.stores),
				"select dbid as _id, name, image, categories from mall_store order by name collate nocase asc", null);
	}

	protected void showStores(int layoutId, int listId, String titleText, String query, String[] args) {
		setContentView(layoutId);
		setTitlebar(titleText);
		// The query returns _id, name, image and categories, as both this default and the
		// subclasses select them. args may be null when the query has no ? placeholders.
		Cursor stores = TheMallApplication.getInstance().getCurrentMallDatabase().rawQuery(query, args);
		startManagingCursor(stores);
		ListView list = (ListView) findViewById(listId);
		list.setFastScrollEnabled(true);
		list.setAdapter(new StoreListAdaptor(this, stores));
	}
}
