/*
 * Binds each name/colour pair of the dialog's array to one grid cell and tracks which cell is
 * selected. Each cell shows the name on a background of its colour, and that colour is also passed
 * to AGlobals.SetTextColor. A click moves the selection, redraws the old and new cells, and
 * notifies the dialog through OnClick. The dialog reads selectedPos back when Select is pressed.
 */
package gr.belvitor.sns.eos.DialogStitchColors;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;

import lib.utils.AGlobals;

public class ThreadColorsDlgAdapter extends RecyclerView.Adapter<ThreadColorsDlgAdapter.ListColorsHolder>
{
    /**
     * Grid position of the current choice, or -1. It is public because the dialog reads it when
     * Select is pressed.
     */
    public int selectedPos = -1;
    private String[] data = null;
    private ThreadColorsDlg parent = null;
    public ThreadColorsDlgAdapter(ThreadColorsDlg parent, String[] data, int selected)
    {
        this.parent = parent;
        this.data = data;
        this.selectedPos = selected;
    }

    @NonNull
    @Override
    public ThreadColorsDlgAdapter.ListColorsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.dlg_palette_colors_cell, parent, false);
        return new ThreadColorsDlgAdapter.ListColorsHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ThreadColorsDlgAdapter.ListColorsHolder holder, int position)
    {
        // Positions beyond the last complete pair are skipped, so the last entry of an odd-length
        // array never shows.
        if (data == null || position < 0 || position >= data.length / 2)
            return;

        String sColor = data[position * 2 + 1];
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as
        // one missing the leading #.
        int iColor = Color.parseColor(sColor);
        AGlobals.SetTextColor(holder.color, iColor);
        holder.color.setText(data[position * 2]);
        // The state is set on every bind, because recycled views otherwise keep the selected state
        // of the cell they showed before.
        if (position == selectedPos)
            holder.v.setSelected(true);
        else
            holder.v.setSelected(false);
        holder.color.setBackgroundColor(iColor);
    }
    void OnClick()
    {
        parent.OnClick(selectedPos);
    }

    @Override
    public int getItemCount()
    {
        return (data == null) ? 0 : data.length / 2;
    }

    class ListColorsHolder extends RecyclerView.ViewHolder
    {
        View v;
        TextView color;
        ListColorsHolder(View itemView)
        {
            super(itemView);
            this.v = itemView;
            this.color = (TextView) itemView.findViewById(R.id.threadPalette);
            this.v.setOnClickListener(new ThreadColorsDlgAdapter.ListColorsHolder.CClickListener());
        }
        class CClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                int old = selectedPos;
                int pos = getLayoutPosition();
                // Clicking the already selected cell changes nothing and does not notify the
                // dialog.
                if (selectedPos != pos)
                {
                    selectedPos = pos;
                    // Both cells are rebound so that only the new one shows as selected. An old
                    // value of -1 means there was no previous cell to clear.
                    if (old >= 0)
                        notifyItemChanged(old);
                    notifyItemChanged(selectedPos);
                    // Called after selectedPos is updated, so the dialog receives the new
                    // position.
                    OnClick();
                }
            }
        }
    }

}
