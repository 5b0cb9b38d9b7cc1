/*
 * Opens a mall's menu, taps one of its list buttons and checks the started screen's visible texts:
 * the title first, then each row's name and second line. The stores tests also check offer tags,
 * row images and the alphabet index.
 */
package com.zensato.themall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyveto.ae.LuluLife.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/* the lists that the mall menu opens */
public class ListsTest extends AppTestBase {

	static Activity tap(Activity menu, int buttonId) throws Exception {
		menu.findViewById(buttonId).performClick();
		return nextScreen(menu);
	}

	@Test
	public void offersListsTheMallsOffers() throws Exception {
		List<String> texts = visibleTexts(tap(openMall("Harbour Mall"), R.id.offers_button));
		assertEquals(Arrays.asList("Offers", "Two for one burgers", "Every Tuesday.", "30% off jeans", "On all new arrivals."), texts);
	}

	@Test
	public void eventsListsTheMallsEvents() throws Exception {
		List<String> texts = visibleTexts(tap(openMall("Palm Court Mall"), R.id.events_button));
		assertEquals(Arrays.asList("Events", "Food Fair", "Tastings from every restaurant."), texts);
	}

	@Test
	public void contestsListsTheMallsContests() throws Exception {
		List<String> texts = visibleTexts(tap(openMall("Harbour Mall"), R.id.contests_button));
		assertEquals(Arrays.asList("Contests", "Win a shopping spree", "Answer one question to enter."), texts);
	}

	@Test
	public void storesListsAllStoresFromAToZWithCategoriesImagesAndOfferTags() throws Exception {
		Activity stores = tap(openMall("Harbour Mall"), R.id.stores_button);
		// The order is A to Z ignoring case, since a case-sensitive sort would put cinema Star
		// after Zest Cafe. A store in two categories shows them joined with a comma.
		assertEquals(Arrays.asList("Stores", "Arcade Zone", "Entertainment", "Burger Barn", "Dining", "cinema Star",
				"Entertainment, Dining", "Denim Depot", "Fashion", "Zest Cafe", "Dining"), visibleTexts(stores));
		final ListView list = (ListView) stores.findViewById(R.id.storeList);
		boolean[] tagged = new boolean[5];
		// Only the five rows, one per store, are checked; the second and fourth rows carry an
		// offer tag.
		for (int i = 0; i < 5; i++)
			tagged[i] = ((ImageView) list.getChildAt(i).findViewById(R.id.listItemTag1)).getDrawable() != null;
		assertTrue(Arrays.equals(new boolean[] { false, true, false, true, false }, tagged));

		final ImageView arcade = (ImageView) list.getChildAt(0).findViewById(R.id.listItemImage);
		// The first row's image is read only once its loading indicator is gone.
		waitFor(() -> list.getChildAt(0).findViewById(R.id.listItemLoading).getVisibility() == View.GONE);
		assertEquals(48, ((BitmapDrawable) arcade.getDrawable()).getBitmap().getWidth());
		ImageView zest = (ImageView) list.getChildAt(4).findViewById(R.id.listItemImage);
		assertEquals(64, ((BitmapDrawable) zest.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void storeSectionsFollowTheAlphabet() throws Exception {
		Activity stores = tap(openMall("Harbour Mall"), R.id.stores_button);
		StoreListAdaptor adaptor = (StoreListAdaptor) ((ListView) stores.findViewById(R.id.storeList)).getAdapter();
		// Section 0 is the space, so letters start at 1. With rows Arcade 0, Burger 1, cinema 2,
		// Denim 3 and Zest 4, C finds row 2 despite the lowercase name. M has no store of its own,
		// so it finds the next row, Zest at 4, whose section is Z.
		String sections = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		assertEquals(0, adaptor.getPositionForSection(sections.indexOf('A')));
		assertEquals(2, adaptor.getPositionForSection(sections.indexOf('C')));
		assertEquals(3, adaptor.getPositionForSection(sections.indexOf('D')));
		assertEquals(4, adaptor.getPositionForSection(sections.indexOf('M')));
		assertEquals(sections.indexOf('Z'), adaptor.getSectionForPosition(4));
	}

	@Test
	public void diningListsTheDiningStores() throws Exception {
		Activity dining = tap(openMall("Harbour Mall"), R.id.dining_button);
		// cinema Star is listed because one of its categories is Dining.
		assertEquals(Arrays.asList("Dining", "Burger Barn", "Dining", "cinema Star", "Entertainment, Dining", "Zest Cafe",
				"Dining"), visibleTexts(dining));
	}

	@Test
	public void entertainmentListsOnlyCategoryOnesStores() throws Exception {
		Activity fun = tap(openMall("Palm Court Mall"), R.id.entertain_button);
		// Entertainment opens FilteredStoreListActivity, which lists only the store in that
		// category.
		assertEquals(FilteredStoreListActivity.class, fun.getClass());
		assertEquals(Arrays.asList("Entertainment", "Fun Planet", "Entertainment"), visibleTexts(fun));
	}
}
