package gr.belvitor.sns.eos;

/**
 * Static bindings only. The class keeps no state; every call goes straight to the native library,
 * which holds the color tool state.
 */
public class CEOSColorTool 
{
	//------------------------------------------------------------------------------------------------------
	// Get the current color.
	// Parameter: Array of string. Receives the names of the colors.
	//------------------------------------------------------------------------------------------------------
	public native static int GetCurrentColor(String[] array);
	//------------------------------------------------------------------------------------------------------
	// Set the current color. 
	// Parameter: index of color in current Theard Chart.
	//------------------------------------------------------------------------------------------------------
	public native static void SetCurrentColor(int index);
	//------------------------------------------------------------------------------------------------------
	// Change given patched bock with new colors. This will effect the background 
	// and the stitch color.
	// 
	//     Parameters:
	//            Patch number where 0 is the whole design, patch 1..n are patched of design
	//            New color.
	//
	//     Action:
	//            Coloring given patch and return the color of patch.			
	//            if non patch has given:
	//                return the string of currently used palette
	//                if error the return null
	//				
	//------------------------------------------------------------------------------------------------------
	public native static String ChangeColorBlock(int index,int color);
	//------------------------------------------------------------------------------------------------------
	// Undo coloring and destroy Color tool
	//------------------------------------------------------------------------------------------------------
	public native static void EndColorTool();
	//------------------------------------------------------------------------------------------------------
	// Start Color choser can be call when a Activty must show color changer dialog box
	//------------------------------------------------------------------------------------------------------
	public native static void StartColorTool();
	//------------------------------------------------------------------------------------------------------
	// Apply current modified parameters
	//------------------------------------------------------------------------------------------------------
	public native static void ApplyColorTool();
	//------------------------------------------------------------------------------------------------------
	// Return in an array Names of palettes
	//------------------------------------------------------------------------------------------------------
	public native static String[] _GetNamesPalettes();

	/**
	 * The argument is passed through as a plain Object; its expected type is decided entirely on
	 * the native side.
	 */
	public native static void InitModalColorDialog(Object obj);
	//------------------------------------------------------------------------------------------------------
	// Get Name of current selected Palette
	//------------------------------------------------------------------------------------------------------
	public native static String GetSelectedPalette();
	//------------------------------------------------------------------------------------------------------
	// Change a palette
	//------------------------------------------------------------------------------------------------------
	public native static void ChangePalette(String palette);
	//------------------------------------------------------------------------------------------------------
	// Return string array of colors
	//------------------------------------------------------------------------------------------------------
	public native static String[] GetDesignColors();
	//------------------------------------------------------------------------------------------------------
	// Return All Color Names for current Pallet
	//------------------------------------------------------------------------------------------------------
	public native static String[] GetColorNamesForCurrentPalette();
	//------------------------------------------------------------------------------------------------------
	// Return string array of palette colors
	//------------------------------------------------------------------------------------------------------
	public native static String[] GetPalleteColors();
	//------------------------------------------------------------------------------------------------------
	// Set the background color
	//------------------------------------------------------------------------------------------------------
	public native static void SetBackgroundColor(int color);
	//------------------------------------------------------------------------------------------------------
	// Get the background color
	//------------------------------------------------------------------------------------------------------
	public native static int  GetBackgroundColor();
	//------------------------------------------------------------------------------------------------------
	// GetColorZones
	//------------------------------------------------------------------------------------------------------
	public native static  ColorZone[] GetColorZones();
	//------------------------------------------------------------------------------------------------------
	// Set the color of the selected object using Color Tool
	//------------------------------------------------------------------------------------------------------
	public native static void SetSelectedObjectColor(int color);
	//------------------------------------------------------------------------------------------------------
	// Get the color of the selected object using Color Tool
	//------------------------------------------------------------------------------------------------------
	public native static int GetSelectedObjectColor();
}
