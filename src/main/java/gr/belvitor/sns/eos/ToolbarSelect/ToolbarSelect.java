/*
 * A LinearLayout that adds no behaviour of its own when built or inflated. Its Init method passes
 * control to the current activity's OnStartMenuView.
 */
package gr.belvitor.sns.eos.ToolbarSelect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import gr.belvitor.sns.eos.ViewActivity;

import lib.utils.AGlobals;

public class ToolbarSelect extends LinearLayout {

    /**
     * Constructor.
     */
    public ToolbarSelect(Context context) {
        super(context);
    }

    /**
     * Constructor
     */
    public ToolbarSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     */
    public ToolbarSelect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Casts AGlobals.currentActivity to ViewActivity. Calling this while any other activity is
     * current throws ClassCastException.
     */
    public void Init(){
        ((ViewActivity)AGlobals.currentActivity).OnStartMenuView();
    }
}
