package lib.common.button;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Toggle image button. A click flips the check first and then calls the callback, so the handler
 * reads the new state with GetCheck. SetCheck changes the state without calling it.
 */
public class CMenuTogleButton extends CMenuButton {
	boolean fCheck = false;

	public CMenuTogleButton(Context context) {
		super(context);
	}

	public CMenuTogleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CMenuTogleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void OnClick() {
		fCheck = !fCheck;
		UpdateState();
		super.OnClick();
	}

	public void SetCheck(boolean f) {
		fCheck = f;
		UpdateState();
	}

	public boolean GetCheck() {
		return fCheck;
	}

	/** Shown down while checked. */
	@Override
	protected void SetState() {
		isDown = fCheck;
	}
}
