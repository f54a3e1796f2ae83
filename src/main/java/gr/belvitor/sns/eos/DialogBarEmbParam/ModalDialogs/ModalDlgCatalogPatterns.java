/*
 * Shows a dialog with a five-column grid of pattern thumbnails and names, and tracks which one the
 * user picks. The constructor finds the current name's position, sets up the grid and an empty
 * bitmap cache, and the adapter loads each image from its asset path the first time it is bound. A
 * tap moves selectedPos, redraws the old and new cells, and then calls onClick to turn the
 * positive button on or off. dismiss detaches the adapter and recycles every cached bitmap.
 */
package gr.belvitor.sns.eos.DialogBarEmbParam.ModalDialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;

import java.util.Arrays;

import lib.common.CDialog;
import lib.common.OnClickCalback;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;

public class ModalDlgCatalogPatterns extends CDialog {

    View view;

    public String[] names;
    public String[] paths;
    public Bitmap[] bmp;
    public int initialPos;
    public int selectedPos = -1;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    String current;

    public ModalDlgCatalogPatterns(String[] paths, String[] names, String current) {
        super(AGlobals.currentActivity, AGlobals.SINGER_DIALOG_THEME);
        this.paths=paths;
        this.names=names;
        this.current=current;


        // Arrays.binarySearch needs names sorted ascending. When current is not found it returns a
        // negative value, so no item starts highlighted. With duplicate names any one of them may
        // match. initialPos keeps this initial result and selectedPos tracks the live choice.
        initialPos = selectedPos = Arrays.binarySearch(names, current);

        // bmp runs parallel to paths and holds one cached bitmap per position; null means not
        // loaded yet.
        bmp=new Bitmap[this.paths.length];
        for (int i=0; i!=this.paths.length; i++ )
        {
            bmp[i]=null;
        }


        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_paterns, null);

        setView(view);

        AddButton(DialogInterface.BUTTON_NEGATIVE, 2);
        AddButton(DialogInterface.BUTTON_POSITIVE, 1);

        recyclerView = view.findViewById(R.id.recyclerViewImageFiles);

        recyclerView.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(AGlobals.currentActivity, 5);
        recyclerView.setLayoutManager(gridLayoutManager);

        AdapterListPatterns adapter = new AdapterListPatterns();

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void OnInitDialog() {

        // OK stays disabled until the user picks an item other than the one that was current on
        // opening.
        getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // A negative selectedPos means the current name was not found, so there is nothing to
        // scroll to.
        if (selectedPos>=0) {
            recyclerView.scrollToPosition(selectedPos);
        }
    }

    @Override
    public void dismiss() {
        // The adapter is detached first so the grid stops binding cells to bitmaps that are about
        // to be recycled.
        recyclerView.setAdapter(null);
        for (int i=0; i!=paths.length; i++ ) {
            if ( bmp[i]!=null) bmp[i].recycle();
        }
        super.dismiss();
    }

    public class AdapterListPatterns extends  RecyclerView.Adapter<AdapterListPatterns.PatternHolder> {

        @NonNull
        @Override
        public AdapterListPatterns.PatternHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_pattern_list_items, parent, false);
            return new PatternHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterListPatterns.PatternHolder holder, int position) {

            // The same position indexes names, paths and bmp, so paths must be at least as long as
            // names.
            if (names!=null && names.length > position) {


                // Each image is read from its asset only on first bind and is reused from bmp
                // after that.
                if (bmp[position]==null) { bmp[position] = BitmapUtils.LoadAssets(paths[position]); }

                holder.imageView.setImageBitmap(bmp[position]);
                holder.name.setText(names[position]);
                // Only the cell at selectedPos is marked selected, so at most one item is
                // highlighted.
                holder.v.setSelected(position==selectedPos);
            }
        }

        @Override
        public int getItemCount() {
            return names.length;
        }

        class PatternHolder extends RecyclerView.ViewHolder {
            View v;
            TextView name;
            ImageView imageView;
            PatternHolder(View itemView) {
                super(itemView);
                v=itemView;
                name = itemView.findViewById(R.id.textView);
                imageView = itemView.findViewById(R.id.imageView);

                // "OnClick" is resolved by name
                itemView.setOnClickListener(new OnClickCalback(this, "OnClick"));
            }

            public void OnClick(View v)
            {
                final int pos = getLayoutPosition();
                int prev = selectedPos;

                // selected position
                if ( selectedPos != pos )
                {
                    selectedPos = pos;

                    // prev is negative when nothing was selected before, including a failed search
                    // result such as -3, so there is no old cell to redraw.
                    if ( prev>=0 )
                    {
                        notifyItemChanged(prev);
                    }

                    notifyItemChanged(pos);
                }

                // This also runs when the already selected item is tapped again, so the button
                // state is always recomputed.
                onClick(selectedPos);
            }

        }
    }

    /**
     * OnClick always passes selectedPos, so returning to the initial item disables OK again. For
     * example, with initialPos 4, tapping 2 enables OK and tapping 4 disables it.
     */
    public void onClick(int pos) {

        if (initialPos != pos)
        {
            getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
        else
        {
            if (selectedPos == pos) {
                getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

}
