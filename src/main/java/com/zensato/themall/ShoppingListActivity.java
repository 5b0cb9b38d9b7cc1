/*
 * Keeps a shopping list in a local SQLite database and shows it as a checkable list. onCreate
 * opens the database through the helper, runs one query that puts unfinished items first and
 * newest first, and hands that cursor to the adaptor. Adding, toggling and deleting each write to
 * the table, then requery the shared cursor and notify the adaptor, so the list follows the table
 * after every change. The database stays open until onDestroy.
 */
package com.zensato.themall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.ae.LuluLife.R;

public class ShoppingListActivity extends TitledActivity {

	public EditText editor;
	public ShoppingListAdaptor adaptor;
	public SQLiteDatabase shoppingListDb = null;
	Cursor rows;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list);
		setTitlebar(getString(R.string.shopping_list));
		String dbName = "ShoppingList.db";
		// Version 1 is passed and onUpgrade is empty, so raising the version would not change an
		// existing table.
		ShoppingListDbHelper dbHelper = new ShoppingListDbHelper(ShoppingListActivity.this, dbName, null, 1);
		shoppingListDb = dbHelper.getWritableDatabase();
		
		editor = (EditText) findViewById(R.id.shoppingEdit);
		Button addButton = (Button) findViewById(R.id.shoppingAdd);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = editor.getText().toString();
				// Empty input is ignored; text made only of spaces still passes and is stored.
				if (text.length() > 0) {
					addShoppingItem(text);
					editor.setText("");
				}
			}
		});
		
		final ListView lv = (ListView) findViewById(R.id.shoppingList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id is the row's _id, which CursorAdapter reports as the item id; the
				// position is used to read that row's current Completed value.
				toggleCompleted(id, position);
			}
		});
		
		// Sorting by Completed then _id descending: rows (_id 1, 0), (2, 1), (3, 0) are shown as
		// 3, 1, 2. _id must be selected because CursorAdapter needs that column.
		rows = shoppingListDb.rawQuery("select _id, Completed, Text from shopping_list order by Completed asc, _id desc", null);
		adaptor = new ShoppingListAdaptor(ShoppingListActivity.this, rows);
		lv.setAdapter(adaptor); 
		// The activity now manages the cursor's lifecycle, which is why onDestroy does not close
		// it itself.
		startManagingCursor(rows);
		
		this.registerForContextMenu(lv);
	}
	
	@Override
	protected void onDestroy() {
		// The managed cursor is closed by super.onDestroy, and the database after it.
		super.onDestroy();
		shoppingListDb.close();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.shoppinglist_context_menu, menu);
	    menu.setHeaderTitle(R.string.shopping_list);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// For a long-pressed row, info.id is that row's _id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.deleteShoppingItem:
				deleteShoppingItem(info.id);
				break;
			case R.id.deleteCompletedShoppingItem:
				deleteCompleted();
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
		}
		return result;
	}
	
	
	private void addShoppingItem(String text) {
		
		ContentValues newValues = new ContentValues();
		// New items start unfinished, so after the requery they sit at the top among the
		// unfinished rows.
		newValues.put("Completed", 0);
		newValues.put("Text", text);
		shoppingListDb.insert("shopping_list", null, newValues);
		
		// requery reruns the same query, so the adaptor sees the new row in its sorted place.
		rows.requery();
		adaptor.notifyDataSetChanged();
	}
	
	private void toggleCompleted(long id, int pos) {
		// pos matches the cursor order because the list is built from this same cursor.
		rows.moveToPosition(pos);
		int checked = rows.getInt(rows.getColumnIndex("Completed"));
		// Flips 0 to 1 and any other value to 0.
		if (checked == 0) {
			checked = 1;
		} else {
			checked = 0;
		}
		ContentValues newValues = new ContentValues();
		newValues.put("Completed", checked);
		// id is a long, so the where clause is built from it directly and no arguments are passed.
		String where = new StringBuilder("_id=").append(id).toString();
		shoppingListDb.update("shopping_list", newValues, where, null);
		
		rows.requery();
		adaptor.notifyDataSetChanged();
	}
	
	private void deleteShoppingItem(long id) {
		String where = new StringBuilder("_id=").append(id).toString();
		shoppingListDb.delete("shopping_list", where, null);
		
		rows.requery();
		adaptor.notifyDataSetChanged();
	}
	
	private void deleteCompleted() {
		// Only rows whose Completed is exactly 1 are removed; toggleCompleted writes only 0 or 1.
		String where = new StringBuilder("Completed=").append(1).toString();
		shoppingListDb.delete("shopping_list", where, null);
		
		rows.requery();
		adaptor.notifyDataSetChanged();
		
	}
	
	static class ShoppingListDbHelper extends SQLiteOpenHelper {
		
		public ShoppingListDbHelper(Context context, String name,
				 SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase aDb) {
			// AUTOINCREMENT keeps new ids above every id used before, so sorting by _id descending
			// still puts the newest first after deletes.
			aDb.execSQL("CREATE TABLE IF NOT EXISTS shopping_list (_id integer PRIMARY KEY AUTOINCREMENT,Completed integer,Text text NOT NULL);");
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase aDb, int aOldVersion,
				int aNewVersion) {
		}		
	}
	
	public class ShoppingListAdaptor extends CursorAdapter {

		private final LayoutInflater mInflater;
		
		public ShoppingListAdaptor(Context context, Cursor c) {
	        // The third argument turns on auto-requery for the adaptor's cursor.
	        super(context, c, true);

	        mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView t = (TextView)view.findViewById(R.id.listItemChecktext);
			t.setText(cursor.getString(cursor.getColumnIndex("Text")));
			CheckBox ch = (CheckBox)view.findViewById(R.id.listItemCheckbox);
			int checked = cursor.getInt(cursor.getColumnIndex("Completed"));
			// completed items are shown checked and struck through
			if (checked == 0) {
				ch.setChecked(false);
				// The strike-through bit must be cleared as well as set, because a view can be
				// reused for a row with a different state.
				t.setPaintFlags(t.getPaintFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				ch.setChecked(true);
				t.setPaintFlags(t.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}


		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// newView only inflates the row layout; bindView fills it in each time.
			return mInflater.inflate(R.layout.checkbox_list_item, parent, false);
		}
	}
}
