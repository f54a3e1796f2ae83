/*
 * Hosts a panel for recoloring the design's color blocks, made of a palette combo, a list of the
 * design's colors from CEOSColorTool, and a color picker. onCreateView opens the session with
 * StartColorTool. OK calls ApplyColorTool and then EndColorTool, while Cancel and panel
 * destruction call only EndColorTool. Choosing a palette, a palette color or a final picker color
 * changes the selected block through CEOSColorTool, refreshes the list and redraws the current
 * view. Dragging the picker only previews the color in the list row. GetResult returns null, so no
 * deferred action is handed back.
 */
package gr.belvitor.sns.eos.DialogStitchColors;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.colorpicker.ColorPicker;
import gr.belvitor.sns.eos.CEOSColorTool;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

import java.util.Arrays;

import lib.common.ActionCallback;
import lib.common.CComboBox;
import lib.common.IResultFragmentDlg;
import lib.common.button.CMenuButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class StitchColorsDlgFragment extends Fragment implements IResultFragmentDlg, ThreadColorsDlg.ISelectPaletteColor {

    View self;
        /**
         * Sorted in onCreateView, so a combo index equals the array index that OnSelectPalette
         * uses.
         */
        String[]                    palettes=null;
        CComboBox                   listPalette;
        ListColorsAdapter           listColorsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrix = AGlobals.GetDisplayMetrcs();
        self=inflater.inflate(R.layout.dialog_stitch_color, container, false);
        RecyclerView listColor = self.findViewById(R.id.selectColorColorsListView);
        // The list height is the screen height divided by 3.5; for example, 2100 pixels give 600.
        listColor.getLayoutParams().height = (int)(metrix.heightPixels/3.5f);
        listColor.requestLayout();

        self.setLayoutParams(new LinearLayout.LayoutParams(metrix.widthPixels/2,LinearLayout.LayoutParams.MATCH_PARENT));

        CPanelDialog panel = (CPanelDialog)container;
        panel.SetOrient("Top");
        try {
            panel.Start();
            panel.SetCallbacks(new ActionCallback(this, "OnInitDialog"), new ActionCallback(this, "OnDestroyDialog"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        self.measure(0, 0);
        int[]       xy = new int[2];
        int Y  = getActivity().findViewById(R.id.AppBar).getBottom();
        View btn = getActivity().findViewById(R.id.colors);
        container.setTranslationY(Y);
        btn.getLocationOnScreen(xy);
        // X follows the colors button but is capped at half the screen width, so the half-width
        // panel fits.
        container.setTranslationX(Math.min(xy[0], metrix.widthPixels/2));
        palettes = CEOSColorTool._GetNamesPalettes();
        String currPal = CEOSColorTool.GetSelectedPalette();
        // binarySearch needs the sorted array. A palette name that is not in the array gives a
        // negative result.
        Arrays.sort(palettes);
        int idx = Arrays.binarySearch(palettes, currPal);
        listPalette = self.findViewById(R.id.selectColorPaletteSpinner);
        listPalette.Init(palettes,idx,new ActionCallback(this, "OnSelectPalette",int.class));
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listColor.setLayoutManager(manager);
        listColorsAdapter = new ListColorsAdapter(manager,CEOSColorTool.GetDesignColors(),true);
        listColor.setAdapter(listColorsAdapter);
        // A long press on a row opens the palette dialog starting at that row's color name.
        listColorsAdapter.SetLongClickCallback(new ActionCallback(this, "OnLongClickListColor",String.class));
        listColorsAdapter.onclick = new ActionCallback(this, "OnClickList");
        ColorPicker picker = self.findViewById(R.id.selectColorPicker);
        picker.oncolorChanged = new ActionCallback(this, "ColorChanged",int.class);
        picker.oncolorChanging = new ActionCallback(this, "ColorChanging",int.class);

        CEOSColorTool.StartColorTool();

        TextView text;
        String name;
        text = self.findViewById(R.id.idCaption);
        name = AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_VIEW_PALETTE");
        if(name!=null) {
            text.setText(name);
        }
        text = self.findViewById(R.id.colorStitch);
        name = AGlobals.ReadString("IDS_DESPALETTE_COLOR");
        if(text!=null && name!=null) {
            text.setText(name);
        }
        text = self.findViewById(R.id.posStitch);
        name = AGlobals.ReadString("IDS_DESPALETTE_STITCH");
        if(text!=null && name!=null) {
            text.setText(name);
        }
        return self;
    }
    /**
     * Runs through the panel's init callback. The picker starts at the selected row's color, and
     * the OK and Cancel buttons are wired up here.
     */
    public void OnInitDialog() {
        ColorPicker picker = self.findViewById(R.id.selectColorPicker);
        picker.requestLayout();
        picker.SetColor(listColorsAdapter.GetCurrentColor());
        CMenuButton bn = self.findViewById(R.id.idCardCancel);
        bn.SetCallback(this, "OnCancel");
        bn = self.findViewById(R.id.idCardOk);
        bn.SetCallback(this, "OnOk");
        int idx = listPalette.GetSel();
        listPalette.SetSel(idx);
    }
    public void OnClickList() {
        ColorPicker picker = self.findViewById(R.id.selectColorPicker);
        picker.SetColor(listColorsAdapter.GetCurrentColor());
    }

    public void OnDestroyDialog() {
        // OnOk and OnCancel both clear listPalette, so when either has already run, this skips
        // ending the color tool a second time.
        if(listPalette!=null) {
            listPalette.setAdapter(null);
            listPalette.setOnItemSelectedListener(null);
            CEOSColorTool.EndColorTool();
            listPalette = null;
        }

        ((ViewActivity)getActivity()).CloseDialog();
    }
    public void OnCancel() {
        {
            listPalette.setAdapter(null);
            listPalette.setOnItemSelectedListener(null);
            CEOSColorTool.EndColorTool();
            listPalette = null;
        }
        ((ViewActivity)getActivity()).DialogHide();
    }
    public void OnOk() {
        {
            listPalette.setAdapter(null);
            listPalette.setOnItemSelectedListener(null);
            CEOSColorTool.ApplyColorTool();
            CEOSColorTool.EndColorTool();
            listPalette = null;
        }
        ((ViewActivity)getActivity()).DialogHide();
    }

    @Override
    public void OnSelectPaletteColor(String[] names, int idx) {
        // Pairs are read as name at idx and color at idx+1. The same color goes to the tool's
        // block at selectedPos and to the list row, so the two stay matched, and the picker is
        // then reread from the list.
        int color = Color.parseColor(names[idx+1]);
        CEOSColorTool.ChangeColorBlock(listColorsAdapter.selectedPos,color );
        listColorsAdapter.ChangeColor( names[idx+1], names[idx]);
        ColorPicker pick = self.findViewById(R.id.selectColorPicker);
        pick.SetColor(listColorsAdapter.GetCurrentColor());
        CEOSDoc.cuurentView.Invalidate();
    }

    public void OnSelectPalette(int idx) {
        // palettes[idx] matches the combo entry because both use the sorted array. The list is
        // rebuilt from the tool's design colors, and the selection is clamped if there are fewer
        // rows.
        CEOSColorTool.ChangePalette(palettes[idx]);
        listColorsAdapter.ChangePallete(CEOSColorTool.GetDesignColors());
        ColorPicker pick = self.findViewById(R.id.selectColorPicker);
        pick.SetColor(listColorsAdapter.GetCurrentColor());

        CEOSDoc.cuurentView.Invalidate();
    }

    @Override
    public Runnable GetResult() {
        return null;
    }
    public void OnLongClickListColor(String cname) {
        ThreadColorsDlg dlg = new ThreadColorsDlg(this,CEOSColorTool.GetPalleteColors(),cname );
        dlg.show();

    }
    /**
     * The final picker color is written to the selected block, and the whole list is reloaded from
     * the tool so the row shows what the tool now holds.
     */
    public void ColorChanged(int color) {
        CEOSColorTool.ChangeColorBlock(listColorsAdapter.selectedPos,color );
        listColorsAdapter.ChangePallete(CEOSColorTool.GetDesignColors());
        CEOSDoc.cuurentView.Invalidate();
    }
    /**
     * Called while the picker is dragged, and only the row text color changes. The design itself
     * changes only when ColorChanged runs.
     */
    public void ColorChanging(int color) {
        listColorsAdapter.DrawColor(color);
    }
}
