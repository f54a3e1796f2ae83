/*
 * Connects the lettering toolbar to a CEOSFontTool. Init copies the tool's current bold, italic,
 * alignment, frame, color and font name into the widgets, then registers handler names on each
 * widget. Handlers use the inherited fLocl flag to ignore re-entry while one is running. Frame and
 * alignment choices go to the tool through Run, which queues a CheckRun on the main looper; a
 * second post updates the button icon 10 ms later. close cancels the tool, ends it through the
 * base class, empties both lists and hides the selection menu.
 */
package gr.belvitor.sns.eos;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.belvitor.sns.R;

import java.io.IOException;
import java.util.ArrayList;

import lib.common.EditableSpinner;
import lib.common.button.CMenuButton;
import lib.common.button.CMenuTogleButton;
import lib.utils.AGlobals;

public class CEOSTextAction extends CEOSViewActions {

	public  CEOSFontTool     tool = new CEOSFontTool();
	/**
	 * Pairs an icon with an id. For frames the id is what the tool's SetFrame takes and GetFrame
	 * returns; for alignment it is 0, 1 or 2.
	 */
	public class LFrame
	{
		public Drawable res;
		public int      id;
		public LFrame(Drawable res,int id) { this.res = res; this.id = id;} 
	}
	
	/**
	 * The list order defines the index that SelectFrame receives, so reordering entries changes
	 * which frame a dialog choice applies.
	 */
	ArrayList<LFrame> frames  = new ArrayList<LFrame>();
	ArrayList<LFrame> aligment;
	boolean fIsMonogram = false;
										

	public CEOSTextAction(CEOSView view,Activity activity) {
		super(Type.TEXT, view,activity);

		aligment = new ArrayList<LFrame>();
		InitAligment(aligment);
		InitFramesMap (frames);
	}

	@Override
	public void Start() {			
		tool.Start();												
		fIsMonogram = tool.IsMonogram();
	}
	
	public void Load(String itemName) {			
		tool.Start();
		tool.SelectFont(itemName);																												
		fIsMonogram = tool.IsMonogram();
	}
		
	@Override
	public void End() {
		tool.End();		
	}
	
	@Override
	public void Init()
	{
		super.Init();	
		tool.Start();

		//Bold
		CMenuTogleButton b;
		b = (CMenuTogleButton)activity.findViewById(R.id.textBold);
		b.SetCheck(tool.IsBold());
		b.SetCallback(this, "On_textBold");
						
		//Italic 						
		b = (CMenuTogleButton)activity.findViewById(R.id.textItalic);
		b.SetCheck(tool.IsItalic());
		b.SetCallback(this, "On_textItalic");
		
		CMenuButton  bb;																																		 
		bb = (CMenuButton)activity.findViewById(R.id.textAlign);
		bb.SetCallback(this, "On_textAlign");
		
		int value = tool._GetAlignment();
		// Alignment ids are added in order 0, 1, 2, so the tool's value doubles as the list index:
		// 1 shows align_center. Any other value leaves the icon as it was.
		if(value >= 0 && value < 3) bb.setImageDrawable(aligment.get(value).res);																				

		//Frames-------------------							
		bb = (CMenuButton)activity.findViewById(R.id.textFrame);
		bb.SetCallback(this, "On_textFrame");

		value = tool.GetFrame();
		int nFramesCount = frames.size();
		// Linear search by frame id. For example, 1620 matches the second entry and shows frame2.
		// No match leaves the icon unchanged.
		for(int i = 0; i < nFramesCount; ++i)
			if(frames.get(i).id == value ){ bb.setImageDrawable(frames.get(i).res); break;}								
						
		//Advanced Edit
		bb = (CMenuButton)activity.findViewById(R.id.advanced_edit);  																			
		bb.SetCallback(this, "On_textAdvanced");		
		
		//Colors
		bb = (CMenuButton)activity.findViewById(R.id.textColor);  																	
		// Only the returned color is used here; the one-element array goes to GetCurrentColor.
		String [] colorNames =  new String[1];																															
		int color = CEOSColorTool.GetCurrentColor(colorNames);
		bb.SetColorUp(color);															
		bb.SetCallback(this, "On_textColor");	

		CEOSDoc.GetSystemMetrics();
		
		//Spacing Spinner
		EditableSpinner wi;												
		wi = (EditableSpinner)activity.findViewById(R.id.fontSpacing);
		wi.SetCallback(this, "On_fontSpacing");			
				
				
		//Height Spinner
		wi = (EditableSpinner)activity.findViewById(R.id.fontSize);
		wi.SetCallback(this, "On_fontSize");		
		
		TextView tw =(TextView)activity.findViewById(R.id.fontName);
		String fontName = tool.GetSelectedFont();
		
		if(fontName != null)
		{
			// Cuts the first five characters, which is the length of "_CEF_", then everything from
			// the first "_TT". For example, "_CEF_Arial_TT" becomes "Arial_TT" and then "Arial".
			if(fontName.indexOf("_CEF_") != -1)
			{
				fontName = fontName.substring(5, fontName.length());				
				int pos = fontName.indexOf("_TT"); 
				if(pos != -1)fontName = fontName.substring(0,pos);
			}
			tw.setText(fontName);
		}			
	}
		
