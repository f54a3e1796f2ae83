package lib.common;

import android.content.DialogInterface;

import gr.belvitor.sns.R;

import lib.utils.AGlobals;

/**
 * Modal message box on the current activity: new MessageBox(text, caption, type).DoModal() returns
 * the id of the pressed button (see CDialog for how DoModal waits). The two callers use two answer
 * codes for a yes/no box, and both are served as they read:
 * type 4: Yes = 1, No = 2 (MainActivity's autosave prompt takes 1 as "recover");
 * type 5: Yes = 6, No = 7 (DesignPreviewDlg's delete prompt takes 6 as "yes").
 * Any other type shows one OK button answering 1. Back or a touch outside answers 2.
 */
public class MessageBox extends CDialog {

	public MessageBox(String text, String caption, int type) {
		super(AGlobals.currentActivity);
		setMessage(text);
		if (caption != null)
			setTitle(caption);
		String yes = getContext().getString(R.string.lib_yes);
		String no = getContext().getString(R.string.lib_no);
		switch (type) {
		case 4:
			AddButton(DialogInterface.BUTTON_POSITIVE, yes, 1);
			AddButton(DialogInterface.BUTTON_NEGATIVE, no, 2);
			break;
		case 5:
			AddButton(DialogInterface.BUTTON_POSITIVE, yes, 6);
			AddButton(DialogInterface.BUTTON_NEGATIVE, no, 7);
			break;
		default:
			AddButton(DialogInterface.BUTTON_POSITIVE, 1);
			break;
		}
	}
}
