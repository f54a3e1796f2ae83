package lib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider (a SeekBar) over a value range. SetRange gives the values at the left and right ends
 * (the left may be the larger one, e.g. 500 to 3 for a delay that shortens to the right); SetPos
 * and GetPos work in those values. SetCallback names a method called as (int progress, boolean
 * fromUser) on every move; moves made by SetPos report fromUser false.
 */
public class CSlider extends SeekBar {
	/** Steps of a float range. */
	static final int STEPS = 1000;
	float fLeft = 0, fRight = 100;
	ActionCallback callback = null;

	public CSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (callback != null)
					callback.run(progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Float range from left to right in STEPS steps. The third argument is taken as the callers
	 * pass it; the scale is linear either way.
	 */
	public void SetRange(float left, float right, boolean flag) {
		fLeft = left;
		fRight = right;
		setMax(STEPS);
	}

	/** Integer range, one step per value. */
	public void SetRange(int min, int max) {
		fLeft = min;
		fRight = max;
		setMax(Math.max(max - min, 1));
	}

	public void SetPos(float value) {
		setProgress(Math.round((value - fLeft) / (fRight - fLeft) * getMax()));
	}

	public void SetPos(int value) {
		SetPos((float) value);
	}

	public float GetPos() {
		return fLeft + (fRight - fLeft) * getProgress() / getMax();
	}

	/** (null, null) removes the callback. */
	public void SetCallback(Object target, String method) {
		callback = (target == null || method == null) ? null
				: new ActionCallback(target, method, int.class, boolean.class);
	}
}
