package lib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * On-screen letter keyboard for the monogram boxes. Register binds a CEdit to it (the system
 * keyboard is then not shown for that field); a key press sends its character code (Integer) to
 * the onChar callback of the registered field that has the focus, the delete key sends -5.
 */
public class CKeyboardView extends LinearLayout {
	static final String[] ROWS = { "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM" };
	/** Code of the delete key. */
	static final int DELETE = -5;
	ArrayList<CEdit> edits = new ArrayList<>();

	public CKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int r = 0; r < ROWS.length; r++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			for (char c : ROWS[r].toCharArray())
				AddKey(row, String.valueOf(c), c);
			if (r == ROWS.length - 1)
				AddKey(row, "\u232B", DELETE);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	void AddKey(LinearLayout row, String label, final int code) {
		Button key = new Button(getContext());
		key.setText(label);
		key.setAllCaps(false);
		key.setPadding(0, 0, 0, 0);
		key.setMinWidth(0);
		key.setMinimumWidth(0);
		key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnKey(code);
			}
		});
		row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void Register(CEdit edit) {
		edit.setShowSoftInputOnFocus(false);
		edits.add(edit);
	}

	void OnKey(int code) {
		for (CEdit e : edits) {
			if (e.hasFocus()) {
				if (e.onChar != null)
					e.onChar.run(Integer.valueOf(code));
				return;
			}
		}
	}
}
