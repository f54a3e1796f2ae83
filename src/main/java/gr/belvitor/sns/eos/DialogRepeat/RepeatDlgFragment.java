/*
 * A dialog fragment that collects horizontal and vertical repeat counts and spacings and turns
 * them into a Runnable that repeats the current design. onCreateView hooks the hosting
 * CPanelDialog, inflates and places the layout, then InitControls wires the edits and buttons.
 * Every callback is bound by its method name as a string, so renaming any On* method silently
 * breaks its wiring. OnOk builds a Result only when there is something to repeat, and GetResult
 * hands it out. Result.run later locks input, calls CEOSDoc.RepeatDesign, checks the hoop position
 * and redraws.
 */
package gr.belvitor.sns.eos.DialogRepeat;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.AActivity;
import lib.common.ActionCallback;
import lib.common.CEdit;
import lib.common.IResultFragmentDlg;
import lib.common.button.CMenuButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class RepeatDlgFragment  extends Fragment implements IResultFragmentDlg {

	View self;
	/**
	 * Stays null after OnCancel, or when OnOk sees no count above 1, so GetResult then returns
	 * null.
	 */
	public Result result = null;
	/**
	 * Index 0 is the horizontal field and index 1 the vertical one, here and in distance.
	 */
	CEdit[] repeat   = new CEdit[2];
	CEdit[] distance = new CEdit[2];
	boolean bMetric;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The cast requires the container to be a CPanelDialog; any exception is only printed,
			// and the layout is still inflated below.
			CPanelDialog panel = (CPanelDialog)container;
			panel.SetOrient("Top");
			panel.Start();
			panel.SetCallbacks(
					new ActionCallback(this, "OnInitDialog"),
					new ActionCallback(this, "OnDestroyDialog")
						);
		}
		catch (Exception e) { e.printStackTrace(); }
		
		self = inflater.inflate(R.layout.dialog_repeat_design, container, false);
		// Measuring with zero (unspecified) specs gives the layout's natural width, which clamps X
		// below. For example, with a 1080 px screen, a 400 px dialog and the button at x=900, the
		// dialog is placed at 680.
		self.measure(0, 0);
		int dlgWidth = self.getMeasuredWidth();
		DisplayMetrics metrics = AGlobals.GetDisplayMetrcs();
		int pos[] = { 0, 0 }; 
		// place the dialog below the app bar, aligned with the duplicate button but kept on screen
		container.setTranslationY(getActivity().findViewById(R.id.AppBar).getBottom());
		getActivity().findViewById(R.id.duplicate).getLocationOnScreen(pos);
		container.setTranslationX(Math.min(pos[0], metrics.widthPixels-dlgWidth));
		InitControls();
        return self;
	}

	@Override
	public Runnable GetResult() { return result; }
	
	void InitControls() {

		String s;
		TextView caption = (TextView)self.findViewById(R.id.idCaption);
		s = AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_UTILITIES_REPEATDESIGN");
		if (s!=null) caption.setText(s);

		repeat[0] = (CEdit)self.findViewById(R.id.horizontalRepeatsEditText);
		repeat[1] = (CEdit)self.findViewById(R.id.verticalRepeatsEditText);
		repeat[0].setText("0");
		repeat[1].setText("0");
		// Each string must match a public method of this class exactly.
		repeat[0].SetCallback(this, "OnChangeRepeatX");
		repeat[1].SetCallback(this, "OnChangeRepeatY");

		distance[0] = (CEdit)self.findViewById(R.id.horizontalDistanceEditText);
		distance[1] = (CEdit)self.findViewById(R.id.verticalDistanceEditText);
		distance[0].setText("0");
		distance[1].setText("0");
		distance[0].SetCallback(this, "OnChangeDistanceX");
		distance[1].SetCallback(this, "OnChangeDistanceY");

	    // Editor actions such as the keyboard's done key go to the activity, which must therefore
	    // be an AActivity.
	    distance[0].setOnEditorActionListener((AActivity)getActivity());
	    distance[1].setOnEditorActionListener((AActivity)getActivity());
	    repeat[0].setOnEditorActionListener((AActivity)getActivity());
	    repeat[1].setOnEditorActionListener((AActivity)getActivity());

	    // The unit choice also sets the decimal places used by the distance spin buttons and the
	    // ×10 scaling in OnOk.
	    bMetric = (CEOSDoc.GetSystemMetrics()==CEOSDoc.SYSTEM_METRIC) ? true : false;
		if (bMetric) {
			TextView lbl = (TextView)self.findViewById(R.id.verticalRepeatsUnitsTextView);
			lbl.setText("mm");
			lbl = (TextView)self.findViewById(R.id.horizontalRepeatsUnitsTextView);
			lbl.setText("mm");
		} else {
			TextView lbl = (TextView)self.findViewById(R.id.verticalRepeatsUnitsTextView);
			lbl.setText("in");
			lbl = (TextView)self.findViewById(R.id.horizontalRepeatsUnitsTextView);
			lbl.setText("in");
		}

		CMenuButton btn;
		btn = (CMenuButton)self.findViewById(R.id.horizontalRepeatsMinusButton);
		btn.SetCallback(this, "OnSpinRepeatXMinus");
		btn = (CMenuButton)self.findViewById(R.id.horizontalRepeatsPlusButton);
		btn.SetCallback(this, "OnSpinRepeatXPlus");
		btn = (CMenuButton)self.findViewById(R.id.verticalRepeatsMinusButton);
		btn.SetCallback(this, "OnSpinRepeatYMinus");
		btn = (CMenuButton)self.findViewById(R.id.verticalRepeatsPlusButton);
		btn.SetCallback(this, "OnSpinRepeatYPlus");

		btn = (CMenuButton)self.findViewById(R.id.horizontalDistanceMinusButton);
		btn.SetCallback(this, "OnSpinDistanceXMinus");
		btn = (CMenuButton)self.findViewById(R.id.horizontalDistancePlusButton);
		btn.SetCallback(this, "OnSpinDistanceXPlus");
		btn = (CMenuButton)self.findViewById(R.id.verticalDistanceMinusButton);
		btn.SetCallback(this, "OnSpinDistanceYMinus");
		btn = (CMenuButton)self.findViewById(R.id.verticalDistancePlusButton);
		btn.SetCallback(this, "OnSpinDistanceYPlus");
	
		btn = (CMenuButton)self.findViewById(R.id.resize_cancel);
		btn.SetCallback(this, "OnCancel");
		btn = (CMenuButton)self.findViewById(R.id.resize_ok);
		btn.SetCallback(this, "OnOk");
	}

	public void OnInitDialog() {
	}

	public void OnDestroyDialog() {
		((ViewActivity)getActivity()).CloseDialog();
	}

	public void OnChangeDistanceX() {
	}
	
	public void OnChangeDistanceY() {
	}

	public void OnChangeRepeatX() {
		// A negative typed count is reset to 0; positive values are left as typed.
		int v = Integer.valueOf(repeat[0].getText().toString().trim());
		if (v<0) repeat[0].setText("0");
	}
	
	public void OnChangeRepeatY() {
		int v = Integer.valueOf(repeat[1].getText().toString().trim());
		if (v<0) repeat[1].setText("0");
	}

	public void OnSpinRepeatXMinus() {
		int v = Integer.valueOf(repeat[0].getText().toString().trim());
		// Decrementing from 0 returns early, so the field never shows a negative count.
		v--; if (v<0) return;
		String s = String.format("%d", v);
		repeat[0].setText(s);
	}

	public void OnSpinRepeatXPlus() {
		int v = Integer.valueOf(repeat[0].getText().toString().trim());
		v++;
		String s = String.format("%d", v);
		repeat[0].setText(s);
	}

	public void OnSpinRepeatYMinus() {
		int v = Integer.valueOf(repeat[1].getText().toString().trim());
		v--; if (v<0) return;
		String s = String.format("%d", v);
		repeat[1].setText(s);
	}

	public void OnSpinRepeatYPlus() {
		int v = Integer.valueOf(repeat[1].getText().toString().trim());
		v++;
		String s = String.format("%d", v);
		repeat[1].setText(s);
	}

	public void OnSpinDistanceXMinus() {
		float v = AGlobals.StringToFloat(distance[0].getText().toString());
		// Steps by 0.1 in either unit system, and unlike the repeat counts no floor is applied
		// here.
		v -= 0.1f;
		String s;
		// Metric shows one decimal, inches two; for example, metric 1.0 minus 0.1 shows "0.9".
		if (bMetric) s = String.format("%.1f", v);
		else         s = String.format("%.2f", v);
		// The default locale may format with a decimal comma; it is turned into a dot so the field
		// text stays in one form.
		if (s.lastIndexOf(",")!=-1) s = s.replace(',', '.');
		distance[0].setText(s);
	}

	public void OnSpinDistanceXPlus() {
		float v = AGlobals.StringToFloat(distance[0].getText().toString());
		v += 0.1f;
		String s;
		if (bMetric) s = String.format("%.1f", v);
		else         s = String.format("%.2f", v);
		if (s.lastIndexOf(",")!=-1) s = s.replace(',', '.');
		distance[0].setText(s);
	}

	public void OnSpinDistanceYMinus() {
		float v = AGlobals.StringToFloat(distance[1].getText().toString());
		v -= 0.1f;
		String s;
		if (bMetric) s = String.format("%.1f", v);
		else         s = String.format("%.2f", v);
		if (s.lastIndexOf(",")!=-1) s = s.replace(',', '.');
		distance[1].setText(s);
	}

	public void OnSpinDistanceYPlus() {
		float v = AGlobals.StringToFloat(distance[1].getText().toString());
		v += 0.1f;
		String s;
		if (bMetric) s = String.format("%.1f", v);
		else         s = String.format("%.2f", v);
		if (s.lastIndexOf(",")!=-1) s = s.replace(',', '.');
		distance[1].setText(s);
}

	public void OnOk() {
		int x = 0;
		int y = 0;
		float vx = 0.0f;
		float vy = 0.0f;
		x = Integer.valueOf(repeat [0].getText().toString().trim());
		y = Integer.valueOf(repeat [1].getText().toString().trim());
		// When both counts are 0 or 1 there is nothing to repeat and no Result is made. Otherwise
		// a 0 count becomes 1, so x=3, y=0 gives a 3×1 grid.
		if (x>1 || y>1) {
			x = (x==0) ? 1 : x;
			y = (y==0) ? 1 : y;
			vx = AGlobals.StringToFloat(distance[0].getText().toString());
			vy = AGlobals.StringToFloat(distance[1].getText().toString());
			// Metric distances are multiplied by 10 before use, so 2.5 becomes 25; inch values
			// pass unchanged.
			if (bMetric) { vx *= 10.0f; vy *= 10.0f; }
			result = new Result(x, vx, y, vy);
		}
		((ViewActivity)getActivity()).DialogHide();
	}
	
	public void OnCancel() {
		((ViewActivity)getActivity()).DialogHide();
	}
	
    /**
     * Carries the grid sizes and spacings out of the dialog so the work can run after the dialog
     * is hidden.
     */
    public class Result implements Runnable {
    	int x, y;
    	float val_x, val_y;
    	
    	Result(int x, float val_x, int y, float val_y) {
    		this.x = x; this.val_x = val_x; this.y = y; this.val_y = val_y;
    	}

		@Override
		public void run() {
			// Uses whichever activity is current when run, not this fragment's, and does nothing
			// unless it is a ViewActivity.
			Activity activity = AGlobals.currentActivity;
			if (activity instanceof ViewActivity) {
				// LockMouse(false) also runs in the catch, so a failed repeat does not leave input
				// locked.
				try {
					((ViewActivity)activity).LockMouse(true);
					CEOSDoc.RepeatDesign(x, val_x, y, val_y);
					((ViewActivity)activity).LockMouse(false);
					// Runs only after RepeatDesign succeeds; on an exception the hoop check and
					// redraw are skipped and the error is logged.
					CEOSDoc.CheckDesignPositionAgainstHoop();
					CEOSDoc.cuurentView.Invalidate();
				}
				catch (Exception e) {
					FileUtils.AddToLog(e);
					((ViewActivity)activity).LockMouse(false);
				}
			}
		}
	}

}
