package lib.common.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.common.ActionCallback;

/**
 * A checkable text button of the editor's menus. A click flips the check and then calls the
 * callback set with SetCallback; SetCheck only changes the state. A checked button is shown
 * with a highlighted background.
 */
public class LayoutButton extends LinearLayout implements View.OnClickListener {

	static final int COLOR_CHECKED = 0xFFB3D9F2;

	TextView textView;
	boolean fCheck = false;
	ActionCallback callback = new ActionCallback();

	public LayoutButton(Context context) {
		super(context);
		Init();
	}

	public LayoutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public LayoutButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Init();
	}

	void Init() {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		textView = new TextView(getContext());
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(pad, pad, pad, pad);
		addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		setOnClickListener(this);
		UpdateState();
	}

	/** A null text shows an empty button. */
	public void SetText(String text) {
		textView.setText(text == null ? "" : text);
	}

	public void SetCallback(Object target, String method) {
		callback.SetCallback(target, method);
	}

	public void SetCheck(boolean check) {
		fCheck = check;
		UpdateState();
	}

	public boolean GetCheck() {
		return fCheck;
	}

	void UpdateState() {
		setSelected(fCheck);
		setBackgroundColor(fCheck ? COLOR_CHECKED : Color.TRANSPARENT);
	}

	@Override
	public void onClick(View v) {
		SetCheck(!fCheck);
		callback.run();
	}
}
