/*
 * Lets the user pick a country dial code from a list loaded from the CountryCodes.json asset, then
 * returns it to the calling activity. onCreate wires the views, then country() parses the asset
 * into the shared list, attaches CustomAdapter to it and installs the search watcher. The adapter
 * filters that same list in place, so positions in the click handler index exactly the rows shown.
 * The search button toggles a hidden text field whose edits drive the filter.
 */
package com.ixderix.heyfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooceCountryCode extends Activity {
	private CustomAdapter adapter = null;
	/**
	 * Holds the rows currently shown; the adapter is given this same object and rewrites its
	 * contents when filtering.
	 */
	private ArrayList<Country> list = new ArrayList<Country>();
	private ListView lv;
	private EditText editsearch;
	private ImageButton btnsearch;
	/**
	 * True while the search field is hidden, so the next button tap opens it; false while it is
	 * open.
	 */
	private boolean search = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chooce_country_code);
		editsearch = (EditText) findViewById(R.id.editText1);
		editsearch.setVisibility(View.GONE);
		btnsearch = (ImageButton) findViewById(R.id.btnSearch);
		lv = (ListView) findViewById(R.id.listView1);
		country();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reuses the launching intent as the result; the caller receives the dial code
				// under "data1" with result code 2.
				Intent returnIntent = getIntent();
				returnIntent.putExtra("data1", list.get(position).getCode());
				setResult(2, returnIntent);
				finish();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
			}
		});
		btnsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (search) {
					search = false;
					editsearch.setVisibility(View.VISIBLE);
					editsearch.requestFocus();
					// Clearing the text fires the watcher installed in country(), which restores
					// the full list before typing starts.
					editsearch.setText("");
					editsearch.setFocusableInTouchMode(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				} else {
					search = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
					editsearch.setVisibility(View.GONE);
					// Clearing here likewise resets the filter, so closing search shows every
					// country again.
					editsearch.setText("");
				}
			}
		});
	}

	public void country() {
		try {
			// Each array element must be an object with "name" and "dial_code" strings; a missing
			// key throws JSONException, which ends the loop and keeps the countries read so far.
			JSONArray m_jArry = new JSONArray(loadJSONFromAsset());
			for (int i = 0; i < m_jArry.length(); i++) {
				JSONObject jo_inside = m_jArry.getJSONObject(i);
				String name = jo_inside.getString("name");
				String code = jo_inside.getString("dial_code");
				list.add(new Country(name, code));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must follow the parse, since the adapter copies the list contents as its unfiltered
		// snapshot at construction.
		adapter = new CustomAdapter(this, R.layout.item_country, list);
		lv.setAdapter(adapter);

		editsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String text = editsearch.getText().toString()
						.toLowerCase(Locale.getDefault());
				adapter.filter(text);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

	}

	public String loadJSONFromAsset() {
		String json = null;
		try {
			InputStream is = getAssets().open("CountryCodes.json");
			// Sizes the buffer from available() and reads once, then decodes the bytes as UTF-8;
			// on an IO error it logs and returns null.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	public class CustomAdapter extends ArrayAdapter<Country> {
		private Activity activity;
		private int idlayout;
		/**
		 * Same list object as the activity's list and the one passed to ArrayAdapter, so changing
		 * it changes the rows shown.
		 */
		private List<Country> listdb = null;
		/**
		 * Snapshot of every country taken at construction; filtering always searches this, never
		 * the shrinking visible list.
		 */
		private ArrayList<Country> list;

		public CustomAdapter(Activity a, int idlayout, List<Country> dt) {
			super(a, idlayout, dt);
			this.activity = a;
			this.idlayout = idlayout;
			this.listdb = dt;
			this.list = new ArrayList<Country>();
			list.addAll(dt);
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// Inflates a new row only when there is no recycled view to reuse.
				row = activity.getLayoutInflater().inflate(idlayout, null);
			}
			TextView name = (TextView) row.findViewById(R.id.tvName);
			TextView code = (TextView) row.findViewById(R.id.tvCode);
			code.setText(listdb.get(position).getCode());
			name.setText(listdb.get(position).getName());
			return row;
		}

		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			listdb.clear();
			// Empty text shows all countries; otherwise a country is kept when its name or code
			// contains the text ignoring case, e.g. "an" keeps any name containing "An" or "an".
			if (charText.length() == 0) {
				listdb.addAll(list);
			} else {
				for (Country wp : list) {
					if (wp.getName().toLowerCase(Locale.getDefault())
							.contains(charText)
							|| wp.getCode().toLowerCase(Locale.getDefault())
									.contains(charText)) {
						listdb.add(wp);
					}
				}
			}
			// Tells the list view to redraw from the rewritten list.
			notifyDataSetChanged();
		}

	}
}
