package lib;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.R;

import lib.common.AActivity;
import lib.common.IResultFragmentDlg;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

/**
 * An AActivity that hosts one panel fragment in its CPanelDialog R.id.dialogContainer.
 * DialogHide slides the panel out; the panel's fragment then calls CloseDialog (from its
 * OnDestroyDialog callback), which removes the fragment and runs its GetResult() 500 ms later.
 */
public class OrientActivity extends AActivity
{
	/** The fragment shown in R.id.dialogContainer, or null. */
	protected Fragment panel = null;

	@Override
	public void showFragment(Fragment fragment, int containerId, Bundle args)
	{
		super.showFragment(fragment, containerId, args);
		if (containerId == R.id.dialogContainer)
			panel = fragment;
	}

	@Override
	public void dismissFragment(Fragment fragment)
	{
		super.dismissFragment(fragment);
		if (fragment == panel)
			panel = null;
	}

	/** Hides the panel; its fragment's destroy callback then calls CloseDialog. */
	public void DialogHide()
	{
		if (panel == null)
			return;
		View c = findViewById(R.id.dialogContainer);
		if (c instanceof CPanelDialog)
			((CPanelDialog) c).Hide();
		else
			CloseDialog();
	}

	/** Removes the panel fragment and runs its result 500 ms later. */
	public void CloseDialog()
	{
		if (panel == null)
			return;
		Runnable result = (panel instanceof IResultFragmentDlg) ? ((IResultFragmentDlg) panel).GetResult() : null;
		AGlobals.ShowKeyboard(false);
		dismissFragment(panel);
		panel = null;
		if (result != null)
			AGlobals.rootHandler.Send(result, 500);
	}
}
