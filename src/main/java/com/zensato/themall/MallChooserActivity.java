/*
 * Builds one flat row list from the shared database: each country that has at least one mall
 * becomes a header row, followed by its malls. One adapter draws both kinds of row. Header rows
 * are disabled, so only mall rows can be tapped. The chosen mall's id and name are committed to
 * preferences before TheMallActivity starts, and the chooser then finishes so that Back does not
 * return to it.
 */
package com.zensato.themall;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zensato.themall.helpers.City;
import com.zensato.themall.helpers.Country;
import com.zensato.themall.helpers.MallMeta;
import com.cyveto.ae.LuluLife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the malls of lululife.db under their countries. A tap remembers the mall in the
 * "selectedmall" preferences and opens its menu.
 */
public class MallChooserActivity extends TitledActivity {

	/**
	 * Anything that reads the chosen mall must use this file name and the keys spelled exactly as
	 * written below.
	 */
	private static String SELECTED_MALL_PREFRENCE = "selectedmall";

	/* a Country for each header row, followed by its MallMeta rows */
	List<Object> mRows = new ArrayList<Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_chooser);
		setTitlebar(getString(R.string.selectMAll));

		final SQLiteDatabase db = TheMallApplication.getInstance().getLululifeDatabase();
		for (Country country : Country.getAllCountryFromDb(db)) {
			List<MallMeta> malls = MallMeta.getMallForCountry(db, country.dbid);
			// Countries without malls are skipped, so no header stands alone.
			if (!malls.isEmpty()) {
				mRows.add(country);
				mRows.addAll(malls);
			}
		}

		ListView list = (ListView) findViewById(R.id.selectMallList);
		list.setAdapter(new BaseAdapter() {

			public int getCount() {
				return mRows.size();
			}

			public Object getItem(int position) {
				return mRows.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Two view types keep recycled views apart: type 0 for country headers and type 1
				// for malls. The list therefore hands a recycled view only to a row of its own
				// type.
				return isEnabled(position) ? 1 : 0;
			}

			@Override
			public boolean isEnabled(int position) {
				// Returning false for headers makes them untappable, which lets the click handler
				// cast every tapped row to MallMeta.
				return mRows.get(position) instanceof MallMeta;
			}

			public View getView(int position, View view, ViewGroup parent) {
				Object row = mRows.get(position);
				if (row instanceof Country) {
					if (view == null)
						view = getLayoutInflater().inflate(R.layout.list_header, parent, false);
					((TextView) view.findViewById(R.id.list_header_title)).setText(((Country) row).name);
				} else {
					// The subtitle is the city name, looked up in the database on every draw by
					// the mall's cityId.
					MallMeta mall = (MallMeta) row;
					if (view == null)
						view = getLayoutInflater().inflate(R.layout.list_item, parent, false);
					((TextView) view.findViewById(R.id.listItemTitle)).setText(mall.name);
					((TextView) view.findViewById(R.id.listItemSubtitle)).setText(City.getCityNameFromDb(db, (int) mall.cityId));
				}
				return view;
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MallMeta mall = (MallMeta) mRows.get(position);
				// commit writes synchronously, so the choice is stored before the next screen
				// starts.
				getSharedPreferences(SELECTED_MALL_PREFRENCE, MODE_PRIVATE).edit()
						.putInt("seleced_mall_Dbid", mall.dbid)
						.putString("seleced_mall_name", mall.name)
						.commit();
				startActivity(new Intent(MallChooserActivity.this, TheMallActivity.class));
				finish();
			}
		});
	}
}
