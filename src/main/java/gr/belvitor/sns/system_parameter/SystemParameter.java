/*
 * A settings panel with two setup stages. Init first fills the labels, combo boxes, switches and
 * colour button from resource strings, ini entries and shared preferences. It then passes the
 * panel to the native InitSystemParameter. InitCtrl, InitComboBox, IsChecked and GetCurSel reach
 * controls by label strings and ignore labels they do not know. Combo and colour changes are saved
 * as soon as they happen, while Finish writes the two switches and hands the panel to
 * ReleaseSystemParameter.
 */
package gr.belvitor.sns.system_parameter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import gr.belvitor.sns.App;
import gr.belvitor.sns.R;
import gr.belvitor.sns.colorpicker.ModalColorDialog;
import gr.belvitor.sns.eos.CEOSDoc;

import java.util.Locale;

import lib.common.ActionCallback;
import lib.common.CComboBox;
import lib.common.OnClickCalback;
import lib.common.button.CTextButton;
import lib.utils.AGlobals;

public class SystemParameter extends LinearLayout {
	/**
	 * Raised only while InitCtrl changes the draw-list switch's text and checked state from code.
	 */
	boolean lockRadio = false;
	
	public SystemParameter(Context context) {
		super(context);
	}
	
	public SystemParameter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SystemParameter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
   /**
    * Passes this panel and the method name cmd to an OnClickCalback, which becomes the click
    * listener of the child view.
    */
   protected void InitRCButton(View v, int id, final String cmd) {
	     v.findViewById(id).setOnClickListener(new OnClickCalback(this, cmd));	
	}
   	
	protected void EnableRCButton(View v, int id, boolean f) {
		v.findViewById(id).setEnabled (f);
   } 
   
   
   public void Init() {
		TextView tv;
	    CComboBox cc;
	    String s;
	    // Reset before native setup; InitComboBox stores the real language index here, and
	    // OnChangeLag compares against it.
	    cur_lang = 0;
	    tv = this.findViewById(R.id.idBgText);
 	    s = AGlobals.ReadString("IDS_PROGRESS_BACKGROUND");
 	    if(tv != null && s != null)
 	    	tv.setText(s);
 	   tv = this.findViewById(R.id.idFormatText);
	    s = AGlobals.ReadMenuString("IDR_EOSTYPE","ID_FILE_SAVE_AS");
	    if(tv != null && s!= null)
		    tv.setText(s);
	    s = AGlobals.ReadString("IDS_PROGRESS_AUTOSAVING");
	    tv = findViewById(R.id.IDS_PROGRESS_AUTOSAVING);
	    if(tv != null && s!= null)
	    	tv.setText(s);
	    
	    cc = findViewById(R.id.IDC_COMBO_AUTO_SAVE);
	    if(cc != null){
	    	// There is one entry per App.timeAutosave slot: slot 0 is labelled Never, and every
	    	// other slot shows its value in minutes. For example, {0,5,10} gives Never, 5 m, 10 m.
	    	String[] items =  new String[App.timeAutosave.length];
	    	items[0] = "Never";
	    	for(int ico = 1; ico < items.length; ico++){
	    		items[ico] = App.timeAutosave[ico] + " m";
	    	}
	    	SharedPreferences preferences = AGlobals.currentActivity.getSharedPreferences("gr.belvitor.sns", Context.MODE_PRIVATE);	
			int pos = preferences.getInt("autosave", 0);
			// A stored index past the current list, such as 4 when only 3 entries exist, falls
			// back to 0, which is Never.
			if(pos >= items.length)
				pos = 0;
	    	cc.Init(items, pos, new ActionCallback(this, "OnChangeAutoSave", int.class));
	    }
	    
	    cc = this.findViewById(R.id.idcFormat);
	    if(cc != null){
	    	// A missing FORMAT entry defaults to *.fhe, and it is then looked up among the
	    	// writable masks.
	    	String format = AGlobals.ReadIni("FILESAVEAS", "FORMAT", null);
	    	if (format == null)
	    		format = "*.fhe";	    	
	    	String [] masks = AGlobals.MaskWriteDesign();
	    	int ico=0;
	    	for(; ico < masks.length; ico++){
	    		if(masks[ico].equals(format))
	    			break;
	    	}
	    	// The loop ran off the end without a match, so the first mask is selected.
	    	if(ico == masks.length) ico = 0;
	    	cc.Init(AGlobals.MaskWriteDesign(), ico, new ActionCallback(this, "OnChangeSaveFormat", int.class));	
	    }
	    
	    
	   Switch cs = findViewById(R.id.idWithSound);
	    String b = AGlobals.ReadIni("ANDROID_SOUND", "SOUND", null);
	    // A missing entry counts as on; otherwise only an exact YES is on, so NO or yes turns the
	    // switch off.
	    if(b == null || b.equals("YES"))
	    	cs.setChecked(true);
	    else
	    	cs.setChecked(false);
	    
	    b = AGlobals.ReadIni("ANDROID_SOUND", "VIBRATE", null);
	    cs = findViewById(R.id.idWithVibration);
	    if (b == null || b.equals("YES"))
	    	cs.setChecked(true);
	    else
	    	cs.setChecked(false);
	    
	    CTextButton tb =  findViewById(R.id.idBgColor);
	    tb.Init(new ActionCallback(this, "OnChangeColor"));
	    
	    SetColor(CEOSDoc.GetScreenColor());
	    
	    
	    // Runs after the Java-side controls are set; Finish later passes this same panel to
	    // ReleaseSystemParameter.
	    InitSystemParameter(this);
	    this.requestLayout();
	}
	
