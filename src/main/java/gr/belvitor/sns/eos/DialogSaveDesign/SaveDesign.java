/*
 * Builds a modal save dialog that shows the document's current file name and a combo box of
 * writable design formats, with the document's own format preselected. Pressing the positive
 * button (command 1) cleans the typed name into result and stores the chosen format. Any other
 * command closes the dialog with result and format still null. path comes from the document when
 * the dialog is built and the dialog never changes it.
 */
package gr.belvitor.sns.eos.DialogSaveDesign;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;

import lib.common.ActionCallback;
import lib.common.CComboBox;
import lib.common.CDialog;
import lib.utils.AGlobals;

public class SaveDesign extends CDialog {

    public String path = null;
    public String result = null;
    public String format = null;
    View view=null;
    /**
     * Field initializers run after the super call, so getContext() already has the activity, and
     * view is set here before the constructor body looks up child views in it.
     */
    EditText filename= (view = LayoutInflater.from(getContext()).inflate(R.layout.disign_name,null)).findViewById(R.id.idName);

    public SaveDesign() {
        super(AGlobals.currentActivity);
        String title =  AGlobals.ReadString("IDS_TITLE_SAVEFILE");
        String name =  AGlobals.ReadString("IDS_DIALOG_FILENAME");
        TextView      str = view.findViewById(R.id.idStrName);
        String[] names = CEOSDoc.GetFileNameAndPath();
        path = names[0];
        String name1 = names[1];
        String format1 = "*" +names[2];
        filename.setText(name1);
        str.setText(name);
        setTitle(title);

        CComboBox      listMask = view.findViewById(R.id.idcFormat);
        String[] filter = AGlobals.MaskWriteDesign();
        // idx starts one past the end as a not-found marker.
        int idx = filter.length;
        for (int i=0; i<filter.length; i++) {
            // Each entry is given a leading star, so the match against format1 works whether or
            // not the mask had one. For example, {".dst", "*.pes"} with format ".pes" becomes
            // {"*.dst", "*.pes"} and matches at index 1.
            if(!filter[i].substring(0,1).equals("*"))
                filter[i] = "*"+ filter[i];
            if(filter[i].equals(format1))
                idx = i;
        }
        // With no match, the first format is preselected.
        if(idx==filter.length) idx = 0;
        // Removes the star that every entry now has, so the combo shows ".pes" rather than
        // "*.pes".
        for (int i=0; i<filter.length; i++ )
            filter[i] = filter[i].substring(1);
        SetDimensions((int)(AGlobals.GetDisplayMetrcs().widthPixels*0.8), 0);
        listMask.Init(filter,idx,new ActionCallback(this, "OnChangeSaveFormat", int.class));
        setView(view);
        AddButton(DialogInterface.BUTTON_NEGATIVE,  2);
        AddButton(DialogInterface.BUTTON_POSITIVE,  1);
    }
    public void OnChangeSaveFormat(int sel) {
    }
    protected void OnCommand(int id) {
        if(id==1) {
            result = filename.getText().toString().trim();
            // Colons become "@" before the general filter runs, so they are not turned into "_"
            // with the other characters.
            result = result.replaceAll(":", "@");
            // This regex class matches characters that are not allowed in file names, and each one
            // becomes "_". For example, "a/b?c" becomes "a_b_c".
            String filter = "[\\\\/:*?\"<>|]";
            result  = result.replaceAll(filter, "_" );
            CComboBox      listMask = view.findViewById(R.id.idcFormat);
            format = listMask.GetSelString();
        }
        EndDialog(id);
    }

}
