package lib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Single-choice list of strings (a ListView). A tap selects the row and calls the callback with
 * its index (int); SetSel selects from the code without calling it.
 */
public class CListBox extends ListView {
	ActionCallback callback = null;

	public CListBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callback != null)
					callback.run(position);
			}
		});
	}

	public void Init(String[] items, int selected) {
		Init(new ArrayList<String>(Arrays.asList(items)), selected, callback);
	}

	public void Init(ArrayList<String> items, int selected, ActionCallback onSelChange) {
		callback = onSelChange;
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
		SetSel(selected);
	}

	/** The callback for a change of selection, called with the new index. */
	public void Init(ActionCallback onSelChange) {
		callback = onSelChange;
	}

	public int GetSel() {
		return getCheckedItemPosition();
	}

	public void SetSel(int i) {
		if (i < 0)
			return;
		setItemChecked(i, true);
		setSelection(i);
	}
}
