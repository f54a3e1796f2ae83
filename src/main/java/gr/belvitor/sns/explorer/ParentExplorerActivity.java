/*
 * Base explorer activity: onCreate builds the toolbar, the search field and the home and search
 * buttons. Searches hand the edited text to the TabRecycleView held in fragment, which subclasses
 * assign. Select and delete hooks are empty here for subclasses to fill. Finishing first destroys
 * the fragment, then runs either open (when returnIntent carries a "result" extra) or oncancel.
 * After that, onDestroy passes the result string to onexit. MenuAdapter feeds a combo box and
 * records the selected position in positionSp so the dropdown can highlight it.
 */
package gr.belvitor.sns.explorer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.common.TabRecycleView;

import lib.common.AActivity;
import lib.common.ActionCallback;
import lib.common.CComboBox;
import lib.common.CEdit;
import lib.common.button.CMenuButton;
import lib.utils.AGlobals;

public class ParentExplorerActivity extends AActivity implements
		TextView.OnEditorActionListener {

	/**
	 * finish and onDestroy read the "result" extra from here. While it is null, finish takes the
	 * cancel path.
	 */
	protected Intent returnIntent = null;
	protected ActionCallback	onexit = null;
	protected ActionCallback	oncancel = null;
	protected ActionCallback	open = null;
	protected boolean			fCancel = false;
	protected FragmentTransaction transaction;

	protected TabRecycleView fragment = null;
	/**
	 * A value of -1 means no dropdown row is highlighted until an item is selected.
	 */
	protected int positionSp = -1;
	protected RelativeLayout tabContainer = null;
	protected CComboBox menuTabView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		SetParent(AGlobals.currentActivity);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_explorer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// Clears only the show-title bit, so the toolbar shows no title.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

		tabContainer = (RelativeLayout)findViewById(R.id.viewTab);

		String language = AGlobals.ReadIni("CURRENT", "RES", "langdll.ini");
		// The label is replaced only when a language resource other than "CldfEN.res" is
		// configured. If the setting is null, the layout's text stays.
		if(language != null && !language.equals("CldfEN.res")){
			TextView textView = (TextView)findViewById(R.id.textSearch);
			textView.setText(AGlobals.ReadString("IDS_DIALOG_LOOKIN"));
		}

		menuTabView = (CComboBox)findViewById(R.id.menuTabView);

		CEdit editText = (CEdit) findViewById(R.id.searchFieldEditText);
		// Pressing the keyboard action key reaches onEditorAction, which runs the same search as
		// the search button.
		editText.setOnEditorActionListener(this);

		((CMenuButton) findViewById(R.id.idHome)).SetCallback(this,"OnHome");
		((CMenuButton) findViewById(R.id.searchFieldSearchButton)).SetCallback(this,"OnQuery");

	}

	public void OnHome(){
		finish();
	}

	/**
	 * Hides the keyboard first. With no fragment, the query is dropped; otherwise the text, even
	 * if empty, is passed unchanged.
	 */
	public void OnQuery(){
		AGlobals.ShowKeyboard(false);

		if (fragment != null) {
			CEdit editText = (CEdit) findViewById(R.id.searchFieldEditText);
			String query =editText.getText().toString();
			fragment.Query(query);
		}
	}

	/**
	 * When fSel is true, shows the button with this id and attaches the click listener. Otherwise
	 * it detaches the listener before hiding, so a hidden button does nothing. Any exception, such
	 * as the id not being a FloatingActionButton, is swallowed.
	 */
	public void OnSelect(boolean fSel, int id) {
		try {
			FloatingActionButton fab = (FloatingActionButton) findViewById(id);
			if (fab != null) {
				if (fSel) {
					AGlobals.showFloatingActionButton(fab);
					fab.setOnClickListener(new CClickButtonListener());
				} else {
					fab.setOnClickListener(null);
					AGlobals.hideFloatingActionButton(fab);
				}
			}
		} catch (Exception ex) {

		}
	}
	class CClickButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The button carries no item, so the hook receives null.
			OnClickSelectButton(null);
		}
	}

	/**
	 * These do nothing here; subclasses override them.
	 */
	public void OnClickSelectButton(String item) {}

	public void OnClickDeleteButton(String item) {}
	@Override
	public void finish() {
		// The fragment is torn down before the activity finishes.
		if (fragment != null)
			fragment.OnDestroy();

		super.finish();
		// If returnIntent is null, getStringExtra throws and the catch returns when there is no
		// oncancel; otherwise it falls through to run oncancel. With a non-null result, open runs
		// once and is cleared so a second finish cannot rerun it, and oncancel is skipped.
		try {
			String result = returnIntent.getStringExtra("result");
			if (result != null) {
				if (open != null) {
					open.run();
					open = null;
				}
				return;
			}
		} catch (Exception ex) {
			if (oncancel == null)
				return;
		}
		// Reached when the result is null or returnIntent is missing. oncancel is cleared after it
		// runs so it fires at most once.
		if (oncancel != null) {
			oncancel.run();
			oncancel = null;
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after finish's callbacks. It passes the result, which may be null, and only when
		// both returnIntent and onexit are set; onexit is not cleared.
		if (returnIntent != null && onexit != null)
			onexit.run(returnIntent.getStringExtra("result"));
	}

	@Override
	public void onBackPressed() {
		// Back goes through finish, so it triggers the same open or cancel callbacks.
		finish();
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent keyEvent) {
		OnQuery();
		// Returns true for every actionId, so every editor action is consumed as a search.
		return true;
	}

	protected void ActionMenuId(int id){
		positionSp = id;
	}



	public class MenuAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {

		String[]			names;

		public MenuAdapter(String[] name) {
			names = name;
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int i) {
			return names[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View rowview = convertView;
			// Reuses convertView when one is given; otherwise it inflates a row with no root.
			if (rowview == null) {
				LayoutInflater inflater = (LayoutInflater) viewGroup
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				rowview = inflater
						.inflate(R.layout.explorer_menu_cell, null);
			}
			TextView paletteSelectFileTextView = (TextView) rowview
					.findViewById(R.id.selectPaletteCellTextView);

			paletteSelectFileTextView.setText(names[i]);

			return rowview;
		}

		@Override
		public View getDropDownView(int position, View view, ViewGroup viewGroup) {
			View dropdownView = getView(position, view, viewGroup);

			TextView paletteSelectFileTextView = (TextView) dropdownView
					.findViewById(R.id.selectPaletteCellTextView);
			// The row at positionSp gets a fixed ARGB highlight colour; every other row is white.
			if (positionSp == position)
				paletteSelectFileTextView.setTextColor(0xa010a0ff);
			else
				paletteSelectFileTextView.setTextColor(Color.WHITE);
			return dropdownView;
		}

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The position is stored through ActionMenuId, so the next dropdown shows this row
			// highlighted.
			ActionMenuId(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}
}
