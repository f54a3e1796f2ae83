/*
 * A dialog fragment that shows four editable fields (first name, last name, e-mail, country),
 * prefilled from the IDENT section of info.ini, and writes the trimmed values back there on OK.
 * onCreateView builds label/value cell pairs, adds them to a grid, sizes the view and centres its
 * CPanelDialog container on screen. OK and Cancel each choose which callback GetResult hands back,
 * then ask the current activity to hide the dialog. Keyboard callbacks shift or restore the
 * container's vertical offset.
 */
package gr.belvitor.sns;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import lib.OrientActivity;
import lib.common.ActionCallback;
import lib.common.CEdit;
import lib.common.IResultFragmentDlg;
import lib.common.button.CMenuButton;
import lib.common.grid.Cell;
import lib.common.grid.Grid;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class FragmentCard extends Fragment implements IResultFragmentDlg {

	/**
	 * These keys are used both to read and to save info.ini. Their order must match the order OnOk
	 * reads rows back: info rows, then contact, then address.
	 */
	public static String[] result_name = {"FIRST_NAME","LAST_NAME","E_MAIL","COUNTRY"};
	public String[] result_info;
	View self;
	CPanelDialog container;
	ActionCallback	onok;
	ActionCallback	oncancel;
	Grid grid;
	Cell[][] info = null;
	Cell[][] contact = null;
	Cell[][] address = null;
	Cell[][] header = null;
	/**
	 * This is the callback GetResult returns. It starts as oncancel, so closing without a
	 * completed OK reports cancellation.
	 */
	Runnable	runnable = null;
	String path = null;
	public FragmentCard(ActionCallback	onok, ActionCallback	oncancel) {
		this.onok = onok;
		this.oncancel = oncancel;
		runnable = oncancel;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			this.container = (CPanelDialog) container;
			this.container.SetOrient("Top");
			this.container.Start();
			// OnInitDialog and OnDestroyDialog are invoked by name through ActionCallback, so
			// renaming either method breaks these hooks.
			this.container.SetCallbacks(new ActionCallback(this,"OnInitDialog"),new ActionCallback(this,"OnDestroyDialog"));
			this.container.fAutoClosed = false;
			self = inflater.inflate(R.layout.card_fragment, this.container, false);
			String defaultPath = App.defaultPath;
			String labelIds[] = new String[]{"IDC_FIRST_NAME","IDC_LAST_NAME","IDC_E_MAIL",
			"IDS_COUNTRY","IDD_REGDLG"};
			// Indexes 0-3 label the four fields in result_name order; index 4 is the caption.
			String [] CardNames =  AGlobals.ReadDialogStrings("IDD_REGDLG",labelIds);
			result_info = new String[4];
			for (String n: result_info)
				n = null;

			// Column 0 holds the label cell and column 1 the editable cell; later code casts their
			// controls to TextView and CEdit accordingly.
			info = new Cell[2][2];
			info[0][0] = new Cell(1,2,CardNames[0]);
			info[1][0] = new Cell(1,2,CardNames[1]);
			info[0][1] = new Cell(1,1,AGlobals.ReadIni("IDENT",result_name[0],"info.ini"));
			info[1][1] = new Cell(1,1,AGlobals.ReadIni("IDENT",result_name[1],"info.ini"));

			contact = new Cell[1][2];
			contact[0][0] = new Cell(1,2,CardNames[2]);
			contact[0][1] = new Cell(1,1,AGlobals.ReadIni("IDENT",result_name[2],"info.ini"));
			address = new Cell[1][2];
			address[0][0] = new Cell(1,2,CardNames[3]);
			address[0][1] = new Cell(1,1,AGlobals.ReadIni("IDENT",result_name[3],"info.ini"));
			TextView cap = self.findViewById(R.id.idCaption);
			cap.setText(CardNames[4]);

			int top = self.getMeasuredHeight();
			DisplayMetrics dm = AGlobals.GetDisplayMetrcs();
			// The view is first laid out at half the screen width so the grid can be built. It is
			// then switched to wrap_content and re-measured to get its natural size for centring.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels/2,ViewGroup.LayoutParams.MATCH_PARENT);
			self.setLayoutParams(params);
			self.measure(0,0);

			InitTextGrid();
			int wg = grid.getMeasuredWidth();
			int h = self.getMeasuredHeight();
			grid.measure(0,0);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			self.setLayoutParams(params2);
			self.measure(0,0);
			int w = self.getMeasuredWidth();
			h = self.getMeasuredHeight();
			// For a centre offset, a 1080-pixel-high screen and a 400-pixel view give Y =
			// (1080-400)/2 = 340. Y is kept so OnKeyboardHidden can restore it.
			Y = (dm.heightPixels - h)/2f;

			this.container.setTranslationY(Y);
			this.container.setTranslationX((dm.widthPixels-w)/2f);
			CMenuButton but = self.findViewById(R.id.idCardCancel);
			// The buttons call OnCancel and OnOk by name.
			but.SetCallback(this,"OnCancel");
			but = self.findViewById(R.id.idCardOk);
			but.SetCallback(this,"OnOk");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return self;
	}
	/**
	 * Blank or missing text is stored as an empty string, otherwise the trimmed text, so "  Ann "
	 * becomes "Ann". nIdx runs 0-1 over info, 2 over contact and 3 over address, giving a count of
	 * 4 saves.
	 */
	public void OnOk() {
		try {
			grid.UpdateData();
			int nIdx = 0;
			for (int i = 0; i < info.length; i++,nIdx++)
				if ( (info[i][1].text == null) || (info[i][1].text[0] == null) ||
				(info[i][1].text[0].trim().length() == 0) )
				result_info[nIdx] = "";
				else
					result_info[nIdx] = info[i][1].text[0].trim();

			for (int i = 0; i < contact.length; i++,nIdx++)
				if ( (contact[i][1].text == null) || (contact[i][1].text[0] == null) ||
				(contact[i][1].text[0].trim().length() == 0) )
				result_info[nIdx] = "";
				else
					result_info[nIdx] = contact[i][1].text[0].trim();

			for (int i = 0; i < address.length; i++,nIdx++)
				if ( (address[i][1].text == null) || (address[i][1].text[0] == null) ||
				(address[i][1].text[0].trim().length() == 0) )
				result_info[nIdx] = "";
				else
					result_info[nIdx] = address[i][1].text[0].trim();

			int count = nIdx;
			for (nIdx = 0; nIdx < count; nIdx++)
				AGlobals.SaveIni("IDENT",result_name[nIdx],result_info[nIdx],"info.ini");

    		// This line is reached only when reading and saving succeed. An exception leaves
    		// runnable unchanged, but the dialog is still hidden below.
    		this.runnable = onok;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((OrientActivity)AGlobals.currentActivity).DialogHide();
	}
	public void OnCancel() {
		this.runnable = oncancel;
		((OrientActivity)AGlobals.currentActivity).DialogHide();
	}
	void InitTextGrid() {
		grid = self.findViewById(R.id.idGridCard);
		DisplayMetrics dm = AGlobals.GetDisplayMetrcs();
		grid.iLayoutParamsWidth = dm.widthPixels/2;
		grid.AddRow(info[0]);
		grid.AddRow(info[1]);
		SetNext(info,2);

		grid.AddRow(contact[0]);
		SetNext(contact,1);
		grid.AddRow(address[0]);
		SetNext(address,1);
		// This is set after SetNext(address,1), so the final field shows Done instead of Next.
		CEdit ce = (CEdit)address[0][1].ctrl;
		ce.setImeOptions(EditorInfo.IME_ACTION_DONE);
		CEdit tv = (CEdit) contact[0][1].ctrl;
		tv.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		grid.measure(0,0);
	}
	/**
	 * Gives the first count rows a Next action and copies each label's text into its editor as a
	 * hint.
	 */
	void SetNext(Cell[][] info,int count) {
		for (int i = 0; i < count;i++) {
			CEdit cur = (CEdit) info[i][1].ctrl;
			cur.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			cur.setHint(((TextView)info[i][0].ctrl).getText());
		}
	}
	/**
	 * Returning false leaves the editor's own Next handling in place. The delayed call re-runs
	 * OnKeyboardShow with the last recorded keyboard height after focus has moved.
	 */
	class NextEdit implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView cur, int action, KeyEvent event) {
			if (action == EditorInfo.IME_ACTION_NEXT) {
				AGlobals.rootHandler.Send(new Runnable() {
							@Override
							public void run() {
								OnKeyboardShow(heightKeyboard);
							}
						}
				,100);
			}
			return false;
		}
	}
	 float Y;
	public void OnInitDialog() {
		grid.UpdateView();
		InitStandartKeyboardInput();
	}
    public void OnDestroyDialog() {
    	((OrientActivity)AGlobals.currentActivity).CloseDialog();
	}
	int heightKeyboard = 0;
	/**
	 * Records the keyboard height; without a current activity it asks for the keyboard to be
	 * hidden and returns.
	 */
	public void OnKeyboardShow(int h) {

		if (AGlobals.currentActivity == null) {
			AGlobals.ShowKeyboard(false);
			return;
		}
		View focused = ((AppCompatActivity)AGlobals.currentActivity).getCurrentFocus();
		heightKeyboard = h;
		if (focused instanceof CEdit) {
			CEdit cur = (CEdit) focused;
			Rect rcCell =cur.ScreenRect();

			Rect rcFrame = new Rect();
			DisplayMetrics dm = AGlobals.GetDisplayMetrcs();
			rcFrame.set(0,0,dm.widthPixels,dm.heightPixels - h);
			h = rcFrame.bottom;
			int shift = rcCell.bottom;
			rcCell.height();
		}
	}
	/**
	 * Detects the soft keyboard by watching the visible window frame: a shrink means the keyboard
	 * was shown, a growth means it was hidden. No comparison is made while lastDecorHeight is 0.
	 */
	class CheckVisibility implements ViewTreeObserver.OnGlobalLayoutListener {
		int lastDecorHeight = 0;
		Rect rcFrame = new Rect();
		public CheckVisibility() {
			container.getRootView().getWindowVisibleDisplayFrame(rcFrame);
			lastDecorHeight = rcFrame.height();
		}
		@Override
		public void onGlobalLayout() {

			container.getRootView().getWindowVisibleDisplayFrame(rcFrame);

			int curDecorHeight = rcFrame.height();
			if (lastDecorHeight != 0) {
				if (lastDecorHeight > curDecorHeight) {

					// For example, a screen height of 2000 with a frame top of 50 and a frame
					// height of 1200 gives 2000 - 1150 = 850.
					int h = AGlobals.GetDisplayMetrcs().heightPixels - (rcFrame.height() - rcFrame.top);
					OnKeyboardShow(h);
				} else if (lastDecorHeight < curDecorHeight) {
					OnKeyboardHidden();
				}
			}
			lastDecorHeight = curDecorHeight;
		}
	}

	void InitStandartKeyboardInput() {
	}
	CheckVisibility checkVisibility;

	/**
	 * Puts the container back at the centred offset computed in onCreateView.
	 */
	public void OnKeyboardHidden() {
		heightKeyboard = 0;
		grid.SetVisible(0,0);
		container.setTranslationY(Y);
	}
	/**
	 * Returns onok after a completed OK and oncancel otherwise.
	 */
	@Override
	public Runnable GetResult() {
		return runnable;
	}
}
