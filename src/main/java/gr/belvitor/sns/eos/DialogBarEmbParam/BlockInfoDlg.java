/*
 * Shows information about a block: text fields filled by string id, a four-column grid of coloured
 * labels, and a button that converts stitches to a block in the current document view. Init must
 * run first. It binds the parent settings panel, creates the colour adapter that SetColors and
 * ClearColors notify, and wires the button. Colours arrive as a flat string array read two entries
 * per cell, so the cell count is half the array length.
 */
package gr.belvitor.sns.eos.DialogBarEmbParam;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;

import lib.common.button.CMenuButton;
import lib.utils.AGlobals;

public class BlockInfoDlg extends LinearLayout {

    public BlockInfoDlg(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs,defStyleAttr,defStyleRes);
    }

    public BlockInfoDlg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }

    public BlockInfoDlg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockInfoDlg(Context context) {
        super(context);
    }

    /**
     * Set only by Init; null until then.
     */
    EmbroderySettings parent;

    /**
     * Maps string ids to view ids. An unknown id leaves tv null, so nothing is set, and the button
     * id returns early, so its text stays as laid out.
     */
    public void SetString(String id,String str)
    {
        TextView tv = null;
        switch(id)
        {
            case "IDC_BLOCKINFO_HEADER": tv = findViewById(R.id.IDC_BLOCKINFO_HEADER); break;
            case "IDC_STATIC_DIM": tv = findViewById(R.id.IDC_STATIC_DIM); break;
            case "IDC_DIMENSIONS_VALUE": tv = findViewById(R.id.IDC_DIMENSIONS_VALUE); break;
            case "IDC_STATIC_ST_NUM": tv = findViewById(R.id.IDC_STATIC_ST_NUM); break;
            case "IDC_NUM_STITCHES_VALUE": tv = findViewById(R.id.IDC_NUM_STITCHES_VALUE); break;
            case "LABEL_COLOUR_GRID": tv = findViewById(R.id.LABEL_COLOUR_GRID); break;
            case "ID_SELECT_CHANGE_STITCHES_TO_BLOCK": return;
        }
        if (tv!=null)
            tv.setText(str);
    }

    public void EnableStitch2Block(boolean bEnable)
    {
        CMenuButton stitchToBlockButton = findViewById(R.id.ID_SELECT_CHANGE_STITCHES_TO_BLOCK);
        // GONE rather than INVISIBLE, so a hidden button frees its space in the layout.
        stitchToBlockButton.setVisibility(bEnable? VISIBLE:GONE);
    }

    /**
     * Null until Init creates it; SetColors and ClearColors dereference it, so both need Init
     * first.
     */
    ColorsAdapter listColorsAdapter = null;
    /**
     * Flat label and colour pairs: even index label, odd index colour string; a trailing odd entry
     * is never shown.
     */
    private String[] data = null;

    public void  SetColors(String[] data)
    {
        // The array is kept by reference, so later changes to it appear on the next bind.
        this.data = data;
        // A full refresh, with the item count re-read from the new array.
        listColorsAdapter.notifyDataSetChanged();
    }

    public void ClearColors()
    {
        this.data = null;
        listColorsAdapter.notifyDataSetChanged();
    }

    public void Init(EmbroderySettings parent)
    {
        this.parent = parent;
        RecyclerView listColors = findViewById(R.id.IDC_STATIC_COLOUR_GRID);
        // Four colour cells per row.
        GridLayoutManager grid = new GridLayoutManager(AGlobals.currentActivity,4);
        listColors.setLayoutManager(grid);
        listColors.setAdapter(this.listColorsAdapter = new ColorsAdapter());
        CMenuButton stitchToBlockButton = findViewById(R.id.ID_SELECT_CHANGE_STITCHES_TO_BLOCK);
        // The button is given this panel and the method name, so a renamed ConvertStitchToBlock
        // must be matched in this string.
        stitchToBlockButton.SetCallback(this,"ConvertStitchToBlock");
    }

    public void ConvertStitchToBlock()
    {
        // Without a current view nothing happens; otherwise the document converts and the view is
        // redrawn.
        if (CEOSDoc.cuurentView == null)
            return;
        CEOSDoc.ConvertStitchToBlock();
        CEOSDoc.cuurentView.Invalidate();
    }


    /**
     * An inner class, so it reads the enclosing panel's data array on each bind and count.
     */
    public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ListColorsHolder> {


        @NonNull
        @Override
        public ListColorsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflate the custom layout
            View cellView = layoutInflater.inflate(R.layout.dlg_palette_colors_cell, parent, false);
            return new ListColorsHolder(cellView);
        }

        class ListColorsHolder extends RecyclerView.ViewHolder {
            View v;
            TextView color;

            ListColorsHolder(View v) {
                super(v);
                this.v = v;
                this.color = v.findViewById(R.id.threadPalette);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ListColorsHolder holder, int position) {
            // Missing data or a position past the pairs returns early, leaving the cell as it was.
            if (BlockInfoDlg.this.data==null || position < 0 ||
                    position >= BlockInfoDlg.this.data.length / 2)
                return;
            // data holds pairs of (label, colour string)
            int idx = position*2;
            // For position 2, data[4] is the label and data[5] the colour; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse, and nothing here catches it.
            int color = Color.parseColor(BlockInfoDlg.this.data[idx+1]);
            AGlobals.SetTextColor(holder.color, color);
            holder.color.setText(BlockInfoDlg.this.data[idx]);
        }

        @Override
        public int getItemCount() {
            if (BlockInfoDlg.this.data == null)
                return 0;
            // Integer division: 7 entries give 3 cells, and the 7th is dropped.
            return BlockInfoDlg.this.data.length/2;
        }
    }

    public EmbroderySettings GetParent()
    {
        return this.parent;
    }

    public void Show()
    {
        this.setVisibility(View.VISIBLE);
    }

    public void Hide()
    {
        // GONE, so the hidden panel takes no layout space.
        this.setVisibility(View.GONE);
    }


}
