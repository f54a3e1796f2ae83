/*
 * Shows a flat string array as list rows, three entries per row, and tracks one selected row. A
 * click or long click moves the selection and rebinds the old and new rows. A click then runs
 * onclick, and a long click passes the selected row's color name to the long-click callback. The
 * owner reads and edits the selected row through GetCurrentColor, DrawColor and ChangeColor, and
 * replaces the whole array with ChangePallete.
 */
package gr.belvitor.sns.eos.DialogStitchColors;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;

import lib.common.ActionCallback;
import lib.utils.AGlobals;

public class ListColorsAdapter extends RecyclerView.Adapter<ListColorsAdapter.ListColorsHolder> {
    // Triplets per row: stitch position, color name, color value
    public String[] data;
    ActionCallback callback=null;
    public ActionCallback onclick = null;
    /**
     * This is a row index, not an array index, and it starts at the first row.
     */
    public int  selectedPos=0;
    RecyclerView.LayoutManager manager= null;
    RecyclerView recyclerView= null;
    /**
     * When false, onBindViewHolder leaves row backgrounds untouched, so no highlight is drawn.
     */
    boolean fShowSelect;

    class ListColorsHolder extends RecyclerView.ViewHolder {
        View v;
        TextView number;
        TextView pos;
        TextView color;

        ListColorsHolder(View itemView) {

            super(itemView);
            number = itemView.findViewById(R.id.indexColor);
            pos = itemView.findViewById(R.id.posStitch);
            color = itemView.findViewById(R.id.colorStitch);
            itemView.setOnClickListener(new CClickListener());
            itemView.setOnLongClickListener(new CLongClickListener());
            v = itemView;
        }
        class CClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                int prevSel =  selectedPos;
                // The row's current layout position becomes the new selection.
                int curSel = getLayoutPosition();
                if(selectedPos!=curSel) {
                    selectedPos = curSel;
                    // Both rows are rebound so the highlight moves. prevSel is negative only after
                    // ChangePallete received an empty array.
                    if(prevSel>=0) notifyItemChanged(prevSel);
                    notifyItemChanged(selectedPos);
                }
                if(onclick!=null)
                    onclick.run();
            }
        }
        class CLongClickListener implements View.OnLongClickListener {
            @Override
            public boolean onLongClick(View v) {
                int prevSel =  selectedPos;
                int curSel = getLayoutPosition();
                if(selectedPos!=curSel) {
                    selectedPos = curSel;
                    if(prevSel>=0) notifyItemChanged(prevSel);
                    notifyItemChanged(selectedPos);
                }
                // The selection is updated first, so the callback receives the name of the row
                // that was long-pressed.
                OnLongClick(v);
                return  true;
            }
        }
    }
    public ListColorsAdapter(RecyclerView.LayoutManager g, String[] d, boolean fShowSelect) {
        manager = g;
        data = d;
        this.fShowSelect = fShowSelect;
    }
    public void ChangePallete(String[] d) {
        data = d;
        // If the new array is shorter, the selection is clamped to the last row. For example, 12
        // entries give 4 rows, so a selection of 6 becomes 3. An empty array gives -1.
        if(selectedPos>=data.length/3)
            selectedPos = data.length/3 - 1;
        notifyDataSetChanged();
    }
    public void    SetLongClickCallback(ActionCallback cb) {
        callback = cb;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView= recyclerView;
    }


    @Override
    public ListColorsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_color_cell, viewGroup, false);
        return new ListColorsHolder(view);
    }

    @Override
    public void onBindViewHolder(ListColorsHolder viewHolder, int i) {

        // Row i reads array entries i*3 to i*3+2. For example, row 2 reads entries 6, 7 and 8 and
        // shows the number 3.
        if(data==null ||i<0 || i>=data.length/3) return;
        int j = i*3;
        String str = ""+(j/3+1);
        viewHolder.number.setText(str);
        viewHolder.pos.setText(data[j]);
        int color = Color.parseColor(data[i*3+2]);
        AGlobals.SetTextColor(viewHolder.color, color);
        viewHolder.color.setText(data[i*3+1]);
        if(fShowSelect) {
            if (i == selectedPos)
                viewHolder.v.setBackgroundColor(0xA010A0FF);
            else
                viewHolder.v.setBackgroundColor(Color.TRANSPARENT);
        }
        // The color cell is filled with the color itself, in addition to the text color set
        // earlier.
        viewHolder.color.setBackgroundColor(color);
    }
    /**
     * Returns 0 when there is no valid selection; otherwise it parses the selected row's color
     * string.
     */
    public int  GetCurrentColor() {
        if(data==null ||selectedPos<0 || selectedPos>=data.length/3)
            return 0;
        return Color.parseColor(data[selectedPos*3+2]);
    }
    /**
     * Only recolors the text of the selected row's on-screen view, and the data stays unchanged.
     * If that row is not laid out, findViewByPosition returns null and nothing happens.
     */
    public void DrawColor(int color) {
        if(manager==null || data==null || selectedPos<0 || selectedPos>=data.length/3) return;
        final View view = manager.findViewByPosition(selectedPos);
        if(view!=null) {
            AGlobals.SetTextColor((TextView) view.findViewById(R.id.colorStitch), color);
        }
    }
    /**
     * Writes into the current array in place and rebinds the row. selectedPos must be a valid row
     * here.
     */
    public void ChangeColor(String color, String name) {
        data[selectedPos*3+2] = color;
        data[selectedPos*3+1] = name;
        notifyItemChanged(selectedPos);
    }
    void OnLongClick(View v) {
        if(callback!=null)
            callback.run(data[selectedPos*3+1]);
    }

    @Override
    public int getItemCount() {
        // Only whole triplets count as rows; leftover entries are ignored.
        return data!=null? data.length/3 : 0;
    }
}
