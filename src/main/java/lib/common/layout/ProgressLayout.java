/*
 * Init adds the bar only once, centred, and leaves it INVISIBLE, so calling Init again just hides
 * the wheel; Play calls Init first when needed, then makes both the layout and the wheel visible.
 */
package lib.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A "please wait" area: Init() puts a spinning wheel in its centre (hidden), Play() shows and
 * runs it.
 */
public class ProgressLayout extends FrameLayout {

	ProgressBar bar = null;

	public ProgressLayout(Context context) {
		super(context);
	}

	public ProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void Init() {
		if (bar == null) {
			bar = new ProgressBar(getContext());
			bar.setIndeterminate(true);
			addView(bar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		// This runs on every call, not only the first, so Init also hides a wheel that is playing.
		bar.setVisibility(INVISIBLE);
	}

	public void Play() {
		if (bar == null)
			Init();
		setVisibility(VISIBLE);
		bar.setVisibility(VISIBLE);
	}
}
