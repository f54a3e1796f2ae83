/*
 * Shows a four-column grid of thread colours in a dialog and reports the chosen colour back to a
 * caller. The data array holds names and #rrggbb strings in pairs, so grid position p maps to
 * entries 2p and 2p+1. The constructor builds the view and preselects the pair that contains
 * seldefColor. OnInitDialog then disables Select and scrolls to that pair. The adapter calls
 * OnClick on each change of selection, and OnCommand passes the chosen pair's name index to the
 * caller before closing.
 */
package gr.belvitor.sns.eos.DialogStitchColors;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;

import lib.common.CDialog;
import lib.utils.AGlobals;

public class ThreadColorsDlg extends CDialog
{
    /**
     * Receives the whole pair array and the index of the chosen pair's name entry, so the matching
     * colour string is at selectedPos + 1.
     */
    public interface ISelectPaletteColor
    {
        void OnSelectPaletteColor(String[] data, int selectedPos);

    }

    ThreadColorsDlgAdapter listColorsAdapter;
    /**
     * Grid position preselected when the dialog opened, or -1. It stays fixed while the adapter
     * tracks the current choice.
     */
    int selectedPos = -1;
    /**
     * Whether the Select button is currently enabled.
     */
    boolean fOk = false;
    String[] data; // name,#rrggbb,name,#rrggbb
    ThreadColorsDlg.ISelectPaletteColor parent;
    View mView;
    public ThreadColorsDlg(ThreadColorsDlg.ISelectPaletteColor parent, String[] data, String seldefColor)
    {
        super(AGlobals.currentActivity, AGlobals.SINGER_DIALOG_THEME);
        this.data = data;
        this.parent = parent;
        InitControls(seldefColor);
    }
    void InitControls(String seldefColor)
    {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_threads_pallete, null);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setView(mView);

        AddButton(DialogInterface.BUTTON_NEGATIVE, 2);

        String[] strs = AGlobals.ReadDialogStrings("IDW_PHOTOSTITCH_IMAGE_SELECTION", new String[]{"IDC_WIZ_PHOTOSTITCH_SELECT_BTN"});
        String s = (strs != null) ? strs[0] : getContext().getString(R.string.select);
        AddButton(DialogInterface.BUTTON_POSITIVE, s, 1);

        RecyclerView threadsPaletteGridView = mView.findViewById(R.id.selectPaletteColorGridView);
        GridLayoutManager layoutManager = new GridLayoutManager(AGlobals.currentActivity, 4);
        threadsPaletteGridView.setLayoutManager(layoutManager);

        selectedPos = -1;
        // Either entry of a pair may match. For example, a match at index 5 gives pair 5 / 2 = 2.
        // With no match, the grid starts with nothing selected.
        for (int i = 0, l = data.length; i < l ; i ++)
        {
            if (data[i].equals(seldefColor))
            {
                selectedPos = i / 2;
                break;
            }
        }
        listColorsAdapter = new ThreadColorsDlgAdapter(this, data, selectedPos);
        threadsPaletteGridView.setAdapter(listColorsAdapter);

    }

    @Override
    public void OnInitDialog()
    {
        // Select starts disabled and is only enabled by OnClick once the choice moves away from
        // the preselected pair.
        Button select = getButton(DialogInterface.BUTTON_POSITIVE);
        select.setEnabled(false);
        RecyclerView threadsPaletteGridView = mView.findViewById(R.id.selectPaletteColorGridView);
        threadsPaletteGridView.scrollToPosition(selectedPos);

    }

    public void OnClick(int pos)
    {
        // pos is the new selection. Select is enabled when the choice leaves the preselected pair
        // and disabled again when it returns to it, so the unchanged colour cannot be confirmed.
        if (fOk == false && selectedPos != pos)
        {
            Button select = getButton(DialogInterface.BUTTON_POSITIVE);
            select.setEnabled(true);
            fOk = true;
        }
        else if (fOk == true && selectedPos == pos)
        {
            Button select = getButton(DialogInterface.BUTTON_POSITIVE);
            select.setEnabled(false);
            fOk = false;
        }
    }
    @Override
    protected void OnCommand(int id)
    {
        switch (id)
        {
        case 1:
            // The adapter's selection is converted from a grid position to the index of that
            // pair's name entry.
            parent.OnSelectPaletteColor(data, listColorsAdapter.selectedPos * 2);
            break;
        }
        // Every command, including the negative button's id 2, closes the dialog. Only id 1
        // reports a result.
        this.dismiss();
    }
}
