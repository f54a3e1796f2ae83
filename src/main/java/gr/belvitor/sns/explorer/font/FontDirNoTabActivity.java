/*
 * Lets the user pick a font from three tabs and returns the choice to the caller. Each tab shows
 * one reused fragment in R.id.viewTab: index 0 shows official, 1 shows local, and any other index
 * shows download. The inherited positionSp and fragment fields record which tab and fragment are
 * current. OnClickSelectButton reads those fields, puts the choice in the "result" extra and the
 * CEOSDoc start fields, then finishes the activity.
 */
package gr.belvitor.sns.explorer.font;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import gr.belvitor.sns.MainActivity;
import gr.belvitor.sns.ParentFromMainAndViewActivity;
import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.explorer.ParentExplorerActivity;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.font.download.DownloadFontTabRecycle;
import gr.belvitor.sns.explorer.font.local.TabFontsRecycle;
import gr.belvitor.sns.explorer.font.official.TabOfficialFont;

import lib.common.ActionCallback;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class FontDirNoTabActivity extends ParentExplorerActivity {
	/**
	 * Each tab fragment is created once per activity and the same instance is reused every time
	 * its tab is shown again.
	 */
	TabOfficialFont official=new TabOfficialFont();
	TabFontsRecycle local=new TabFontsRecycle();
	DownloadFontTabRecycle download=new DownloadFontTabRecycle();
	
	@Override
	protected void onDestroy() {
		menuTabView.setAdapter(null);
	    super.onDestroy();
        official.OnDestroy();
        local.OnDestroy();
        
        official=null;
        local=null;
	}
   /**
    * With a null argument, the selection falls back to the current fragment's selected entry: its
    * title on tab 0, otherwise img.url. If nothing is selected, the activity stays open and no
    * result is set.
    */
   public void OnClickSelectButton(String selection) {
		if(selection==null){
			if(fragment.CheckSelect())
			{
				DirEntry entry = fragment.GetSelectedElement();
				if (entry != null) {
					if(positionSp==0)selection=entry.title;
					else selection=entry.img.url;
				}
			}
		}
		if(selection!=null){
			returnIntent = new Intent();
			returnIntent.putExtra("result",selection);
			CEOSDoc.starViewType = CEOSDoc.START_TEXT;
			CEOSDoc.startFont=selection;
			setResult(RESULT_OK,returnIntent);
			finish();
		}
   }

	protected void onCreate(Bundle savedInstanceState) {

		final Activity c = AGlobals.currentActivity;
		
		super.onCreate(savedInstanceState);
		try {
			// The exit, cancel and open entries come from the launching activity when it is a
			// ParentFromMainAndViewActivity, otherwise from MainActivity. Any exception here, for
			// example a missing MainActivity instance, is only logged and startup continues.
			if(c instanceof ParentFromMainAndViewActivity)
			{
				ParentFromMainAndViewActivity pa=(ParentFromMainAndViewActivity)c;
				onexit = pa.menuFontDir.get("exit");
				oncancel = pa.menuFontDir.get("cancel");
				open = pa.menuFontDir.get("open");
			}
			else
			{
				onexit = MainActivity.mainActivity.menuFontDir.get("exit");
				oncancel = MainActivity.mainActivity.menuFontDir.get("cancel");
				open = MainActivity.mainActivity.menuFontDir.get("open");
			}
			
		} catch (Exception e) {
			FileUtils.AddToLog(e);
		}

		TextView tx = (TextView) findViewById(R.id.textTitle);
		// Uses the menu string for the title when one exists, else the "home_view_add_text"
		// string.
		String title=AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_TOGGLE_LETTERING");
		if (title != null) tx.setText(title);
		else tx.setText(AGlobals.GetString("home_view_add_text"));

		// positionSp is 0 on both sides of Init, so ShowOfficial takes its replace branch; the add
		// branch runs only when positionSp is -1.
		positionSp=0;
		menuTabView.Init(new String[] { "Device", "System","Web" } , 0, new ActionCallback(this, "OnMenu", int.class));
		positionSp=0;
		ShowOfficial();
		menuTabView.setSelection(0);

	}

	void ShowOfficial() {
		transaction = getSupportFragmentManager().beginTransaction();
		fragment=official;
		// A positionSp of -1 means no fragment has been placed yet, so the fragment is added and
		// the tab index reset to 0; otherwise it replaces the current one with a slide animation.
		if (positionSp != -1) {
			transaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_in_right);
			transaction.replace(R.id.viewTab, fragment);

		} else {
			positionSp = 0;
			transaction.add(R.id.viewTab, fragment);
		}

		// Every tab switch is pushed onto the back stack, so Back undoes switches before leaving
		// the activity.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	void ShowLocalDirectory() {
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_in_right);

		fragment= local;
		transaction.replace(R.id.viewTab, fragment);
		transaction.addToBackStack(null);
		transaction.commit();				
	}
	void ShowDownload() {
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_in_right);

		fragment= download;
		transaction.replace(R.id.viewTab, fragment);
		transaction.addToBackStack(null);
		transaction.commit();				
	}
	/**
	 * Aligns the dropdown just below the tab menu, then switches fragments only when id differs
	 * from positionSp. This method leaves positionSp unchanged itself and passes id on to
	 * super.ActionMenuId.
	 */
	protected void ActionMenuId(int id) {
		findViewById(R.id.AppBar);
		int bottom =menuTabView.getBottom();
		menuTabView.setDropDownVerticalOffset(bottom);
		
		if(positionSp==id) return;
		if(positionSp!=id)
		{
			if (id == 0) {
				ShowOfficial();				
			} else if (id == 1) {
				ShowLocalDirectory();
			} else {
				ShowDownload();
			}
		}

		super.ActionMenuId(id);
	}

	/**
	 * Registered in onCreate through ActionCallback by the name "OnMenu" with an int parameter, so
	 * renaming it or changing its signature breaks the tab callback. It stores selMode in
	 * positionSp after switching, so picking the current tab again only forwards to
	 * super.ActionMenuId.
	 */
	public void OnMenu(int selMode) {
		findViewById(R.id.AppBar);
		int bottom =menuTabView.getBottom();
		menuTabView.setDropDownVerticalOffset(bottom);
		
		if(positionSp!=selMode)
		{
			if (selMode == 0) {
				ShowOfficial();
			} else if (selMode == 1) {
				ShowLocalDirectory();
			} else {
				ShowDownload();
			}
			positionSp=selMode;
		}
		super.ActionMenuId(selMode);
	}

}
