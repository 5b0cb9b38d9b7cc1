/*
 * Reuses OfferListActivity's list setup and names only its own layout, list, title and the
 * mall_contest table.
 */
package com.zensato.themall;

import com.cyveto.ae.LuluLife.R;

/* the current mall's contests, a row each with its title and text */
public class ContestListActivity extends OfferListActivity {

	@Override
	protected void showItems() {
		showItems(R.layout.custom_list, R.id.customList, R.string.contests, "mall_contest");
	}
}
