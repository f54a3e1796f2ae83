/*
 * Static bridge to the native document engine, with Java helpers built on its results. Shared
 * static state ties the helpers together. documentMode and fDisableChangeMode control the
 * TRANSFORM/SELECT toggle, which is blocked while a document is being opened or pasted. pathname
 * records the last opened file, and GetFileNameAndPath later splits it to suggest a save name. The
 * remaining helpers size a design to the current hoop, create PNG icons for .bmc library designs,
 * and install downloaded zip archives of designs or fonts.
 */
package gr.belvitor.sns.eos;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.TypedValue;

import gr.belvitor.sns.App;
import gr.belvitor.sns.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import lib.common.CF_Size;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class CEOSDoc
{
	public enum DocumentMode {TRANSFORM,SELECT};
	public static DocumentMode documentMode = DocumentMode.TRANSFORM;
	/**
	 * Set by OnOpenDocument and Paste around the native open, so ChangeMode refuses to toggle
	 * while it runs.
	 */
	public static boolean fDisableChangeMode = false;
	public static void ResetMode(){documentMode = DocumentMode.TRANSFORM;fDisableChangeMode = false;}
	/**
	 * Flips between TRANSFORM and SELECT and returns true. When the toggle is disabled, it leaves
	 * the mode unchanged and returns false.
	 */
	public static boolean ChangeMode()
	{
		if (fDisableChangeMode == false)
		{
			if (documentMode == DocumentMode.TRANSFORM)documentMode = DocumentMode.SELECT;
			else documentMode = DocumentMode.TRANSFORM;
			return true;
		}
		return false;
	}
	
	public native static void CreateCDocObject();
	public native static  boolean NewDocument();
  
	public native static void CenterDesign();
	public native static int GetTotalNumStitches();

	public native static boolean IsModefied();
	public native static boolean LoadDocumentForSewNet(java.lang.String file,byte[][] array);
	public native static boolean SaveDocument(java.lang.String file,byte[][] array);
	public native static boolean SaveSew(java.lang.String file,int view,int hoop);
	public native static boolean SaveSewNet(java.lang.String file,byte[][] array);
	public native static Object[] ReadIconAndInfo(java.lang.String file,int cx,int cy);
	
	/**
	 * 254 tenths of a millimetre equal one inch, so TenMM_inches(508) = 2.0 and Inches_TenMM(1.5)
	 * = 381.
	 */
	public static float TenMM_inches(float tenMM){return tenMM / 254.0f;}
	public static float Inches_TenMM(float inches){return inches * 254.0f;}
	
	/**
	 * Fits a design of size cx by cy into the largest hoop, less 2 units on each axis, keeping the
	 * aspect ratio; signs are dropped first. For example, 300x150 with a 202x102 hoop gives a
	 * limit of 200x100: the width is clamped to 200, the ratio of 2 gives a height of 100, and the
	 * height check leaves 100, so the result is 200x100. If the native call returns null, the
	 * absolute input size is returned unchanged.
	 */
	public static CF_Size CalcSizeDesignFromHoop(int cx,int cy)
	{
		CF_Size szDocument = new CF_Size(),szDocumentDlu= new CF_Size();
		szDocument.m_cx = szDocumentDlu.m_cx = Math.abs(cx);
		szDocument.m_cy = szDocumentDlu.m_cy = Math.abs(cy);
		CF_Size m_SizeMax = GetMaxHoopDimensions();
		if (m_SizeMax != null)
		{
			m_SizeMax.m_cx -= 2.0f;
			m_SizeMax.m_cy -= 2.0f;
			if (szDocumentDlu.m_cx >= m_SizeMax.m_cx)szDocumentDlu.CX(m_SizeMax.m_cx);
			// The ratio comes from the unclamped size, so the height derived from the width keeps
			// the original proportions.
			float ratio = szDocument.m_cx / szDocument.m_cy;
			szDocumentDlu.CY(szDocumentDlu.m_cx / ratio);
			// This second pass covers tall designs whose height still exceeds the limit after the
			// width fit; the width is then recomputed from the clamped height.
			if (szDocumentDlu.m_cy >= m_SizeMax.m_cy)
			{
				szDocumentDlu.CY(m_SizeMax.m_cy);
				szDocumentDlu.CX(szDocumentDlu.m_cy * ratio);
			}
		}
		return szDocumentDlu;
	}

	private native static int onOpenDocument(String pathOpen);

	public native static boolean InitAutoSave(int time);
	private native static boolean onAutoSave();
	public native static boolean endAutoSave();
	public native static String GetAutoSave();
	private native static int onRunCrossStitch(Bitmap bitmap);
	private native static int onRunAutopanch(Bitmap bitmap);
	private native static int onRunPhotoStitch(Bitmap bitmap);

	public native static void mirrorVertically();
	public native static void mirrorHorizontally();
	
	/**
	 * These public wrappers only forward the bitmap to the private natives and return their int
	 * result unchanged.
	 */
	public static int OnRunAutopanch(Bitmap bmp ){return onRunAutopanch(bmp);}
	public static int OnRunCrossStitch(Bitmap bmp ){return onRunCrossStitch(bmp);}
	public static int OnRunPhotoStitch(Bitmap bmp ){return onRunPhotoStitch(bmp);}
	
	public static CEOSView cuurentView;
	
	// View types
	public static int REALISTIC= 1;
	public static int POINTS = 2;
	public static int NORMAL = 0;

	/**
	 * Java-side record of the current view type; the native SetTypeView call is separate and does
	 * not update this field.
	 */
	public static int typeView = NORMAL;
	public native static int SetTypeView(int viewType);
	public native static boolean SetSizeToolBar(int size);
	public static int numStitches = 1;
	
	public static int SYSTEM_METRIC	= 0;
	public static int SYSTEM_IMPERIAL	= 1;

	public native static void ConvertStitchToBlock();
	
	/**
	 * The native flag is true for imperial units, which maps to SYSTEM_IMPERIAL (1); false maps to
	 * SYSTEM_METRIC (0).
	 */
	public static int GetSystemMetrics(){return _GetSystemMetrics() ? SYSTEM_IMPERIAL : SYSTEM_METRIC;}
	public static void SetSystemMetrics(int systemUnits){_SetSystemMetrics(systemUnits == SYSTEM_IMPERIAL);}
	private native static boolean _GetSystemMetrics();
	private native static void _SetSystemMetrics(boolean us);
	public static String pathname = null;
	
	
	/**
	 * Stores the path for later use by GetFileNameAndPath, and blocks mode changes while the
	 * native open runs.
	 */
	public static int OnOpenDocument(String p)
{
	fDisableChangeMode = true;
	pathname = p;
	int ok = onOpenDocument(pathname);
	fDisableChangeMode = false;
	return ok;
	}
	/**
	 * Opens through the same native call as OnOpenDocument but leaves pathname untouched. A native
	 * result of 1 counts as success.
	 */
	public static boolean Paste(String p)
	{
		fDisableChangeMode = true;
		int ok = onOpenDocument(p);
		fDisableChangeMode = false;
		return ok == 1;
	}
	/**
	 * Returns {directory, base name, extension} for a save dialog. For "/sd/a/Rose.PES" it returns
	 * {"/sd/a", "Rose", ".pes"}. For "/sd/a/x.bmc" the extension falls back to the ini FILESAVEAS
	 * FORMAT value, or ".che" if that is unset. With no pathname, the name is the current date in
	 * App.formatDate and the directory is null. The two strings read first are not used in the
	 * result.
	 */
	public static String[] GetFileNameAndPath()
	{
		String[] files = new String[3];
		files[0] = files[1] = null;
		String title = AGlobals.ReadString("IDS_TITLE_SAVEFILE");
		String filemask = AGlobals.ReadString("IDS_DIALOG_FILENAME");
		files[1] = pathname;
		if (files[1] == null || files[1].length() == 0)
		{
				Calendar now = Calendar.getInstance();
				files[1] =	App.formatDate.format(now.getTime());
		}
		String ext = null;
		int dotpos = files[1].lastIndexOf('.');
		int pathpos = files[1].lastIndexOf('/');
		int startCopy = 0;
		int endCopy = files[1].length();
		// The extension is split off only when the path contains '/' and its file name has a dot.
		// A bare name, or a file name without a dot, keeps its text whole and gets the default
		// extension.
		if (pathpos >= 0)
		{
			files[0] = files[1].substring(0, pathpos);
			startCopy = pathpos+1;
			if (dotpos > pathpos)
			{
				endCopy = dotpos;
				ext = files[1].substring(dotpos, files[1].length());
				ext = ext.toLowerCase();
				if (ext.equals(".bmc"))					// Make sure that not save to BMC, if it the case then change to have default file ext
					ext = null;
			}
		}
		files[1] = files[1].substring(startCopy,endCopy);
		if (ext == null)
		{
			ext = AGlobals.ReadIni("FILESAVEAS", "FORMAT",null);
			if (ext == null)ext = ".che";
		}
		// A stored format such as "*.pes" loses its leading '*', which leaves ".pes".
		if ( ext.substring(0, 1).equals("*"))
			ext = ext.substring(1, ext.length());
		files[2] = ext;
		return files;
	}
	
	//------------------------------------------------------------------------------
	// Scan every directory in Library of the app data dir and create missing icon files (.PNG)
	//------------------------------------------------------------------------------
	public static void ExtractNewLibIcons()
	{
		try
		{
			// The icon edge is 100 dp converted to pixels, and it is used for both width and
			// height.
			int cx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,AGlobals.GetDisplayMetrcs());
			File fileCacheDir = new File(AGlobals.contextApp.getApplicationInfo().dataDir+"/Library");
			// Each subdirectory of dataDir/Library is scanned for .bmc files without recursing,
			// and a PNG is written beside each one that lacks it. Any exception ends the whole
			// scan and is only logged.
			for (String lib:FileUtils.GetDirList(fileCacheDir)) // Any Library
			{
	    		ArrayList<String> filesBmc = new ArrayList<String>();
				FileUtils.GetFileList(lib, filesBmc, new String[]{".bmc"}, false);
			    for (String n:filesBmc)
			    {
			    	if (n.lastIndexOf(".bmc") != -1 )
			    	{
			    		String png = n.replace(".bmc",".png");
			    		if (new File(png).exists()== false)	// Not exist create the icon in the dir
					    {
			    			Object[] infos = ReadIconAndInfo(n,cx,cx);
					    	// Element 0 of the native result is taken as the icon bitmap.
					    	Bitmap bmp = (Bitmap)infos[0];
					    	BitmapUtils.Save(n.replace(".bmc",".png"), bmp);
					    }
			    	}
			    }
			}
		}
		catch(Exception e){FileUtils.AddToLog(e);}
	}
	/**
	 * Creates icons for the .bmc files bundled in assets under Library/<lib>/. It writes them to
	 * the same relative path under dataDir, and unlike ExtractNewLibIcons it overwrites PNGs that
	 * already exist. Only IOException is caught here.
	 */
	public static void ExtractAssetsLibIcons()
	{
		try
		{
		   	String[] libs = AGlobals.contextApp.getAssets().list("Library");
		   	int cx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,AGlobals.GetDisplayMetrcs());
    		if(libs != null) 
        	{
    		    for(String lib : libs) 
    		    {
    		    	String path = "Library/" + lib;
    				String[] list = AGlobals.contextApp.getAssets().list(path);
    				if (list != null)
    				{
	    			   for (String file:list)
	    			   {
	    				   if (file.lastIndexOf(".bmc") != -1 )
	    				   {
	    					   Object[] infos = ReadIconAndInfo(path+"/"+file,cx,cx);
	    					   Bitmap bmp = (Bitmap)infos[0];
	    					   String png = AGlobals.contextApp.getApplicationInfo().dataDir+"/"+(path+"/"+file).replace(".bmc",".png");
	    					   BitmapUtils.Save(png, bmp);
	    				   }
	    			   }
	    			}
    		    }
        	}
		}
	    catch( java.io.IOException e) 
	    {
	    	FileUtils.AddToLog(e);
	    }
	}
	public static boolean OnAutoSave()		{return onAutoSave();}	
	/**
	 * Reports the level held in MainActivity.currentLevel.
	 */
	public static int Level(){return MainActivity.currentLevel;}
	/**
	 * Writes the zip bytes to a temp file, unpacks it into dataDir/Library, then creates icons for
	 * the new designs. If Save returns false, nothing is unpacked. The temp file is deleted afterwards;
	 * on any exception it is deleted and the error rethrown as IOException.
	 */
	public static void InstallDesignLibrary(byte[] data) throws IOException
{
	// The temporary archive is created in AGlobals.cachePath and deleted on both the normal and
	// the exception path.
	File zipFile = File.createTempFile("xxx", ".zip", new File(AGlobals.cachePath));
	try
	{
	   if (FileUtils.Save(zipFile, data))
	   {
		   FileUtils.UnZip(zipFile, new File(AGlobals.contextApp.getApplicationInfo().dataDir+"/Library"));
		   CEOSDoc.ExtractNewLibIcons();
	   }
	   zipFile.delete();
	}
	catch (Exception e)
	{
	   zipFile.delete();
	   throw new IOException(e);
	}
}
	/**
	 * Follows the same temp-file flow as InstallDesignLibrary, but unpacks into the dataDir root
	 * and then reloads fonts through CEOSFontTool instead of creating icons. If Save returns
	 * false, nothing is unpacked or reloaded.
	 */
	public static void InstallDownloadFonts(byte[] data) throws IOException
{
	File zipFile = File.createTempFile("xxx", ".zip", new File(AGlobals.cachePath));
	try
	{
	   if (FileUtils.Save(zipFile, data))
	   {
		   FileUtils.UnZip(zipFile, new File(AGlobals.contextApp.getApplicationInfo().dataDir));
		   CEOSFontTool.ReloadFonts();
	   }
	   zipFile.delete();
	}
	catch (Exception e)
	{
	   zipFile.delete();
	   throw new IOException(e);
	}
}

	public native static void SetDensity(int d);
	public native static void CheckDesignPositionAgainstHoop();
	public native static void RepeatDesign(int numHideoffs, float hideoffAmountX, int numinRows, float hideoffAmountY);
	public native static void ReoorderByColor();
	public native static void ResizeDesign(float width, float height);
	public native static  RectF GetBoundRect();
	public native static RectF  GetSelectBoundRect();
	/**
	 * Java-side start settings that no code here reads. START_SELECT and START_TEXT below share
	 * the value 0.
	 */
	public static int starViewType = 1;
	public static String startFont = null;
	public native static void SetFabric(String fabricName);
	public native static String GetCurrentFabric();
	public native static int GetScreenColor();
	public native static void SetScreenColor(int screenColor);
	public native static Bitmap[] GetHoopPreviews(int cx, int cy);
	public native static void SetHoop(int h);
	public native static int GetHoop();
	public native static CF_Size GetMaxHoopDimensions();
	public native static String GetNameSelectedHoop();
	public native static void SetNameSelectedHoop(String n);
	public native static Bitmap[] LoadHoopPreviews(String[] names ,int cx,int cy);
	public native static int SetGrid(boolean v);
	public native static boolean IsGrid();
	public static int START_SELECT = 0;
	public static int START_TEXT = 0;

}
