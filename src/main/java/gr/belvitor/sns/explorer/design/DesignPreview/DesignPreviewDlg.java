/*
 * Dialog that previews one design entry: it reads a square icon of 200 dp and an HTML info text
 * from the entry's URL and shows them with a negative button, a delete button for device files and
 * a select button. When nothing can be read, no view or buttons are set and fValid stays false.
 * Delete asks for confirmation in a message box, and both delete and select hand off to the
 * current explorer activity, which acts on its own selected element.
 */
package gr.belvitor.sns.explorer.design.DesignPreview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.explorer.ParentExplorerActivity;
import gr.belvitor.sns.explorer.common.DirEntry;

import lib.common.CDialog;
import lib.common.EventIdle;
import lib.common.MessageBox;
import lib.utils.AGlobals;

public class DesignPreviewDlg extends CDialog
{
	public boolean fValid = false;
	DirEntry data;

	public DesignPreviewDlg(DirEntry data)
	{
		super(AGlobals.currentActivity);
		this.data = data;

		DisplayMetrics metrics = AGlobals.GetDisplayMetrcs(); // current metrics 
		// 200 dp converted to pixels for the screen density, e.g. 400 px at a density of 2.0, used
		// as both width and height of the icon.
		float dims = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.preview_design, null, false);

		// assign view
		setTitle(this.data.title.replaceAll("@",":"));
		TextView tv = (TextView) v.findViewById(R.id.texInfo);
		ImageView iv = (ImageView) v.findViewById(R.id.imagePreview);		
		 
		// Index 0 holds the bitmap and index 1 the info text; a null result leaves the dialog
		// empty.
		Object[] a = CEOSDoc.ReadIconAndInfo (this.data.img.url, (int) dims, (int) dims);
		if (a != null)
		{
			// Prefixing "" turns a null info string into the text "null" instead of passing null
			// to fromHtml.
			tv.setText(Html.fromHtml(""+(String) a[1]));
			tv.setMovementMethod(new ScrollingMovementMethod());
			iv.setImageBitmap((Bitmap) a[0]);				
			fValid = true;

			this.setView(v);
			// Width is 80% of the screen, e.g. 864 px on a 1080 px wide display; height is the
			// full screen height.
			SetDimensions((int) (metrics.widthPixels * 0.8), metrics.heightPixels);
			
			AddButton(DialogInterface.BUTTON_NEGATIVE, 2);
			String delete = AGlobals.ReadMenuString("IDR_BLOCKLIST_MENU", "IDC_DELETE");
			// only designs stored on the device (absolute paths) can be deleted
			if(this.data.img.url.substring(0,1).equals("/"))
				AddButton(DialogInterface.BUTTON_NEUTRAL, delete, 10);
			// The select button appears only when the dialog string table returns that entry.
			String[] dlg = AGlobals.ReadDialogStrings("IDW_CROSSSTITCH_STEP1", new String[]{"IDC_WIZ_CROSSSTITCH_SELECT_BTN"});
			if(dlg!=null)
			{
				AddButton(DialogInterface.BUTTON_POSITIVE, dlg[0], 1);
			}
		}

	}
	 
	@Override
	protected void OnCommand(int id)
	{
		if (id == 10)
		{
			// Result is set to 10 and the preview is closed before the confirmation opens; the
			// delete then acts on the explorer's selected element, not directly on data.
			Result = id;
			dismiss();
			EventIdle idle = new EventIdle("DeleteDialog");
			idle.Idle(100);
			idle.close();
			String s = AGlobals.ReadString("IDDS_DELETE_YES_NO");
			// 5 = yes/no box, 6 = "yes" answer
			MessageBox msgbox = new MessageBox(s, null, 5);
			if (msgbox.DoModal() == 6)			
				((ParentExplorerActivity)(AGlobals.currentActivity)).OnClickDeleteButton("");
			return;
		}
		super.OnCommand(id);
	}

	@Override
	public void OnOk()
	{		
		((ParentExplorerActivity)(AGlobals.currentActivity)).OnClickSelectButton("");
	}
	
}
