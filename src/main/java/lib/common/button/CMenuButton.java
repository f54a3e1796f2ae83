package lib.common.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import lib.common.ActionCallback;

/**
 * Image button of the menus and tool bars. A click calls the public no-argument method named in
 * SetCallback. Enable greys it out; isDown (set by SetState, shown through UpdateState) draws it
 * pressed, as the selected state. SetColorUp gives it a plain background colour, darker while
 * pressed or down.
 */
public class CMenuButton extends ImageView {
	ActionCallback callback = null;
	/** Drawn pressed while true; SetState decides it. */
	protected boolean isDown = false;

	public CMenuButton(Context context) {
		super(context);
		Init();
	}

	public CMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public CMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Init();
	}

	void Init() {
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClick();
			}
		});
	}

	/** Runs the callback; subclasses do their own step first. */
	protected void OnClick() {
		if (callback != null)
			callback.run();
	}

	/** (null, null) removes the callback. */
	public void SetCallback(Object target, String method) {
		callback = (target == null || method == null) ? null : new ActionCallback(target, method);
	}

	public void Enable(boolean f) {
		setEnabled(f);
		setImageAlpha(f ? 255 : 80);
	}

	public boolean IsEnable() {
		return isEnabled();
	}

	public void SetColorUp(int color) {
		int down = Color.argb(Color.alpha(color) == 0 ? 0x40 : Color.alpha(color),
				Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(down));
		bg.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(down));
		bg.addState(new int[0], new ColorDrawable(color));
		setBackground(bg);
	}

	/** Decides isDown; a plain button keeps it as it is. */
	protected void SetState() {
	}

	/** Re-reads the state (SetState) and shows it. */
	public void UpdateState() {
		SetState();
		setSelected(isDown);
	}
}