	public void OnChangeSaveFormat(int i){
		
		// i indexes the same MaskWriteDesign array the combo was filled from, so the mask string
		// itself is saved, matching what Init looks up.
		AGlobals.SaveIni("FILESAVEAS","FORMAT", AGlobals.MaskWriteDesign()[i],null);
	}

	public void OnChangeAutoSave(int i){
		// Uses the same preference file and autosave key that Init reads, and stores the combo
		// index rather than minutes.
		SharedPreferences preferences = AGlobals.currentActivity.getSharedPreferences("gr.belvitor.sns", Context.MODE_PRIVATE);
    	preferences.edit().putInt("autosave", i).apply();
	}
	
	public void OnChangeColor(){
		CTextButton tb =  findViewById(R.id.idBgColor);
		// The cast requires a ColorDrawable background; the colour read from it seeds the dialog.
		ColorDrawable cd = (ColorDrawable) tb.getBackground();
		int colorInit= cd.getColor();
		ModalColorDialog scd = new ModalColorDialog(colorInit);
		scd.SetCurrent(colorInit);
		int id = scd.DoModal();
		// Only a DoModal result of 1 applies the chosen colour, to both the button and the
		// document; any other result leaves both unchanged.
		if (id == 1) {
			SetColor(scd.colorResult);		
			CEOSDoc.SetScreenColor(scd.colorResult);
		}
	}
	  
    private void SetColor(int color){
    	CTextButton tb =  findViewById(R.id.idBgColor);
		AGlobals.SetTextColor(tb, color);
	}
    
    
    
	/**
	 * Four labels set the text of a TextView, and DrawListSelect sets the switch's text and its
	 * checked state from f. The flag f matters only for the switch. A null szEntry or an unknown
	 * label changes nothing.
	 */
	public void InitCtrl(String label, String szEntry, boolean f){
		 TextView tv = null;
	     Switch sw = null;
		 if(szEntry == null)
			 return;
		 
		 int typeCtrl = -1;
		 switch(label){
		 case "CAPTION":
			typeCtrl = 0;
			break;
		 case "IDC_STATIC_Unit":
			 typeCtrl = 1;
			 break;
		 case "IDC_STATIC_Embroidery":
			 typeCtrl = 2;
			 break;
		 case "IDC_STATIC_Language":
			 typeCtrl = 3;
			 break;
		 case "DrawListSelect":
			 typeCtrl = 4;
			 break;
		}
		 switch(typeCtrl){
		 case 0:
			 tv = this.findViewById(R.id.textTitle);
	         break;
		 case 1:
			 tv = this.findViewById(R.id.IDC_STATIC_Unit);
			 break;
		 case 2:
			 tv = this.findViewById(R.id.IDC_STATIC_Embroidery);
			 break;
		 case 3:
			 tv = this.findViewById(R.id.IDC_STATIC_Language);
			 break;
		 case 4:
			 sw = findViewById(R.id.idDrawListSelect);
			 break;
		}
		 if(tv!= null){
			tv.setText(szEntry);
		 }
		 
		 if(sw != null){
			 lockRadio = true;
			 // a single space leaves the switch text unchanged
			 if(!szEntry.equals(" ")){
				 sw.setText(szEntry);
			 }
			 sw.setChecked(f);
			 lockRadio = false;
		 }
	}

	
	private native void InitSystemParameter(SystemParameter sysParam);
	private native void ReleaseSystemParameter (SystemParameter sysParam);
	int cur_lang;
	
