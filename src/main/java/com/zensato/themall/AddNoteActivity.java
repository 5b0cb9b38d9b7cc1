/*
 * Edits one text for a screen that started this one for a result. The field is filled once in
 * onCreate and read again only when Save is pressed. Cancel never calls setResult, so the starter
 * gets the default RESULT_CANCELED with no data.
 */
package com.zensato.themall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyveto.ae.LuluLife.R;

/**
 * Edits the parking note passed as extra "note". Save returns the text as extra "note value";
 * Cancel returns nothing.
 */
public class AddNoteActivity extends TitledActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnote);
		setTitlebar(getString(R.string.add_note));
		final EditText text = (EditText) findViewById(R.id.addtext);
		// A missing extra gives null, which leaves the field empty.
		text.setText(getIntent().getStringExtra("note"));

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("note value", text.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
