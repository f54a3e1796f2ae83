package lib.common;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit field. SetCallback names a no-argument method that runs on every change of the text, also
 * when the code sets it with setText (callers guard their own writes). onChar receives the key
 * codes of an on-screen CKeyboardView (Integer; -5 is delete); onSize runs with (oldw, oldh, w, h)
 * when the field changes size.
 */
public class CEdit extends EditText {
	ActionCallback callback = null;
	public ActionCallback onChar = null;
	public ActionCallback onSize = null;

	public CEdit(Context context) {
		super(context);
		Init();
	}

	public CEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	void Init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (callback != null)
					callback.run();
			}
		});
	}

	public void SetCallback(Object target, String method) {
		callback = (target == null || method == null) ? null : new ActionCallback(target, method);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSize != null)
			onSize.run(oldw, oldh, w, h);
	}

	/** The field's rectangle in screen coordinates. */
	public Rect ScreenRect() {
		int[] xy = new int[2];
		getLocationOnScreen(xy);
		return new Rect(xy[0], xy[1], xy[0] + getWidth(), xy[1] + getHeight());
	}
}
