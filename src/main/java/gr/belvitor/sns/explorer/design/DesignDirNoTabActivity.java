/*
 * Activity for picking a design, with a drop-down that switches between a device list (position 0)
 * and a library list (position 1), both shown as fragments in the same container. On create it
 * takes its exit, cancel and open entries from the menuDesignDir map of the activity that was
 * current before it, or else of the main activity, then starts on the library. positionSp tracks
 * the shown tab, so choosing the tab already shown does nothing. Select returns the chosen
 * element's URL as the "result" extra and finishes; delete goes to the shown fragment.
 */
package gr.belvitor.sns.explorer.design;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import gr.belvitor.sns.MainActivity;
import gr.belvitor.sns.ParentFromMainAndViewActivity;
import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.ParentExplorerActivity;
import gr.belvitor.sns.explorer.design.Local.TabDesignRecycle;
import gr.belvitor.sns.explorer.design.library.TabDesignLibrary;

import lib.common.ActionCallback;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class DesignDirNoTabActivity extends ParentExplorerActivity
{
	TabDesignLibrary library = new TabDesignLibrary();
	TabDesignRecycle local = new TabDesignRecycle();

	@Override
	protected void onDestroy ()
	{
		menuTabView.setAdapter(null);
		super.onDestroy();
		library.OnDestroy();
		local.OnDestroy();
		library = null;
		local = null;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{ 
		// The activity that is current before super.onCreate runs decides which menu map supplies
		// the exit, cancel and open entries.
		Activity curr = AGlobals.currentActivity;
		super.onCreate(savedInstanceState);
		try
		{
			if (curr instanceof ParentFromMainAndViewActivity)
			{
				ParentFromMainAndViewActivity a = ((ParentFromMainAndViewActivity) curr);
				onexit = a.menuDesignDir.get("exit");
				oncancel = a.menuDesignDir.get("cancel");				
				open = a.menuDesignDir.get("open");
			}			
			else
			{ 
				onexit = MainActivity.mainActivity.menuDesignDir.get("exit");
				oncancel = MainActivity.mainActivity.menuDesignDir.get("cancel");				
				open = MainActivity.mainActivity.menuDesignDir.get("open");
			}
		} catch (Exception e)
		{
			// A missing map or main activity is only logged, and the three entries keep their
			// previous values.
			FileUtils.AddToLog(e);
		}

		
		
		transaction = getSupportFragmentManager().beginTransaction();
		TextView t = (TextView) this.findViewById(R.id.textTitle);
		// The menu string is preferred; the string resource is used only when ReadMenuString
		// returns null.
		String title = AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_FILE_OPEN");
		if (title != null)
			t.setText(title);
		else
			t.setText(AGlobals.GetString("home_view_manage_designs"));
		// Position 1 is "Library" in the list passed to Init, so the library is the starting tab.
		positionSp = 1;
		menuTabView.Init(new String[]{"Device", "Library"}, positionSp, new ActionCallback(this, "OnMenu", int.class));
		ShowLocalLibrary();
		// getBottom is the view's bottom edge in pixels, used as the drop-down offset so the list
		// opens below the tab view; before layout it can be 0, which is why OnMenu and
		// ActionMenuId set it again.
		int hh = menuTabView.getBottom();
		menuTabView.setDropDownVerticalOffset(hh);

	}
 

	void ShowLocalLibrary()
	{
		TextView t = (TextView) this.findViewById(R.id.textTitle);
		t.setVisibility(View.GONE);

		fragment = library;

		transaction = getSupportFragmentManager().beginTransaction();
		// A value of -1 means no tab has been shown, so the fragment is added without animation;
		// onCreate sets 1 first, so its first call takes the replace branch.
		if (positionSp != -1)
		{
			transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right);
			transaction.replace(R.id.viewTab, fragment);
		}
		else
		{
			positionSp = 1;
			transaction.add(R.id.viewTab, fragment);
		}

		// Every switch goes on the back stack, so Back returns to the fragment shown before.
		transaction.addToBackStack(null);
		// Commit the transaction
		transaction.commit();
	}

	void ShowLocalDirectory()
	{
		TextView t = (TextView) this.findViewById(R.id.textTitle);
		t.setVisibility(View.VISIBLE);

		transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right);
		fragment = local;
		transaction.replace(R.id.viewTab, fragment);
		transaction.addToBackStack(null);
		// Commit the transaction
		transaction.commit();
		positionSp = 0;
		
	}

	@Override
	protected void ActionMenuId(int menuId)
	{
		findViewById(R.id.AppBar);
		int hh = menuTabView.getBottom();
		menuTabView.setDropDownVerticalOffset(hh);
		// menuId is used as a tab index: 0 shows the device list and any other value the library;
		// the base class then handles the id as well.
		if (positionSp != menuId)
		{
			if (menuId == 0)
				ShowLocalDirectory();
			else
				ShowLocalLibrary();
		}
		super.ActionMenuId(menuId);
	}

	public void OnMenu(int i)
	{
		findViewById(R.id.AppBar);
		int hh = menuTabView.getBottom();
		menuTabView.setDropDownVerticalOffset(hh);
		if (positionSp != i)
		{
			if (i == 0)
				ShowLocalDirectory();
			else
				ShowLocalLibrary();
			// Stored here because ShowLocalLibrary does not record library selections itself.
			positionSp = i;
		}

	}

	@Override
	public void OnClickSelectButton(String id)
	{
		returnIntent = new Intent();
		// With nothing selected no result is set, so the caller gets the default RESULT_CANCELED.
		if (fragment.GetSelectedElement() != null)
		{
			returnIntent.putExtra("result", fragment.GetSelectedElement().img.url);
			setResult(RESULT_OK, returnIntent);
		}
		finish();
	}
	
	@Override
	public void OnClickDeleteButton(String id)
	{
		fragment.DeleteSelectedElement();
	}

}
