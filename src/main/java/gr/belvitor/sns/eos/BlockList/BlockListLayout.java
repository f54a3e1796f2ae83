/*
 * A hand layout for the block list panel: it wires the reorder-by-color menu button to
 * On_ReorderColor and refreshes the activity's block list when a touch ends. The reorder runs with
 * mouse input locked, then rechecks the design against the hoop, refreshes the list and repaints.
 */
package gr.belvitor.sns.eos.BlockList;

import android.content.Context;
import android.util.AttributeSet;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.button.CMenuButton;
import lib.common.layout.HandLayout;
import lib.utils.AGlobals;

public class BlockListLayout extends HandLayout {
	public BlockListLayout(Context context) {
		super(context);
	}
	public BlockListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BlockListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public BlockListLayout(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}
	@Override
	public      void  Init()   {
      CMenuButton Btn = (CMenuButton)AGlobals.currentActivity.findViewById(R.id.reorderbycolor);
      Btn.SetCallback(this, "On_ReorderColor");
	}
	public void On_ReorderColor(){
        // Runs only when the activity has an active action tool; on an exception the mouse lock is
        // released and nothing more is done.
        if (((ViewActivity)AGlobals.currentActivity).GetActionTool()!=null && AGlobals.currentActivity instanceof ViewActivity){
			ViewActivity activity = (ViewActivity)AGlobals.currentActivity;
            try {
                activity.LockMouse(true);
                CEOSDoc.ReoorderByColor();
                activity.LockMouse(false);
        	    // Once reordered, the position check, list refresh and repaint follow in that
        	    // order.
        	    CEOSDoc.CheckDesignPositionAgainstHoop();
      	        ((ViewActivity)AGlobals.currentActivity).RefreshBlockList();
        	    CEOSDoc.cuurentView.Invalidate();
            }catch(Exception e) {
            	activity.LockMouse(false);
            }
		}
	}
	@Override
	protected void OnTouchUp(){
      ((ViewActivity)AGlobals.currentActivity).RefreshBlockList();
	}
}
