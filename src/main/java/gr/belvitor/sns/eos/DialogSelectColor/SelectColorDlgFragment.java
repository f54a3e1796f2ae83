/*
 * Hosts a color-picking panel inside a CPanelDialog container, placed under the app bar next to
 * the button that opened it. The picker, the colored label and the code combo are kept in sync:
 * picking a code or a palette color, or moving the picker, updates the label. IDC_COMBO_CODES and
 * SetString are public entry points for filling the combo and labels. OK stores the picker color
 * in a Result that GetResult hands out, and running it later sets the current tool color and
 * redraws the view. Cancel leaves result null.
 */
package gr.belvitor.sns.eos.DialogSelectColor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.R;
import gr.belvitor.sns.colorpicker.ColorPicker;
import gr.belvitor.sns.eos.CEOSColorTool;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.CEOSTextAction;
import gr.belvitor.sns.eos.DialogStitchColors.ThreadColorsDlg;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.CComboBox;
import lib.common.IResultFragmentDlg;
import lib.common.OnLongClickCalback;
import lib.common.button.CMenuButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class SelectColorDlgFragment extends Fragment implements IResultFragmentDlg, ThreadColorsDlg.ISelectPaletteColor {
    View    self;
    /**
     * A deferred action returned by GetResult. It does anything only when the current activity is
     * a ViewActivity, and it also recolors the text-color button when the text tool is active.
     */
    class Result implements Runnable {
        int     color;
        @Override
        public void run() {
            Activity activity = AGlobals.currentActivity;
            if(activity instanceof ViewActivity) {
                CEOSColorTool.SetCurrentColor(color);
                if(((ViewActivity) activity).GetActionTool() instanceof CEOSTextAction) {
                    CMenuButton btn = activity.findViewById(R.id.textColor);
                    btn.SetColorUp(color);
                }
                CEOSDoc.cuurentView._Invalidate();
            }
        }
    }
    /**
     * Stays null until OK is pressed, so after Cancel GetResult returns null.
     */
    Result  result=null;
    /**
     * Name of the color last shown in the label. The palette dialog receives it as its starting
     * name.
     */
    String  curName = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrix = AGlobals.GetDisplayMetrcs();
        int[]       xy = new int[2];
        self=inflater.inflate(R.layout.dialog_select_color, container, false);

        // The panel height is the gap between the app bar's bottom and the on-screen top of the
        // fitToScreen view. For example, a bottom of 120 and a top of 900 give 780 pixels. The
        // width is half the screen.
        int Y  = getActivity().findViewById(R.id.AppBar).getBottom();
        View view = getActivity().findViewById(R.id.fitToScreen);
        view.getLocationOnScreen(xy);
        int dy = xy[1] - Y;
        self.setLayoutParams(new LinearLayout.LayoutParams(metrix.widthPixels/2,dy));

        // If the container is not a CPanelDialog, the failure is only logged and setup continues.
        try {
            CPanelDialog panel = (CPanelDialog)container;
            panel.SetOrient("Top");
            panel.Start();
            panel.SetCallbacks(new ActionCallback(this, "OnInitDialog"), new ActionCallback(this, "OnDestroyDialog"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The panel is anchored under the text-color button when the text tool is active, and
        // under the colors button otherwise.
        View btn = ((ViewActivity)getActivity()).GetActionTool() instanceof CEOSTextAction?
                getActivity().findViewById(R.id.textColor):
                getActivity().findViewById(R.id.colors);
        container.measure(0, 0);
        container.setTranslationY(Y);
        btn.getLocationOnScreen(xy);
        // X follows the anchor button but is capped at half the screen width, which keeps the
        // half-width panel on screen.
        container.setTranslationX(Math.min(xy[0], metrix.widthPixels/2));

        ColorPicker picker = self.findViewById(R.id.selectColorPicker);
        // Both final and in-progress picker changes only recolor the label. The color itself is
        // read from the picker on OK.
        picker.oncolorChanged = new ActionCallback(this, "OnColorChanging",int.class);
        picker.oncolorChanging = new ActionCallback(this, "OnColorChanging",int.class);
        CEOSColorTool.InitModalColorDialog(this);
        TextView colorText = self.findViewById(R.id.IDC_PICT_COLOR);
        // A long press on the label opens the palette dialog at the current color name.
        colorText.setOnLongClickListener(new OnLongClickCalback(this,"OnLongClickColor"));

        CMenuButton bn = self.findViewById(R.id.idCardCancel);
        bn.SetCallback(this, "OnCancel");
        bn = self.findViewById(R.id.idCardOk);
        bn.SetCallback(this, "OnOk");
        return self;
    }
    public void    OnLongClickColor(View v) {
        ThreadColorsDlg dlg = new ThreadColorsDlg(this, CEOSColorTool.GetPalleteColors(), curName);
        dlg.show();
    }
    public void OnDestroyDialog() {
        ((ViewActivity)getActivity()).CloseDialog();
    }
    public void OnCancel() {
        ((ViewActivity)getActivity()).DialogHide();
    }
    public void OnOk() {
        result = new Result();
        ColorPicker picker = self.findViewById(R.id.selectColorPicker);
        result.color = picker.GetColor();
        ((ViewActivity)getActivity()).DialogHide();
    }

    @Override
    public void OnSelectPaletteColor(String names[], int idx) {
        // names is read as name/value pairs: idx points at a name and idx+1 at its color string.
        int color = Color.parseColor(names[idx+1]);
        curName = names[idx];
        TextView text = self.findViewById(R.id.IDC_PICT_COLOR);
        AGlobals.SetTextColor(text, color);
        text.setText(curName);
        ColorPicker picker = self.findViewById(R.id.selectColorPicker);
        picker.SetColor(color);
    }

    @Override
    public Runnable GetResult() {
        return result;
    }

    public void    OnSelectCode(int idx) {
        TextView colorText = self.findViewById(R.id.IDC_PICT_COLOR);
        int color = ((CComboBox) self.findViewById(R.id.IDC_COMBO_CODES)).GetSelColor();
        AGlobals.SetTextColor(colorText, color);
        CComboBox list  = self.findViewById(R.id.IDC_COMBO_CODES);
        colorText.setText(list.GetSelString());
        ColorPicker picker = self.findViewById(R.id.selectColorPicker);
        picker.SetColor(color);
    }

    public void OnInitDialog() {
    }
    /**
     * Only the two known ids set a label; any other id is ignored.
     */
    public void SetString(String id, String text) {
        TextView view = null;
        switch (id) {
            case "IDC_STATIC_ACTIVEPALETTE":
                view = self.findViewById(R.id.IDC_STATIC_ACTIVEPALETTE);
                break;
            case "IDC_STATIC_SELECTED_COLOR":
                view = self.findViewById(R.id.IDC_STATIC_SELECTED_COLOR);
                break;
        }
        if(view!=null) view.setText(text);

    }
    public void OnColorChanging(int color) {
        TextView colorText = self.findViewById(R.id.IDC_PICT_COLOR);
        AGlobals.SetTextColor(colorText, color);
    }

    /**
     * strings and colors are parallel arrays, and sel must index both. The combo, label, curName
     * and picker all start at entry sel.
     */
    public void IDC_COMBO_CODES( String[] strings, int[] colors, int sel) {
        CComboBox list  = self.findViewById(R.id.IDC_COMBO_CODES);
        list.Init(strings, colors, sel, new ActionCallback(this, "OnSelectCode", int.class));
        TextView colorText = self.findViewById(R.id.IDC_PICT_COLOR);
        AGlobals.SetTextColor(colorText, colors[sel]);
        curName = strings[sel];
        colorText.setText(strings[sel]);
        ColorPicker picker = self.findViewById(R.id.selectColorPicker);
        picker.SetColor(colors[sel]);

    }
}
