/*
 * Builds a dialog that renders sample text in a chosen font file and lets the user pick that font.
 * The typeface is loaded from the entry's img.url path, and the sample text comes from the entry's
 * any field. The dialog is 80% of the screen wide, with a cancel button and a select button;
 * confirming sends the font path to the current explorer activity.
 */
package gr.belvitor.sns.explorer.font.local;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.ParentExplorerActivity;
import gr.belvitor.sns.explorer.common.DirEntry;

import lib.common.CDialog;
import lib.utils.AGlobals;

public class PreviewLocalFonts extends CDialog {
    DirEntry data;
    public PreviewLocalFonts(DirEntry data) {
        super(AGlobals.currentActivity);
        this.data=data;
        final DisplayMetrics scale = AGlobals.GetDisplayMetrcs();
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, scale);

        LayoutInflater  inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.preview_local_font,null);

        setTitle(this.data.title);

        TextView view = (TextView) v.findViewById(R.id.imagePreview);
        // The font is read straight from the file path, so the path must point to a loadable font
        // file.
        Typeface tf = Typeface.createFromFile(this.data.img.url);
        view.setTypeface(tf);
        // any is expected to hold the preview String attached by TaskReadDirFonts from the third
        // slot of a worker result.
        String preview=(String)this.data.any;
        // The length limit equals the preview text's own length, so the text fits exactly as
        // given.
        view.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(preview.length())              });
        view.setText(preview);
        view.setMovementMethod(new ScrollingMovementMethod());
        setView(v);


        // For example, a 1080-pixel-wide screen gives an 864-pixel dialog; the height passed is
        // the full screen height.
        int dlg_width=(int)(scale.widthPixels*0.8);
        SetDimensions(dlg_width, scale.heightPixels);

        AddButton(DialogInterface.BUTTON_NEGATIVE,2);
        String [] captions=AGlobals.ReadDialogStrings("IDW_PHOTOSTITCH_IMAGE_SELECTION", new String[]{"IDC_WIZ_PHOTOSTITCH_SELECT_BTN"});
        // The caption comes from the dialog string table when available, and from the select
        // string resource otherwise.
        AddButton(DialogInterface.BUTTON_POSITIVE, captions!=null ? captions[0] : this.getContext().getString(R.string.select), 1);

    }
    @Override
    public void OnOk(){
        // AGlobals.currentActivity must be a ParentExplorerActivity, or the cast throws.
        ParentExplorerActivity parent = (ParentExplorerActivity) AGlobals.currentActivity;
        parent.OnClickSelectButton(data.img.url);
    }
}
