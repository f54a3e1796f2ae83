/*
 * A toggle button that shows the document's edit mode.
 */
package gr.belvitor.sns.eos;

import android.content.Context;
import android.util.AttributeSet;

import lib.common.button.CMenuTogleButton;

public class CMenuButtonEditMode extends CMenuTogleButton {

	public CMenuButtonEditMode(Context context) {
		super(context);
	}

	public CMenuButtonEditMode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CMenuButtonEditMode(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	protected void SetState()
	{
		// The button is down in every document mode except TRANSFORM.
		isDown = CEOSDoc.DocumentMode.TRANSFORM != CEOSDoc.documentMode;		
	}
}
