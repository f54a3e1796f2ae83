package gr.belvitor.sns.eos;

import android.graphics.Bitmap;

import java.io.IOException;

import lib.common.ActionCallback;

/**
 * Tracks whether the native font tool is running, so Start is idempotent and End/Cancel skip
 * native calls when it is not.
 */
public class CEOSFontTool implements IEOSTool
{
	boolean fStarted = false;
	

	/**
	 * The callback goes straight to native code; End and Cancel pass null to clear it.
	 */
	public void SetOnChangeHeightCallback(ActionCallback a){setOnChangeHeightCallback(a);}
	@Override
	public boolean Start()
	{
		// A repeated Start returns true without restarting the native tool.
		if (fStarted)return true;
		// A failed native start leaves fStarted false, so a later End or Cancel will not call the
		// native side.
		fStarted = StartFontTool(true);
		return fStarted;
	}
	@Override
	public boolean End()
	{
		if (fStarted)
		{
			// The height callback is cleared before ending, so no height change is reported after
			// the tool closes.
			setOnChangeHeightCallback(null);
			EndFontTool();
		}
		// Both End and Cancel always reset the flag and return true, even if the tool never
		// started.
		fStarted = false;
		return true;
	}
	@Override
	public boolean Cancel()
	{
		if (fStarted)
		{
			setOnChangeHeightCallback(null);
			CancelFontTool();
		}
		fStarted = false;
		return true;
	}
	@Override
	public void close() throws IOException{Cancel();}			
	public native String[] GetFontsList();		// Return a list with names of excisting fonts
	public native String[] GetCustomFonts();		// Return a list with names of custom fonts
	public native static boolean IsTextSelected();		// Return true when text is selected
	public native String CreateCustomFont(String name);		// Create a custom font
	public native static boolean ReloadFonts();		// Reload the fonts
	public native boolean AddText(String t);		// Return true if is possible to add text in the design
	public native void SelectFont(String fontname);			// name of new selected font
	public native String GetSelectedFont();			// Return the selected font from tool box
	public native float GetHeight();				// Return the height of the fonts
	public native void SetHeight(float inches);		// Set the height of the fonts
	public native void SetAlignment(int align);		// Set the alignmet of text left, right, center
	public native int _GetAlignment();		// return the alignmet of text left, right, center
	public native boolean IsBold();				// Return true when font is BOLD
	public native void _SetBold(boolean v);				// Set the font to Bold or not
	public native boolean IsItalic();			// Return true is fonts is italic
	public native void SetItalic(boolean v);			// Set the font to italic or not
	public native int GetFrame();
	public native void SetFrame(int v);
	public native float GetSpacings();		// Return the spacings of letters
	public native void SetSpacings(float inches);		// Change the spacings of letters
	public native String GetCurrentText();		// Return the current text as was added
	public native boolean IsMonogram();			// Return the font is special or not
	public native String QuerySelectTextGetAdvancedSpacing(float[][] pararrays);
	public native void SetSelectTextGetAdvancedSpacing(float[] parameters,float[] param2);
  
	public native void GetMonogramTextAndDecores(String[] texts,int[] decores);		// Return the texts and decores of monogram
	public native int[] GetMonogramLeftDecore();	   // DECORES Symbols of text for monogramm left location
	public native Bitmap[] GetMonogramLeftDecoreBitmaps();	 // Bitmaps of Monogram Left
	public native int[] GetMonogramRightDecore();  // DECORES Symbols of text for monogramm right location
	public native Bitmap[] GetMonogramRightDecoreBitmaps();		// Bitmaps of Monogram Right
	public native boolean MonogramAddText(int i,String txt,int dec);	// Assign text and decoration at monogram
	private native  boolean StartFontTool(boolean useStitch);
	private native void EndFontTool();
	private native void CancelFontTool();
	private native void setOnChangeHeightCallback(ActionCallback c);
}
