/*
 * A top-anchored panel dialog that lets the user edit the letter spacing and line spacing of the
 * selected text in a grid of editable cells. onCreateView asks the text tool for the text and
 * fills spaces, with per-letter gaps in spaces[0] and per-line gaps in spaces[1]. InitTextGrid or
 * InitMonogramGrid lays these out as rows of character cells alternating with spacing cells, each
 * value shown divided by 10. OnOk walks the same row layout, multiplies the edited values back by
 * 10, hands both arrays to the tool and hides the dialog. The panel calls OnInitDialog and
 * OnDestroyDialog by name through ActionCallback.
 */
package gr.belvitor.sns.eos.ToolbarLettering;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.CEOSTextAction;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.IResultFragmentDlg;
import lib.common.button.CMenuButton;
import lib.common.button.CTextButton;
import lib.common.grid.Cell;
import lib.common.grid.Grid;
import lib.common.layout.CPanelDialog;
import lib.common.layout.CScrollView;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class FragmentAdvancedEdit extends Fragment implements IResultFragmentDlg {

	View root = null;
	Grid grid = null;

	/**
	 * 32 dip converted to pixels; it sizes the square character cells and is passed to the closing
	 * rows.
	 */
	float dp   = 0.0f;
	
	String  text;
	char[]  chars;
	/**
	 * Filled by the tool query: row 0 holds gaps after letters, row 1 gaps between lines, both in
	 * tenths of the values shown.
	 */
	float[][] spaces;
	CEOSTextAction tool;

	InputFragment input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		try {
			// If the container is not a CPanelDialog, the cast failure is only printed and the
			// view is still built.
			CPanelDialog panel = ((CPanelDialog)container);
			
			// Initialize Panel
			panel.SetOrient("Top");
			panel.Start();
			panel.SetCallbacks(new ActionCallback(this, "OnInitDialog"), new ActionCallback(this, "OnDestroyDialog"));
			panel.fAutoClosed = false;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		DisplayMetrics metrics = AGlobals.GetDisplayMetrcs();	
		dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, metrics);
		
		tool = (CEOSTextAction)((ViewActivity)getActivity()).GetActionTool();

		((ViewActivity)getActivity()).GetRectDialogBarEmbParam();
		
		// Inflate view
		root = inflater.inflate(R.layout.grid_letering, container, false);
		// Measured before the grid is filled, so panelH is the height of the panel around the grid
		// alone.
		root.measure(0, 0);
		int panelH = root.getMeasuredHeight();

		grid = root.findViewById(R.id.idGridLettering);
		grid.iLayoutParamsWidth = LinearLayout.LayoutParams.MATCH_PARENT;

		spaces = new float[2][0];
		spaces[0] = spaces[1] = null;
	
		input =	((ViewActivity)getActivity()).GetInput();	
		
		// spaces acts as an out parameter: both rows start null and the tool supplies the arrays.
		text = tool.tool.QuerySelectTextGetAdvancedSpacing(spaces);
		if (text!=null){
			chars = new char[text.length()];
			text.getChars(0, text.length(), chars, 0);
		}
		
		try {
			if (!input.fIsMonogram) InitTextGrid();
			else InitMonogramGrid();
		}
		catch(Exception ex){
			// If building the monogram grid throws, the spacing arrays are fetched afresh and the
			// plain text layout is used instead.
			spaces = new float[2][0];
			spaces[0] = spaces[1] = null;
			text = tool.tool.QuerySelectTextGetAdvancedSpacing(spaces);
			InitTextGrid();
		}

		int w = grid.getMeasuredWidth();
		if (w>metrics.widthPixels) w = metrics.widthPixels;
		
		int x = 0;
		// A grid narrower than half the screen is placed at the middle and widened to half the
		// screen; a wider one is right-aligned. On a 1080 px screen, a 400 px grid gets x 540 and
		// width 540, and an 800 px grid gets x 280 and width 800.
		if (w<metrics.widthPixels/2){
			x = metrics.widthPixels/2;
		}
		else x = metrics.widthPixels - w;

		
		if (w<metrics.widthPixels/2) w = metrics.widthPixels/2;
		int h = panelH + grid.getMeasuredHeight();		

		int y = getActivity().findViewById(R.id.AppBar).getBottom();

		// y is the app bar's bottom edge; if the panel would not fit between two such margins, its
		// height is cut to the screen height minus one margin.
		if (h > metrics.heightPixels-y*2) h = metrics.heightPixels-y;
		
		// Set size
		root.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		
		grid.measure(0, 0);
		
		CTextButton b = root.findViewById(R.id.IDC_BUTTON_APPLYTOALL);
		b.Init(new ActionCallback(this, "OnButtonApplayToAll"));
		
		((CMenuButton)root.findViewById(R.id.advanced_ok)).SetCallback(this, "OnOk");
		((CMenuButton)root.findViewById(R.id.advanced_cancel)).SetCallback(this, "OnCancel");

		((CScrollView)root.findViewById(R.id.scrollLettering)).smoothScrollTo(0, 0);

		w = root.getMeasuredWidth();

		// The container is moved rather than laid out, placing the panel just below the app bar.
		container.setTranslationY(y);
		container.setTranslationX(x);
		
		return root;
	}
	
	void InitMonogramGrid(){
		
		Bitmap decor[] = new Bitmap[2];
		// GetMonogram fills the two decor slots, one before the letters and one after them.
		decor[0] = decor[1] = null;
		String text = input.GetMonogram(decor);
		// Without any decor, the monogram is treated as ordinary text.
		if (decor[0]==null && decor[1]==null){
			this.text = text;
			InitTextGrid();
			grid.measure(0, 0);
			return;
		}
		
		int len = 0;
		char[] chars = null;
		if (text!=null) {
			chars = new char[text.length()];
			text.getChars(0, text.length(), chars, 0);
			len = text.length();
		}
		
		if (decor[0]!=null) len++;
		if (decor[1]!=null) len++;
				
		// Items alternate with spacing cells: 3 letters plus both decor give len 5 and 9 cells, in
		// the order decor, gap, letter, gap, letter, gap, letter, gap, decor.
		int n = len*2 - 1;
		CCell[] cells = new CCell[n];
		
		int pos_s = 0;
		int pos_c = 0;
		
		if (decor[0]!=null){
			cells[pos_c++] = new CCell(10, decor[0]);
			if (pos_c < len){
				// String.format uses the default locale, so a decimal comma is turned into a point
				// before display.
				String s = String.format("%.1f", spaces[0][pos_s++]/10.0f);
				if (s.lastIndexOf(",")>=0) s = s.replace(',', '.');
				cells[pos_c++] = new CCell(CCell.SPACE_LETTER, 3, 8, s);
			}		
		}

		if (chars != null) {
			for (int k = 0; k < chars.length; k++){
	
				cells[pos_c++] = new CCell(CCell.SPACE_CHAR, 1, 2, String.valueOf(chars[k]));
	
				// A gap follows a letter unless that letter is the last item; with no trailing
				// decor, the last letter has k+2 equal to len.
				if (k+2 < len || decor[1]!=null){
					String s = String.format("%.1f", spaces[0][pos_s++]/10.0f);
					if (s.lastIndexOf(",")>=0) s = s.replace(',', '.');
					cells[pos_c++] = new CCell(CCell.SPACE_LETTER, 3, 8, s);
				}
			}
		}

		if (decor[1]!=null){
			cells[pos_c] = new CCell(10, decor[1]);
		}		
		
		grid.AddRow(cells);

		CCell[] eol = new CCell[1];
		eol[0] = new CCell(0, 9, (int)dp);
		grid.AddRow(eol);
		
		grid.measure(0, 0);
	}

	void InitTextGrid(){
		
		if (text!=null && text.length()>0){
					
			chars = new char[text.length()];
			text.getChars(0, text.length(), chars, 0);

			int nchar_l = chars.length;			

			int pos = 0;
			int sp = 0;
			
			// Lines are counted by spaces[1].length; each line's length n runs up to the next '\r'
			// or the end of the text.
			for (int i=0; i<spaces[1].length; i++){
				
				int n=0;
				for (; n<nchar_l-pos; n++){
					if (chars[n+pos]=='\r') break;
				}
					
				CCell[] cells=null;
				// An empty line gets a single placeholder cell and consumes no letter-spacing
				// entry.
				if (n==0){
					cells = new CCell[1];
					cells[0] = new CCell(3, 9, (int)dp);
				}
				else {					
					int len = n *2 - 1;
					cells = new CCell[len];
					
					for (int c=0; c<len; c+=2){
						cells[c] = new CCell(CCell.SPACE_CHAR, 1, 2, String.valueOf(chars[c/2+pos]));
						if (c+2<len){
							String s = String.format("%.1f", spaces[0][sp++]/10.0f);
							if (s.lastIndexOf(",")>=0) s = s.replace(',', '.');
							cells[c+1] = new CCell(CCell.SPACE_LETTER, 3, 8, s);
						}						
					}					
					
					sp++;
				}
					
				grid.AddRow(cells);
				
				// Every line except the last is followed by a row holding its line spacing, so
				// character rows sit at even row indexes.
				if (i<spaces[1].length-1){
					CCell[] eol = new CCell[1];
					String s = String.format("%.1f", spaces[1][i]/10.0f);
					if (s.lastIndexOf(",")>=0) s = s.replace(',', '.');
					eol[0] = new CCell(CCell.SPACE_LINE, 1, 9, s);
					grid.AddRow(eol);
				}
				
				// Steps past the line and a two-character line break.
				pos += n+2;
			}
			
			CCell[] eol = new CCell[1];
			eol[0] = new CCell(0, 9, (int)dp);
			grid.AddRow(eol);
		}

		grid.measure(0, 0);
	}

	public class CCell extends Cell {

		static final int SPACE_SPACE = 0;
		static final int SPACE_LINE  = 1;
		static final int SPACE_LETTER= 2;
		static final int SPACE_CHAR  = 3;
		static final int SPACE_ENTER = 3;
		
		int typeAdvanced;
		
		public CCell(int typeAdvanced, int type, int prop){
			super(type, 0, (String)null, prop);
			this.typeAdvanced = typeAdvanced;
		}
		
		/**
		 * Bitmap cells keep typeAdvanced at its default of 0.
		 */
		public CCell(int type, Bitmap bmp) {
			super(type, bmp);
		}
				
		public CCell(int typeAdvanced, int type, int prop, String text) {
			super(type, prop, text);
			this.typeAdvanced = typeAdvanced;
		}
		
		@Override
		public void SetLayout(boolean expand){
			// Cells without a control, and cells of type 9, keep their existing layout.
			if (ctrl==null || type==9) return;
			try {				
				LinearLayout.LayoutParams lp;		
				ViewGroup.LayoutParams vgl = ctrl.getLayoutParams();
				if (vgl!=null) lp = (LinearLayout.LayoutParams)vgl;
				else {
					lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				
				lp.gravity = Gravity.CENTER_VERTICAL;
				if (!expand) lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Bit 2 of prop marks character cells (prop 2), which become dp-sized bold centred
				// squares; spacing cells use prop 8, which leaves that bit clear.
				if ((prop&2)==2){
					lp.width = (int)FragmentAdvancedEdit.this.dp;
					lp.height = (int)FragmentAdvancedEdit.this.dp;
				}
					
				ctrl.setLayoutParams(lp);
				
				if ((prop&2)==2){
					TextView t = (TextView)ctrl;	            			
					t.setGravity(Gravity.CENTER);
					t.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
			catch(Exception e){
				FileUtils.AddToLog(e);
			}
		}

	}

	@Override
	public Runnable GetResult() {
		// Changes are applied directly in OnOk, so no deferred result is returned.
		return null;
	}

	public void OnButtonApplayToAll() {

		try {
			// Commits the focused cell's edit, then copies it into every other cell with the same
			// typeAdvanced, e.g. one letter gap to all letter gaps.
			CCell cell = (CCell)grid.GetFocused();
			if (cell==null) return;			
			cell.UpdateData();
			String key = cell.text[0];			

			int nrow = grid.CountRow();
			for (int r=0; r<nrow; r++){
				CCell[] cells = (CCell[])grid.GetRow(r);
				if (cells!=null){
					for (int c=0; c<cells.length; c++){
						if (!cells[c].equals(cell) && cells[c].typeAdvanced==cell.typeAdvanced) cells[c].Replace(getContext(), cell);
					}
				}
			}
		}
		catch(Exception e){
			FileUtils.AddToLog(e);
		}		
	}

	public void OnOk() {
		
		// Pushes the edited text from the controls into the cells before they are read.
		grid.UpdateData();
		
		// Seed for the trailing per-line slot when a line has no gap to read, e.g. a first line of
		// one character stores 100.
		String text = "10.0";
		int nchar_l = chars.length;			

		int pos = 0;
		int row = 0;
		
		int space = 0;
		
		try {
			for (int i=0; i<spaces[1].length; i++){
				
				int n = 0;
				for (; n<nchar_l-pos; n++){
					if (chars[n+pos]=='\r') break;
				}
								
				if (n!=0){
										
					// Mirrors InitTextGrid: gap values sit in the odd cells of the row, and each
					// is scaled back by 10, so 1.5 becomes 15.
					int len = n *2 - 1;
					for (int c=0; c<len; c++){
						if (c+2 < len){
							text = grid.GetCell(row, c+1).text[0];
							spaces[0][space] = AGlobals.StringToFloat(text)*10.0f;
							 
							space++;
							c++;
						}
					}
					
					
					// Fills the slot that InitTextGrid skipped with the most recently read value.
					spaces[0][space] = AGlobals.StringToFloat(text)*10.0f;
					space++;
				}

				if (i<spaces[1].length-1){
					text = grid.GetCell(row+1, 0).text[0];
					spaces[1][i] = AGlobals.StringToFloat(text)*10.0f;
				}
				
				// Each line occupies a character row and a line-spacing row.
				row += 2;
				pos += n+2;
			}
			
			CEOSTextAction action = (CEOSTextAction)((ViewActivity)getActivity()).GetActionTool();
			action.tool.SetSelectTextGetAdvancedSpacing(spaces[0], spaces[1]);
			CEOSDoc.cuurentView.Invalidate();
	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// The dialog is hidden even when writing the values back failed.
		OnCancel();
	}

	public void OnCancel() {		
		((ViewActivity)getActivity()).DialogHide();
	}

	public void OnInitDialog(){
		Rect rc = new Rect();
		// Limits the grid's drawing to its visible on-screen area once the panel is shown.
		grid.getGlobalVisibleRect(rc);
		grid.SetClipRect(rc);
	}

	public void OnDestroyDialog(){
			((ViewActivity)getActivity()).CloseDialog();
	}

}