	@Override
	public void close() throws IOException {
			tool.Cancel();
			super.close();
			frames.clear();
			aligment.clear();
									
			LinearLayout top_select_menu = (LinearLayout)activity.findViewById(R.id.top_select_menu);		
			
			if(top_select_menu != null) 
				top_select_menu.setVisibility(View.GONE);														
			
			tool.close();
	}
	
	@Override
	public void OnActionCancel()
	{
		super.OnActionCancel();
		
	}
	
	@Override
	public void On_editMode()
	{
		if(fLocl)return;
		
		fLocl = true;
		CEOSDoc.ChangeMode();	
		CMenuButton  bc = (CMenuButton)activity.findViewById(R.id.editMode);
		bc.UpdateState();
	
		fLocl = false;
		view.Invalidate();	
	}
	
	@Override
	public boolean OnSelectObject(boolean f,boolean fIgnoreDrawType)		
	{			
		// Selecting while in TRANSFORM mode first needs a mode change. If ChangeMode fails, false
		// is returned and the menu is left as it was.
		if(f && CEOSDoc.documentMode == CEOSDoc.DocumentMode.TRANSFORM)
		{
			if(!CEOSDoc.ChangeMode())
			{							
				return false;
			}
			else
			{
				CMenuButtonEditMode  _bc = (CMenuButtonEditMode)AGlobals.currentActivity.findViewById(R.id.editMode);
				_bc.UpdateState();							
			}
		}
		
		LinearLayout top_select_menu = (LinearLayout)activity.findViewById(R.id.top_select_menu);				
		
		if(top_select_menu != null) 
			top_select_menu.setVisibility(f ? View.VISIBLE : View.GONE);									
		return true;		
	}
	
	@Override
	public void On_select_cancel()
	{
		// Cancel discards the tool's changes through tool.Cancel, while OK below keeps them
		// through tool.End. Unlike OK, Cancel does not check fLocl.
		tool.Cancel();
		OnActionCancel();
		((ViewActivity)activity).SetMenuViewSelect();
	}
	
	@Override
	public void On_select_ok()
	{				
		if(fLocl)return;
		
		tool.End();	
		OnActionCancel();
		((ViewActivity)activity).SetMenuViewSelect();
	}
	
	public void On_textBold()
	{
		if(fLocl)return;
		
		fLocl = true;
		CMenuTogleButton t =  (CMenuTogleButton)activity.findViewById(R.id.textBold);
		
		// The toggle's checked state at the time of the callback is what the tool receives.
		final boolean isBold =  t.GetCheck();
		tool._SetBold(isBold);	
		
		fLocl = false;
		view.Invalidate();	
	}
	
	public void On_textItalic()
	{
		if(fLocl)return;
		
		fLocl = true;
		CMenuTogleButton t =  (CMenuTogleButton)activity.findViewById(R.id.textItalic);
		final boolean isItalic = t.GetCheck();
		tool.SetItalic(isItalic);					
		
		fLocl = false;
		view.Invalidate();										
	}	
	
	public void On_textAlign()
	{
		if(fLocl) return;
		// Hides the keyboard before the dialog opens. fLocl is held only while the dialog is being
		// opened, not while it is shown.
		OnActionCancel();
		fLocl = true;
		
		((ViewActivity)activity).OpenLetteringAligmentDialog();			
		fLocl = false;			
	}
	
