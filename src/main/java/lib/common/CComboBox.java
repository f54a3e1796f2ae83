package lib.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Drop-down list of strings (a Spinner). Init fills it, selects an entry and names the callback,
 * which is called with the new index (int) when the user picks another entry; selections made by
 * the code (Init, SetSel) do not call it. The colour form of Init paints each entry with its colour.
 */
public class CComboBox extends Spinner {
	ActionCallback callback = null;
	int[] colors = null;
	/** The last selection known to the code; only a different one is reported. */
	int iSel = -1;

	public CComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void Init(String[] items, int sel, ActionCallback onSelect) {
		Init(items, null, sel, onSelect);
	}

	/** A negative sel (not found) shows the first entry. */
	public void Init(String[] items, int[] colors, int sel, ActionCallback onSelect) {
		this.colors = colors;
		callback = onSelect;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return Paint(position, super.getView(position, convertView, parent));
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return Paint(position, super.getDropDownView(position, convertView, parent));
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
		SetSel(sel < 0 ? 0 : sel);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == iSel)
					return;
				iSel = position;
				if (callback != null)
					callback.run(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** Colours an entry's view with its colour and a text colour readable on it. */
	View Paint(int position, View v) {
		if (colors != null && v instanceof TextView) {
			int c = colors[position];
			v.setBackgroundColor(c);
			int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
			((TextView) v).setTextColor(lum > 128 ? Color.BLACK : Color.WHITE);
		}
		return v;
	}

	public int GetSel() {
		return getSelectedItemPosition();
	}

	public void SetSel(int i) {
		iSel = i;
		setSelection(i);
	}

	/** The text of the selected entry. */
	public String GetSelString() {
		Object o = getSelectedItem();
		return o == null ? null : o.toString();
	}

	public int GetSelColor() {
		return colors[GetSel()];
	}
}
