package lib.common.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import lib.common.ActionCallback;

/**
 * Text button whose background is always a plain colour (a ColorDrawable), so that
 * AGlobals.SetTextColor can paint it and callers can read the colour back from getBackground().
 * Init sets what a click runs.
 */
public class CTextButton extends TextView {

	public CTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!(getBackground() instanceof ColorDrawable))
			setBackground(new ColorDrawable(Color.LTGRAY));
		setClickable(true);
	}

	public void Init(final ActionCallback onClick) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick.run();
			}
		});
	}
}
