/*
 * Builds a dialog showing the current design's size, stitch count and colour list, read from
 * CEOSDoc and CEOSColorTool when the dialog is constructed. Sizes appear in millimetres or inches
 * according to the document's system metric setting. The Print button closes the dialog before a
 * print is started through the activity's action tool.
 */
package gr.belvitor.sns.eos.DialogDesignInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSColorTool;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.DialogStitchColors.ListColorsAdapter;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.CDialog;
import lib.utils.AGlobals;

public class DesignInfoAlertDlg extends CDialog
{
    /**
     * Set once in InitControls, before any value is formatted.
     */
    boolean m_bMetric = true;

    public DesignInfoAlertDlg(Context context)
    {
        super(context, AGlobals.SINGER_DIALOG_THEME);
        InitControls();
    }

    void InitControls()
    {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.design_info, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        m_bMetric = (CEOSDoc.GetSystemMetrics() == CEOSDoc.SYSTEM_METRIC);

        ((TextView)view.findViewById(R.id.designInfoColorsTextView)).setText(AGlobals.ReadString("IDS_DESIGN_COLORS"));
        ((TextView)view.findViewById(R.id.designInfoDimensionsTextView)).setText(AGlobals.ReadString("IDS_DIALOG_DIMENSIONS"));
        ((TextView)view.findViewById(R.id.designInfoStichCountTextView)).setText(AGlobals.ReadString("IDS_DIALOG_STITCHES"));

        TextView textView = (TextView)view.findViewById(R.id.designInfoDimensionsValueTextView);
        RectF rect = CEOSDoc.GetBoundRect();
        // abs keeps the displayed size positive if the bound rectangle's edges are reversed.
        textView.setText(String.format("%sx%s %s", GetValue(Math.abs(rect.width())), GetValue(Math.abs(rect.height())), GetDim()));

        textView = (TextView)view.findViewById(R.id.designInfoStichCountValueTextView);
        textView.setText("" + CEOSDoc.numStitches);

        String designColors[] = CEOSColorTool.GetDesignColors();
        ListColorsAdapter adapterCD = new ListColorsAdapter(null, designColors, false);
        textView = (TextView)view.findViewById(R.id.designInfoColorsValueTextView);
        // Three array entries per colour, so 12 entries show 4.
        textView.setText("" + designColors.length / 3);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.selectColorColorsListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(AGlobals.currentActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterCD);

        setView(view);

        // Command ids: 1 = OK, 2 = Print
        AddButton(DialogInterface.BUTTON_POSITIVE, 1);
        AddButton(DialogInterface.BUTTON_NEGATIVE, "Print", 2);
    }

    String GetValue(float fValue)
    {
        // Bounds are divided by 10 for millimetres and by 254 for inches, i.e. stored in tenths of
        // a millimetre; 1234 shows as 123.4 mm or 4.86 in.
        String value = m_bMetric ? String.format("%.1f", fValue / 10.0f) : String.format("%.2f", fValue / 254.0f);
        // String.format follows the default locale, which may write a decimal comma; swapping it
        // for a dot keeps the output uniform.
        if (value.lastIndexOf(",") != -1)
        {
            value = value.replace(',', '.');
        }
        return value;
    }

    String GetDim()
    {
        return m_bMetric ? getContext().getString(R.string.mm) : getContext().getString(R.string.inch);
    }

    @Override
    public void OnCommand(int nId)
    {
        // The dialog closes for every command; for Print, the job is posted 100 ms later on this
        // thread's looper, so it starts after the dialog has gone.
        dismiss();

        if (nId == 2)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ((ViewActivity)(AGlobals.currentActivity)).GetActionTool().Print();
                }
            }, 100);
        }
    }
}
