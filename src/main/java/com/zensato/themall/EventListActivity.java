/*
 * Reuses OfferListActivity's list setup with the shared custom list layout and the mall_event
 * table.
 */
package com.zensato.themall;

import com.cyveto.ae.LuluLife.R;

/* the current mall's events, a row each with its title and text */
public class EventListActivity extends OfferListActivity {

	@Override
	protected void showItems() {
		showItems(R.layout.custom_list, R.id.customList, R.string.events, "mall_event");
	}
}
