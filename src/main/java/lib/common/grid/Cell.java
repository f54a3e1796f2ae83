package lib.common.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import lib.common.ActionCallback;
import lib.common.CEdit;

/**
 * One cell of a Grid: its data (prop, type, text[], bitmaps[], value) and the control `ctrl`
 * that Create makes for it. Cell types: 0 empty space (`value` px high when set), 1 text edit
 * (CEdit), 2 label (TextView), 3 button (OnClick), 4 combo of text[] (OnSelect(index)),
 * 5 check box (OnSelect(0/1)), 8 and 9 number edit (CEdit), 10 image of bitmaps[0].
 * Edits keep text[0], combos and check boxes keep value. SetDelegate binds a cell to an engine
 * object (c_object, id): buttons then call OnClick(), choices OnSelect(int), which subclasses
 * override.
 */
public class Cell {

	public long				c_object = 0;
	public int				id = 0;
	public int				type = 0;
	public int				prop = 0;
	public String[]			text = null;
	public Bitmap[]			bitmaps = null;
	public String[]			values = null;
	public int				value = 0;
	public ActionCallback	callback = null;
	public View				ctrl = null;

	public Cell() {
	}

	/** A cell made by the engine, bound to c_object/id; nButton is its value. */
	public Cell(int param, int nID, String[] items, Bitmap[] images, String[] values, int type, long c_object, int nButton) {
		this.prop = param;
		this.text = items;
		this.bitmaps = images;
		this.values = values;
		this.type = type;
		this.value = nButton;
		SetDelegate(c_object, nID);
	}

	public Cell(int prop, int type, String[] text, int defButton) {
		this(prop, type, text, null, defButton);
	}

	public Cell(int prop, int type, String[] text, Bitmap[] image, int defButton) {
		this.prop = prop;
		this.type = type;
		this.text = text;
		this.bitmaps = image;
		this.value = defButton;
	}

	public Cell(int prop, int type, String text, int defButton) {
		this(prop, type, new String[]{text}, null, defButton);
	}

	public Cell(int prop, int type, String text) {
		this(prop, type, text, 0);
	}

	/** An image cell. */
	public Cell(int type, Bitmap bmp) {
		this(0, type, null, new Bitmap[]{bmp}, 0);
	}

	public void SetDelegate(long cObject, int id) {
		this.c_object = cObject;
		this.id = id;
		if (type == 4 || type == 5)
			callback = new ActionCallback(this, "OnSelect", int.class);
		else
			callback = new ActionCallback(this, "OnClick");
	}

	/** Makes the control for this cell's type; the Grid adds it to the row `root`. */
	public View Create(Context context, ViewGroup root) {
		switch (type) {
		case 1:
		case 8:
		case 9: {
			CEdit e = new CEdit(context);
			e.setSingleLine(true);
			if (type != 1) {
				e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				e.setPadding(0, 0, 0, 0); // a number fits a small square cell
			}
			ctrl = e;
			break;
		}
		case 2: {
			TextView t = new TextView(context);
			t.setTextColor(Color.BLACK);
			ctrl = t;
			break;
		}
		case 3: {
			Button b = new Button(context);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null)
						callback.run();
				}
			});
			ctrl = b;
			break;
		}
		case 4: {
			Spinner s = new Spinner(context);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
					text != null ? text : new String[0]);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(adapter);
			ctrl = s;
			break;
		}
		case 5:
			ctrl = new CheckBox(context);
			break;
		case 10:
			ctrl = new ImageView(context);
			break;
		default:
			ctrl = new View(context);
			break;
		}
		UpdateView();
		if (type == 4)
			((Spinner) ctrl).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
					// The spinner reports its first selection too; only a change is passed on.
					if (position != value) {
						value = position;
						if (callback != null)
							callback.run(Integer.valueOf(position));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		else if (type == 5)
			((CheckBox) ctrl).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean checked) {
					value = checked ? 1 : 0;
					if (callback != null)
						callback.run(Integer.valueOf(value));
				}
			});
		return ctrl;
	}

	/** Sets the control's layout in its row: shared width in a row of several cells, else full. */
	public void SetLayout(boolean expand) {
		if (ctrl == null)
			return;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(expand ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, expand ? 1 : 0);
		if (type == 0 && value > 0)
			lp.height = value;
		lp.gravity = Gravity.CENTER_VERTICAL;
		ctrl.setLayoutParams(lp);
	}

	/** Copies the value shown by the control into text[0] (edits) or value (choices). */
	public void UpdateData() {
		if (ctrl == null)
			return;
		if (type == 1 || type == 8 || type == 9) {
			if (text == null || text.length == 0)
				text = new String[1];
			text[0] = ((TextView) ctrl).getText().toString();
		} else if (type == 4)
			value = ((Spinner) ctrl).getSelectedItemPosition();
		else if (type == 5)
			value = ((CheckBox) ctrl).isChecked() ? 1 : 0;
	}

	/** Shows the cell's data in its control. */
	public void UpdateView() {
		if (ctrl == null)
			return;
		String t = (text != null && text.length > 0 && text[0] != null) ? text[0] : "";
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 8:
		case 9:
			((TextView) ctrl).setText(t);
			break;
		case 4:
			if (value >= 0 && value < ((Spinner) ctrl).getCount())
				((Spinner) ctrl).setSelection(value);
			break;
		case 5:
			((CheckBox) ctrl).setText(t);
			((CheckBox) ctrl).setChecked(value != 0);
			break;
		case 10:
			((ImageView) ctrl).setImageBitmap(bitmaps != null && bitmaps.length > 0 ? bitmaps[0] : null);
			break;
		}
	}

	/** Called before the grid drops the cell: the control stops calling back. */
	public void Reset() {
		callback = null;
	}

	/**
	 * Takes the data of `cell` (same type) and shows it; false when the types differ, because
	 * the control would have to be made again.
	 */
	public boolean Replace(Context context, Cell cell) {
		if (cell.type != type)
			return false;
		prop = cell.prop;
		text = cell.text != null ? cell.text.clone() : null;
		bitmaps = cell.bitmaps;
		values = cell.values;
		value = cell.value;
		if (cell.id > 0 && cell.c_object != 0)
			SetDelegate(cell.c_object, cell.id);
		UpdateView();
		return true;
	}

	public void OnClick() {
	}

	public void OnSelect(int index) {
	}
}
