package lib.common.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Image button that, in spin mode (the default), fires its callback when pressed and then again
 * every SetSpeed milliseconds while it is held. Out of spin mode it is a plain click button.
 */
public class CSpinButton extends CMenuButton {
	/** Hold time before the repeats start, in ms. */
	static final int DELAY = 400;
	boolean fSpin = true;
	int speed = 100;

	final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			if (!isEnabled() || !isPressed())
				return;
			OnClick();
			postDelayed(this, speed);
		}
	};

	public CSpinButton(Context context) {
		super(context);
	}

	public CSpinButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CSpinButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void SetSpinMode(boolean f) {
		fSpin = f;
		removeCallbacks(repeat);
	}

	/** Repeat period in ms. */
	public void SetSpeed(int ms) {
		speed = ms;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!fSpin || !isEnabled())
			return super.onTouchEvent(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			OnClick();
			postDelayed(repeat, DELAY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			removeCallbacks(repeat);
			break;
		}
		return true;
	}
}
