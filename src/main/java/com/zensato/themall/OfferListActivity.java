/*
 * onCreate calls the overridable showItems, so a subclass chooses layout, title and table by
 * overriding it. The shared showItems sets the content, the title bar and a cursor-backed list of
 * title and text.
 */
package com.zensato.themall;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.cyveto.ae.LuluLife.R;

/**
 * The current mall's offers, a row each with its title and text. The event and contest lists
 * show their tables the same way.
 */
public class OfferListActivity extends TitledActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showItems();
	}

	protected void showItems() {
		showItems(R.layout.offer_list, R.id.offerList, R.string.offers, "mall_offer");
	}

	protected void showItems(int layoutId, int listId, int titleId, String table) {
		setContentView(layoutId);
		setTitlebar(getString(titleId));
		// dbid is aliased to _id because SimpleCursorAdapter needs an _id column. The table name
		// is joined into the SQL text as given.
		Cursor items = TheMallApplication.getInstance().getCurrentMallDatabase()
				.rawQuery("select dbid as _id, title, text from " + table + " order by dbid", null);
		startManagingCursor(items);
		ListView list = (ListView) findViewById(listId);
		list.setAdapter(new SimpleCursorAdapter(this, R.layout.list_item, items,
				new String[] { "title", "text" }, new int[] { R.id.listItemTitle, R.id.listItemSubtitle }));
	}
}
