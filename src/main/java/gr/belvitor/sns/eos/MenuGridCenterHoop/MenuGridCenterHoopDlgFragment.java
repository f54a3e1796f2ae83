/*
 * A popup panel anchored at the bottom offers three actions: toggle the grid, center the design,
 * or pick a hoop. onCreateView sets up the CPanelDialog container, inflates the layout and places
 * the panel at the right screen edge, just above the menu button. The container then calls
 * OnInitDialog, which wires the button handlers. Choosing hoop select stores a Result Runnable,
 * exposed through GetResult, that opens the hoops dialog.
 */
package gr.belvitor.sns.eos.MenuGridCenterHoop;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.IResultFragmentDlg;
import lib.common.layout.CPanelDialog;
import lib.common.layout.LayoutButton;
import lib.utils.AGlobals;

public class MenuGridCenterHoopDlgFragment extends Fragment implements IResultFragmentDlg {
	CPanelDialog container;
	View self;
	/**
	 * Index 0 is center design, 1 is grid toggle and 2 is hoop select; all are filled in
	 * onCreateView.
	 */
	LayoutButton[] button = new LayoutButton[3];
	/**
	 * While true, every button handler returns at once; it is set while the grid check is changed
	 * in code and stays set once hiding starts.
	 */
	boolean fLock = false;
	Result result = null;
	
	public MenuGridCenterHoopDlgFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container_rcv, Bundle savedInstanceState) {
		try {
			container = (CPanelDialog)container_rcv;
			container.SetOrient("Bottom");
			container.Start();
			container.SetCallbacks(
				new ActionCallback(this, "OnInitDialog"),
				new ActionCallback(this, "OnDestroyDialog"),
				new ActionCallback(this, "OnStartHide"));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		self = inflater.inflate(R.layout.menu_grid_center_hoop, container, false);
		
		button[2] = (LayoutButton)self.findViewById(R.id.hoopSelect);
		button[2].SetText(AGlobals.ReadMenuString("IDR_EOSTYPE", "Select Hoop"));
		
		button[1] = (LayoutButton)self.findViewById(R.id.gridView);
		button[1].SetText(AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_UTILITIES_GRID"));
		
		button[0] = (LayoutButton)self.findViewById(R.id.centerDesgn);
		button[0].SetText(AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_UTILITIES_CENTERDESIGN"));
		
		// Measuring with 0 specs (UNSPECIFIED) yields the wrap size, which W and H need for
		// placement.
		container.measure(0, 0);
		self.measure(0, 0);
		int W = self.getMeasuredWidth();
		int H = self.getMeasuredHeight();
		DisplayMetrics dm = AGlobals.GetDisplayMetrcs();
		
		int Wsc = dm.widthPixels;
		
		int[] lct = new int[2];
		Activity act = getActivity();
		
		View view = act.findViewById(R.id.viewMenuButton);
		view.getLocationOnScreen(lct);
		
		// Place the panel right-aligned to the screen, just above the menu button
		int tX = Wsc - W;
		// For example, a 1080-pixel screen, a 400x300 panel and a menu-button top at y=1700 give a
		// translation of (680, 1400).
		int tY = lct[1] - H;
		
		container.setTranslationY(tY);
		container.setTranslationX(tX);
		
		return self;
	}
	public void OnInitDialog() {
		InitControls();
	}
	public void OnStartHide() {
		fLock = true;
	}
	public void OnDestroyDialog() {
		((ViewActivity)getActivity()).CloseDialog();
	}
	public void On_gridView() {
		if(fLock)return;
		fLock = true;
		// Copies the toggled check state into the document, then redraws.
		CEOSDoc.SetGrid(button[1].GetCheck());
		CEOSDoc.cuurentView.Invalidate();
		fLock = false;
	}
	public void On_centerDesgn() {
		if(fLock)return;
		CEOSDoc.CenterDesign();
		CEOSDoc.cuurentView.Invalidate();		
	}
	public void On_hoopSelect() {
		if(fLock)return;
		// Remains null until this runs, so GetResult returns null otherwise.
		result = new Result(getActivity());
		container.SetOrient("Right");
		((ViewActivity)getActivity()).DialogHide();
	}
	@Override
	public Runnable GetResult() {
		return result;
	}
	
	void InitControls() {
		button[2].SetCallback(this, "On_hoopSelect");
		button[1].SetCallback(this, "On_gridView");
		button[0].SetCallback(this, "On_centerDesgn");
		
		// A callback fired during SetCheck returns early instead of writing the grid state back.
		fLock = true;
		button[1].SetCheck(CEOSDoc.IsGrid());
		fLock = false;
		
	}
	public class Result implements Runnable {
		Activity activity;
		public Result(Activity parent) {
			activity = parent;
		}
		public void run() {
			((ViewActivity)activity).OpenMenuHoopsDialog();
		}
	}	
}