	/**
	 * Reselecting the current language does nothing. Otherwise Finish saves the switches and
	 * releases the native side, and Init rebuilds every control.
	 */
	public void OnChangeLag(int i){
		
		if(cur_lang== i)
			return;
		
		Finish();
		Init();
		
	}
	
	public void InitComboBox(String label, String[] strings, int iSel) {
		CComboBox cc;
		int typeCtrl = -1;
		switch (label) {
		case "IDC_COMBO_LANGUAGES":
			typeCtrl = 0;
			break;
		case "IDC_COMBO_UNITSYSTEM":
			typeCtrl = 1;
			break;
		}

		switch (typeCtrl) {
		case 0:
			CComboBox cComboBox = findViewById(R.id.IDC_COMBO_LANGUAGES);
			cur_lang = iSel;
			// Each code is shown in its own language; for example, "fr" becomes français and "de"
			// becomes Deutsch.
			String[] langs = new String[strings.length];
			for(int ico = 0; ico < strings.length; ico++){
				Locale l = new Locale(strings[ico]);
				langs[ico] = l.getDisplayLanguage(l);
			}
			cComboBox.Init(langs, iSel, new ActionCallback(this, "OnChangeLag", int.class));
			break;
		case 1:
			cc = findViewById(R.id.IDC_COMBO_UNITSYSTEM);
			// The unit combo gets no change callback; its selection is read back through
			// GetCurSel.
			cc.Init(strings, iSel, null);
			break;
		}
	}
	
	public boolean IsChecked(String szname){
	     switch(szname){
	     case "DrawListSelect":
	          Switch sw = findViewById(R.id.idDrawListSelect);
		 return sw != null ? sw.isChecked() : false;
	    }
		// Any other name, like a missing switch, reads as unchecked.
		return false;
	}
		
	public int GetCurSel(String label){
		 int typeCtrl = -1;
		 CComboBox cComboBox = null;
		 switch(label){
		 case "IDC_COMBO_LANGUAGES":
			 typeCtrl = 0;
			 break;
		 case "IDC_COMBO_UNITSYSTEM":
			 typeCtrl = 1;
			 break;
		 }
		 
		 switch(typeCtrl){
		 case 0:
			 cComboBox = findViewById(R.id.IDC_COMBO_LANGUAGES);
			 break;
		 case 1:
			 cComboBox = findViewById(R.id.IDC_COMBO_UNITSYSTEM);
			 break;
		 }
		 
		 // Unknown labels and missing views both return 0, which cannot be told apart from a
		 // selection of the first item.
		 return  cComboBox != null ? cComboBox.GetSel() : 0;
	}
	
	/**
	 * Called from SettingActivity.finish and from OnChangeLag. The switches are stored as YES or
	 * NO, which is what Init reads back.
	 */
	public void Finish(){
		Switch cs = findViewById(R.id.idWithSound);
		AGlobals.SaveIni("ANDROID_SOUND", "SOUND", cs.isChecked() ? "YES" : "NO",null);
		cs = findViewById(R.id.idWithVibration);
		AGlobals.SaveIni("ANDROID_SOUND", "VIBRATE", cs.isChecked() ? "YES" : "NO",null);
		ReleaseSystemParameter(this);
	}	
}
