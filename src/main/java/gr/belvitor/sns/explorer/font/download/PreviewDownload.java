/*
 * Shows a dialog that previews one downloadable font entry: the supplied drawable, the font's
 * category, its subsets as HTML lines, and a list box of its variants with the saved choice
 * preselected. The entry's `any` field must hold a FontProperty, which both the constructor and
 * OnOk read. OnOk writes the chosen variant index back into that same FontProperty and then calls
 * the select handler of the current activity, which must be a ParentExplorerActivity.
 */
package gr.belvitor.sns.explorer.font.download;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.ParentExplorerActivity;
import gr.belvitor.sns.explorer.common.DirEntry;

import lib.common.CDialog;
import lib.common.CListBox;
import lib.utils.AGlobals;

//======================================================================================================================
public class PreviewDownload extends CDialog
{
    DirEntry    data;
    CListBox    box ;
    //------------------------------------------------------------------------------------------------------------------
    public PreviewDownload(Drawable drawable, DirEntry data)
    {
        // The dialog is built on AGlobals.currentActivity, so it must be created while that field
        // holds the live activity.
        super(AGlobals.currentActivity);
        this.data = data;
        AGlobals.GetDisplayMetrcs();
        View	view = LayoutInflater.from (getContext ()).inflate (R.layout.preview_download_font, null);

        setTitle(this.data.title);
        ImageView imageView =  (ImageView)view.findViewById(R.id.imagePreview);
        imageView.setImageDrawable(drawable);

        StringBuilder sb = new StringBuilder();
        // Throws ClassCastException if the entry's `any` is not a FontProperty.
        FontProperty font = (FontProperty)this.data.any;

        ((TextView)view.findViewById(R.id.idCategory)).setText(font.category);
        int n = font.subsets.size();

        // Each subset becomes one line ending in a break; for example, "latin" and "greek" give
        // "latin<br/>greek<br/>". The trim below removes only whitespace, so the last break stays.
        for(int i = 0 ; i < n ; i++)
            sb.append( String.format("%s<br/>",font.subsets.get(i)) );

        ((TextView)view.findViewById(R.id.texInfo)).setText
                ( Html.fromHtml( sb.toString().trim()) );

        box = (CListBox)view.findViewById(R.id.fontIndex);
        // Passing iSel preselects the variant chosen the last time the dialog was confirmed.
        box.Init(font.variants,font.iSel,null);
        box.setFastScrollAlwaysVisible(false);
        setView(view);
        AddButton( DialogInterface.BUTTON_NEGATIVE, 2);
        String[] s = AGlobals.ReadDialogStrings("IDW_PHOTOSTITCH_IMAGE_SELECTION",new String[]{"IDC_WIZ_PHOTOSTITCH_SELECT_BTN"});
        // Falls back to the app's own "select" string when ReadDialogStrings returns null.
        String text = s != null ? s[0] : getContext ().getString (R.string.select);
        AddButton(DialogInterface.BUTTON_POSITIVE, text, 1);
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void OnOk() {
        FontProperty	font = (FontProperty)data.any;
        // Stores the choice in the shared FontProperty, so the next dialog for this entry starts
        // on it (see the Init call above).
        font.iSel = box.GetSel();
        ((ParentExplorerActivity)AGlobals.currentActivity).OnClickSelectButton(null);
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void dismiss()
    {
        super.dismiss();
    }
} // class PreviewDownload
//======================================================================================================================
