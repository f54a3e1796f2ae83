/*
 * Base activity that records the activity current at its creation as its parent. It also provides
 * screen ID constants and empty menu tables, mapping item names to callbacks, for subclasses to
 * fill.
 */
package gr.belvitor.sns;

import android.os.Bundle;

import java.util.HashMap;

import lib.OrientActivity;
import lib.common.ActionCallback;
import lib.utils.AGlobals;

public class ParentFromMainAndViewActivity extends OrientActivity {
	public final int ID_SPLASH = 100;
	public final int ID_MENU = 101;
	public final int ID_LOAD_AUTOPANCH = 102;
	public final int ID_LOAD_DESIGN   = 103;
	public final int ID_MAIN_VIEW = 104;
	public final int ID_LOAD_TEXT = 105;
	public final int ID_LOAD_SETTING = 106;
	public final int ID_LOAD_PHOTO	 = 107;
	public final int ID_LOAD_CROSS	 = 108;

	public HashMap<String,ActionCallback> menuFontDir = new HashMap<>();
	public HashMap<String,ActionCallback> menuMainMenu = new HashMap<>();
	public HashMap<String,ActionCallback> menuImageDir = new HashMap<>();
	public HashMap<String,ActionCallback> menuDesignDir = new HashMap<>();
	public HashMap<String,ActionCallback> menuSystemSetting = new HashMap<>();
	public HashMap<String,ActionCallback> menuMainView = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the parent is read from AGlobals.currentActivity before
		// this activity's own creation proceeds.
		SetParent(AGlobals.currentActivity);
		super.onCreate(savedInstanceState);
	}
}
