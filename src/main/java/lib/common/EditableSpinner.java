package lib.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import gr.belvitor.sns.R;

/**
 * Value chooser of the lettering bar: a Spinner showing the chosen value with its unit. A tap
 * opens a list of the preset values plus an entry for typing any other value. A choice calls the
 * callback as (Integer viewId, String value). setSelection and SetText change what is shown
 * without calling it; SetText shows a value that is not among the presets.
 */
public class EditableSpinner extends Spinner {
	/** Background colour of the shown value; 0 leaves the default. */
	public int color = 0;
	String[] items = null;
	String unit = null;
	/** Shown instead of the selected preset while not null. */
	String custom = null;
	ActionCallback callback = null;

	public EditableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts with no custom value shown. */
	public void Init() {
		custom = null;
	}

	/** Preset values and the unit shown after them; (null, null) empties the spinner. */
	public void InitData(String[] items, String unitLabel) {
		this.items = items;
		unit = unitLabel;
		custom = null;
		if (items == null) {
			setAdapter(null);
			return;
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(Label(custom != null ? custom : getItem(position)));
				if (color != 0)
					v.setBackgroundColor(color);
				return v;
			}
		});
	}

	String Label(String value) {
		return unit == null ? value : value + " " + unit;
	}

	@Override
	public void setSelection(int position) {
		custom = null;
		super.setSelection(position);
		Refresh();
	}

	/** Shows a value that is not in the list. */
	public void SetText(String value) {
		custom = value;
		Refresh();
	}

	void Refresh() {
		if (getAdapter() != null)
			((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
	}

	public void SetCallback(Object target, String method) {
		callback = (target == null || method == null) ? null
				: new ActionCallback(target, method, Integer.class, String.class);
	}

	void Fire(String value) {
		if (callback != null)
			callback.run(Integer.valueOf(getId()), value);
	}

	@Override
	public boolean performClick() {
		if (items == null)
			return false;
		String[] labels = new String[items.length + 1];
		for (int i = 0; i < items.length; i++)
			labels[i] = Label(items[i]);
		labels[items.length] = getContext().getString(R.string.lib_custom_value);
		new AlertDialog.Builder(getContext()).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which < items.length) {
					setSelection(which);
					Fire(items[which]);
				} else
					AskValue();
			}
		}).show();
		return true;
	}

	/** Asks for a value of the user's own. */
	void AskValue() {
		final EditText edit = new EditText(getContext());
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setText(custom != null ? custom : (String) getSelectedItem());
		new AlertDialog.Builder(getContext()).setView(edit)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = edit.getText().toString().trim();
						if (value.isEmpty())
							return;
						SetText(value);
						Fire(value);
					}
				}).show();
	}
}
