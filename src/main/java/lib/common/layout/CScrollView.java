package lib.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view used as the page of a property grid and around the lettering grid.
 */
public class CScrollView extends ScrollView {

	public CScrollView(Context context) {
		super(context);
	}

	public CScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