	public void SelectFrame(final int id)
	{
		// id is a list index, not a frame id; frames.get(id).id turns it into the tool's id.
		Run( new Runnable() {

			@Override
			public void run() 
			{
				
				tool.SetFrame(frames.get(id).id);
			}});
		// Posted to the same main-looper handler with a 10 ms delay, so the icon changes after the
		// queued tool update.
		postDelayed(new Runnable() {

			@Override 
			public void run() 
			{
				CMenuButton bb = (CMenuButton)activity.findViewById(R.id.textFrame);		
				bb.setImageDrawable(frames.get(id).res);				
			}
		},10);			
	}
	
	public void SelectAligment(final int id)
	{
		Run( new Runnable() {

			@Override
			public void run() 
			{ 
				tool.SetAlignment(aligment.get(id).id);
				
			}});
		postDelayed(new Runnable() {

			@Override 
			public void run() 
			{
				CMenuButton bb = (CMenuButton)activity.findViewById(R.id.textAlign);		
				bb.setImageDrawable(aligment.get(id).res);				
			}
		},10);			
	}
	
	public void On_textFrame()
	{
		if(fLocl)return;
		OnActionCancel();
		fLocl = true;		
		((ViewActivity)activity).OpenLetteringFramesDialog();			
		fLocl = false;		
	}
	
	public void On_textColor()
	{
		if(fLocl) return;
		OnActionCancel();
		fLocl = true;		
		((ViewActivity)activity).OpenLetteringColorDialog();			
		fLocl = false;				
	}

	public void On_textAdvanced()
	{
		if(fLocl) return;
		OnActionCancel();
		fLocl = true;
		
		((ViewActivity)activity).OpenLetteringAdvancedEditDialog();			
		fLocl = false;						
	}
	
	public void On_fontSize(final Integer id,final String value)
	{																										
		// fLocl is set without being checked first, so this runs even while another handler holds
		// it.
		fLocl = true;																		
		double dHeight  = AGlobals.StringToFloat (value);		
		boolean fIsMetricDoc = CEOSDoc.SYSTEM_METRIC == CEOSDoc.GetSystemMetrics();																					
										
		// In a metric document, the value passed to the tool is ten times the entry, so "2.5"
		// becomes 25. Spacing below is scaled the same way.
		if(fIsMetricDoc)
			dHeight = dHeight * 10.0;
		
		tool.SetHeight((float)dHeight);
		fLocl = false;
		view.Invalidate();
	}
	
	
	public void On_fontSpacing(final Integer id,final String value)
	{																										
		fLocl = true;
		double dSpacing =  AGlobals.StringToFloat (value);

		
		boolean fIsMetricDoc = CEOSDoc.SYSTEM_METRIC == CEOSDoc.GetSystemMetrics();
		if(fIsMetricDoc) dSpacing *= 10;
			
		
		tool.SetSpacings((float)dSpacing);
		fLocl = false;
	 
		view.Invalidate();

	}			
	
	public void InitFramesMap(ArrayList<LFrame> list)
	{
		Resources resources = AGlobals.contextApp.getResources();
		AGlobals.contextApp.getPackageName();
		
		

		list.add(new LFrame(resources.getDrawable(R.drawable.frame1),20349));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame2),1620));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame3),20369));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame4),20370));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame5),20372));	
		list.add(new LFrame(resources.getDrawable(R.drawable.frame6),20350));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame7),20351));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame8),20353));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame9),20352));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame10),20354));		
		list.add(new LFrame(resources.getDrawable(R.drawable.frame11),20355));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame12),20356));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame13),20357));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame14),20358));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame15),20359));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame16),20360));
		list.add(new LFrame(resources.getDrawable(R.drawable.frame17),20361));
	}
	
	public void InitAligment(ArrayList<LFrame> list)
	{
		Resources resources = AGlobals.contextApp.getResources();
		
		list.add(new LFrame(resources.getDrawable(R.drawable.align_left),0));
		list.add(new LFrame(resources.getDrawable(R.drawable.align_center),1));
		list.add(new LFrame(resources.getDrawable(R.drawable.align_right),2));					
	}

	
}
