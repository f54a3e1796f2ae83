/*
 * Lists the overview bitmap of each SelectedBlockIcon in a horizontal strip inside a bottom panel
 * dialog, and turns a tapped entry into a deferred action. onCreateView places the panel just
 * above the menu button and registers OnInitDialog and OnDestroyDialog with it by name. A tap
 * stores the position in iSelect, builds the result Runnable in OnSelect and hides the dialog.
 * When the caller runs the result, it opens the per-block list dialog through OpenListSelectedDlg,
 * provided the current tool is a CEOSSelectAction and the block's overview bitmap still exists and
 * has not been recycled.
 */
package gr.belvitor.sns.eos.DialogListSelected;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSSelectAction;
import gr.belvitor.sns.eos.CEOSViewActions;
import gr.belvitor.sns.eos.ViewActivity;

import java.util.ArrayList;

import lib.common.ActionCallback;
import lib.common.IResultFragmentDlg;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class FragmentListGroupSelected extends Fragment implements IResultFragmentDlg {


    View self;
    RecyclerView recyclerView;
    /**
     * Stays null unless an entry was tapped, so closing without a tap yields no result.
     */
    Runnable result = null;

    @Override
    public Runnable GetResult() {
        return result;
    }

    ArrayList<SelectedBlockIcon> blocks;
    /**
     * -1 means no entry is highlighted. The click handler sets it before calling OnSelect.
     */
    int iSelect = -1;

    /* ==========================================================================
     * FragmentListGroupSelected.FragmentListGroupSelected
     * ========================================================================== */

    public FragmentListGroupSelected(ArrayList<SelectedBlockIcon> blocks) {
        // The list is kept by reference, and getItemCount reads its current size on each call.
        this.blocks = blocks;

    }


    /*
     *  Create Dialog
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            CPanelDialog p = (CPanelDialog)container;
            p.SetOrient("Bottom");
            p.Start();

            ActionCallback callbackOnInit = new ActionCallback(this, "OnInitDialog");
            ActionCallback callbackOnDestroy = new ActionCallback(this, "OnDestroyDialog");
            p.SetCallbacks(callbackOnInit, callbackOnDestroy);

        } catch (Exception e) {
            e.printStackTrace();
        }

        self = inflater.inflate(R.layout.menu_hoops_recycle_view, container, false);

        recyclerView = (RecyclerView) self.findViewById(R.id.recyclerViewHoops);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);

        DisplayMetrics displayMetrics = AGlobals.GetDisplayMetrcs();
        float itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, displayMetrics);
        BlockIconList adapter = new BlockIconList();
        recyclerView.setAdapter(adapter);


        // Both views are measured with UNSPECIFIED so that the strip reports its natural width and
        // height for placing the panel.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        self.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int width = self.getMeasuredWidth();
        int height = self.getMeasuredHeight();

        int loc[] = new int[2];
        getActivity().findViewById(R.id.viewMenuButton).getLocationOnScreen(loc);

        // A strip wider than the screen is pinned to the left edge; otherwise it is centred. For
        // example, on a 1080px screen a 1200px strip gives -120, so tx becomes 0, and a 600px
        // strip gives tx = 240.
        int tx = (displayMetrics.widthPixels - width);
        if (tx<0) {
            tx = 0;
        } else {
            tx = (displayMetrics.widthPixels - width)/2;
        }

        // Lifts the panel by its own height so that its bottom edge meets the top of the menu
        // button.
        container.setTranslationY(loc[1] - height);
        container.setTranslationX(tx);

        return self;
    }



    /*
     *  Init Dialog
     */
    public void OnInitDialog() {

        InitControls();
    }



    /*
     *  Close Dialog
     */
    public void OnDestroyDialog() {
        ((ViewActivity)getActivity()).CloseDialog();
    }



    /* ==========================================================================
     * FragmentListGroupSelected.InitControls
     * ========================================================================== */

    void InitControls() {
    }



    /* ==========================================================================
     * FragmentListGroupSelected.OnSelect
     * ========================================================================== */

    void OnSelect(int n) {
        // Throws IndexOutOfBoundsException for an n outside the list.
        SelectedBlockIcon block = blocks.get(n);

        // The Runnable captures the block and checks it only when it runs. By then the block's
        // overview bitmap may have been recycled by another dialog's result, which is why
        // isRecycled is tested.
        result = new Runnable() {
            public void run() {
                if (AGlobals.currentActivity != null && (AGlobals.currentActivity instanceof ViewActivity)) {
                    ViewActivity activity = (ViewActivity)AGlobals.currentActivity;
                    CEOSViewActions action = activity.GetActionTool();
                    if (action != null && (action instanceof CEOSSelectAction) && (block.initbmp != null) && !block.initbmp.isRecycled())
                        ((ViewActivity)AGlobals.currentActivity).OpenListSelectedDlg(block);
                }
            }
        };

        ((ViewActivity)getActivity()).DialogHide();
    }

    /* ==========================================================================
     * FragmentListGroupSelected.SetSelect
     * ========================================================================== */

    void SetSelect(int n) {
    }

    class BlockIconList extends RecyclerView.Adapter<BlockIconList.BlockIconHolder> {

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public BlockIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.hoops_view_item, parent, false);
            BlockIconHolder h = new BlockIconHolder(v);
            h.SetListener();
            return h;
        }

        @Override
        public void onBindViewHolder(BlockIconHolder holder, int position) {
            Bitmap bmp = null;

            // Positions past the end of the list leave bmp null and are not bound.
            if (blocks.size() > position) {
                bmp = blocks.get(position).initbmp;
            }

            if (bmp != null) {
                try {
                    holder.imgView.setImageBitmap(bmp);
                    holder.imgView.setAlpha(0.8f);
                    // Only the entry stored in iSelect is drawn as selected.
                    if (iSelect == position) {
                        holder.v.setSelected(true);
                    } else {
                        holder.v.setSelected(false);
                    }
                    // The label is 1-based, so position 0 shows "1".
                    holder.textView.setText(((Integer)(position+1)).toString());
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return blocks.size();

        }

        class BlockIconHolder extends RecyclerView.ViewHolder {

            View v;
            ImageView imgView;
            TextView textView;

            BlockIconHolder(View view) {
                super(view);
                v = view;
                imgView = (ImageView) view.findViewById(R.id.imageView);
                textView  = (TextView) view.findViewById(R.id.textView);
            }

            void SetListener() {
                v.setOnClickListener(new COnClick());
            }

            void ResetListener() {
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);

            }

            public class COnClick implements View.OnClickListener {
                public void onClick(View v) {
                    // iSelect is assigned before OnSelect runs, so the rebind that follows
                    // highlights the tapped entry. OnSelect also hides the dialog.
                    FragmentListGroupSelected.this.OnSelect(iSelect = getLayoutPosition());
                    BlockIconList.this.notifyDataSetChanged();
                }
            }

        }

    }



}
