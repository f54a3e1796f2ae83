/*
 * Shows one font entry's preview image in a dialog and lets the user pick it. The constructor
 * loads the bitmap from the entry's image url, sets the entry's title as the dialog title and adds
 * a negative button and a positive button. The positive button's label comes from the dialog
 * string table, or from the select resource if that returns null. OnOk passes the entry's title to
 * the current explorer activity, and dismiss frees the bitmap afterwards.
 */
package gr.belvitor.sns.explorer.font.official;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.ParentExplorerActivity;
import gr.belvitor.sns.explorer.common.DirEntry;

import lib.common.CDialog;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class PreviewOfficialFont extends CDialog {
    DirEntry data;

    public PreviewOfficialFont(DirEntry data) {
        super(AGlobals.currentActivity);
        this.data = data;
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, AGlobals.GetDisplayMetrcs());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.preview_oficial_font, null);
        setTitle(this.data.title);
        try {
            // If loading throws, the error is only logged and bitmap stays null, so the ImageView
            // below shows no image and the dialog still opens.
            bitmap = BitmapUtils.Load(data.img.url, 1);
        } catch (Exception e) {
            FileUtils.AddToLog(e);
        }
        ImageView imgPreview = (ImageView) view.findViewById(R.id.imagePreview);
        imgPreview.setImageBitmap(bitmap);

        setView(view);
        AddButton(DialogInterface.BUTTON_NEGATIVE, 2);
        String[] items = AGlobals
                .ReadDialogStrings("IDW_PHOTOSTITCH_IMAGE_SELECTION",
                        new String[]{"IDC_WIZ_PHOTOSTITCH_SELECT_BTN"});
        String title = ((items != null) ? items[0] : getContext().getString(R.string.select));
        AddButton(DialogInterface.BUTTON_POSITIVE, title, 1);
    }

    /**
     * Owned by this dialog: loaded in the constructor and recycled in dismiss.
     */
    Bitmap bitmap;

    @Override
    public void OnOk() {
        // The cast requires the current activity to be a ParentExplorerActivity; any other
        // activity type throws ClassCastException here.
        ParentExplorerActivity activity = (ParentExplorerActivity) AGlobals
                .currentActivity;
        activity.OnClickSelectButton(data.title);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The isRecycled check makes a second dismiss harmless, and the null check covers a failed
        // load.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();

    }
}
