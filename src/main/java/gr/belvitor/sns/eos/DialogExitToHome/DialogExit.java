/*
 * Builds the exit dialog from the dialog_view_exit layout, fills its two text rows from strings
 * read through AGlobals, and binds three CMenuButtons to handlers that each end the dialog with
 * their own code: 2 for idCancel, 8 for idExit and 1 for idSaveAndExit.
 */
package gr.belvitor.sns.eos.DialogExitToHome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gr.belvitor.sns.R;

import lib.common.CDialog;
import lib.common.button.CMenuButton;
import lib.utils.AGlobals;

public class DialogExit extends CDialog {
	View view;

	public DialogExit(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		view = inflater.inflate(R.layout.dialog_view_exit, null);
		// Inflating with a null parent leaves the view without layout params, so they are set here
		// to fill the dialog.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		String saveTitle = AGlobals.ReadString("IDS_TITLE_SAVEFILE");
		String returnTitle = AGlobals.ReadString("IDS_EMB_RETURN");
		((TextView) view.findViewById(R.id.textReturnSave)).setText(saveTitle + "&" + returnTitle);
		((TextView) view.findViewById(R.id.textReturnNotSave)).setText(returnTitle);

		CMenuButton button = (CMenuButton) view.findViewById(R.id.idCancel);
		// The handler is named by a string, so renaming OnCancel, OnExit or OnSaveAndExit needs
		// the matching string changed too.
		button.SetCallback(this, "OnCancel");

		button = (CMenuButton) view.findViewById(R.id.idExit);
		button.SetCallback(this, "OnExit");

		button = (CMenuButton) view.findViewById(R.id.idSaveAndExit);
		button.SetCallback(this, "OnSaveAndExit");

		setView(view);
	}

	@Override
	public void OnCancel() {
		EndDialog(2);
	}

	public void OnExit() {
		EndDialog(8);
	}

	public void OnSaveAndExit() {
		EndDialog(1);
	}
}
