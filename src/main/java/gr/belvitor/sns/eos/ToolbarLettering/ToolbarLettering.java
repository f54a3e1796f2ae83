/*
 * Toolbar with two editable spinners, one for text spacing and one for text height, filled from
 * the current text action tool. Init must be called after inflation: it picks metric or inch
 * presets, converts the tool's stored values, and either selects the matching preset or shows the
 * value as custom text. It also registers onChangeHeight, so later height changes reported by the
 * tool update the height field. Hiding the toolbar clears both spinners' data.
 */
package gr.belvitor.sns.eos.ToolbarLettering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.CEOSTextAction;
import gr.belvitor.sns.eos.ViewActivity;

import java.util.Arrays;

import lib.common.ActionCallback;
import lib.common.EditableSpinner;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class ToolbarLettering extends LinearLayout {

    /**
     * Preset labels for the spacing spinner; each Init call replaces them.
     */
    String[] space ;
    String[] height ;
    View self = null;
    /**
     * True when the document's system metrics are metric. It picks the presets here and the
     * divisor in onChangeHeight.
     */
    boolean bMetric ;
    CEOSTextAction tool;

    public ToolbarLettering(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToolbarLettering(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarLettering(Context context ) {
        super(context );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void Init() {
        // Any failure here is logged and the rest of the setup is skipped.
        try {
            ((ViewActivity) AGlobals.currentActivity).OnStartMenuText() ;
            tool = (CEOSTextAction) ((ViewActivity) AGlobals.currentActivity).GetActionTool();

            self = this ;
            bMetric = CEOSDoc.GetSystemMetrics() == CEOSDoc.SYSTEM_METRIC  ;
            String lbl = null;
            String heightLbl = null;
            String value = null;
            if (bMetric) {
                // Arrays.binarySearch compares strings, so the spacing presets must stay in string
                // order; the heights are looked up in list order.
                space = new String[]{"0.0", "0.5", "1.0", "1.5", "2.0"};
                height = new String[]{"5.0", "10.0", "15.0", "20.0", "25.0", "30.0", "35.0"};
                lbl = getContext().getString(R.string.mm);
                heightLbl = getContext().getString(R.string.mm);
                // Dividing by 10 turns the tool's tenths of a millimetre into millimetres, e.g. 15
                // becomes 1.5.
                value = AGlobals.FloatToString(tool.tool.GetSpacings() / 10.0F);

            } else {
                space = new String[]{"0.0", "0.02", "0.04", "0.06", "0.08"};
                height = new String[]{"0.2", "0.4", "0.6", "0.8", "1.0", "1.2", "1.4"};
                lbl = getContext().getString(R.string.inch);
                heightLbl = getContext().getString(R.string.inch);
                // An inch is 254 tenths of a millimetre, so a stored 254 becomes 1.0.
                value = AGlobals.FloatToString(tool.tool.GetSpacings() / 254.0F);
            }
            int k;

            EditableSpinner edt = self.findViewById(R.id.fontSpacing);
            edt.Init();
            edt.InitData(space, lbl );
            edt.color = ContextCompat.getColor(getContext(), R.color.theme_bar_color);
            tool.tool.GetSpacings();
            // Preset value: select it; otherwise show the current value as custom text
            if(0<=(k=Arrays.binarySearch(space, value))) {
                edt.setSelection(k);
            }
            else {
                // With no matching preset, index 2 is selected and the exact value is then written
                // as text by a CSetText passed to tool.Run.
                edt.setSelection(2);
                tool.Run(new CSetText(edt, value));
            }

            edt = self.findViewById(R.id.fontSize);
            edt.Init();
            edt.InitData(height, heightLbl);
            edt.color = ContextCompat.getColor(getContext(), R.color.theme_bar_color);
            if (bMetric) {
                value = AGlobals.FloatToString(tool.tool.GetHeight() / 10.0F);
            } else {
                value = AGlobals.FloatToString(tool.tool.GetHeight() / 254.0F);
            }
            // The formatted value must equal a preset string exactly; any other text, such as a
            // different number of decimals, falls through to custom text.
            if( 0<=(k=Arrays.asList(height).indexOf(value))){
                edt.setSelection(k);
            }
            else {
                edt.setSelection(1);
                tool.Run(new CSetText(edt, value));
            }
            // The callback names its method as a string, so onChangeHeight must keep this name and
            // its Float parameter.
            ActionCallback callback = new ActionCallback(this,"onChangeHeight", Float.class);
            tool.tool.SetOnChangeHeightCallback(callback );
        }
        catch(Exception e) {
            FileUtils.AddToLog(e );
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Before Init, self is null and nothing is cleared.
        if(self != null && visibility == View.GONE) {
            EditableSpinner edt = self.findViewById(R.id.fontSpacing);
            edt.InitData(null, null );
            edt = self.findViewById(R.id.fontSize);
            edt.InitData(null, null );
        }
        super.setVisibility(visibility);
    }

    public void onChangeHeight(Float fHeight) {
        // Height changes are ignored while the tool's fLocl flag is set.
        if(tool.fLocl) return ;
        // Same tenths-of-a-millimetre conversion as in Init: divide by 10 for millimetres or by
        // 254 for inches.
        String value = AGlobals.FloatToString((bMetric) ? fHeight/10.0F : fHeight/254.0F);
        EditableSpinner edt = self.findViewById(R.id.fontSize);
        edt.SetText(value);
    }

    /**
     * Wraps one spinner text update so it can be handed to tool.Run instead of being set directly.
     */
    class CSetText implements Runnable {
        EditableSpinner edit ;
        String   s;
        CSetText( EditableSpinner edt, String s) {
            this.edit = edt ;
            this.s = s ;
        }

        @Override
        public void run() {
            edit.SetText(s  );
        }
    }
}
