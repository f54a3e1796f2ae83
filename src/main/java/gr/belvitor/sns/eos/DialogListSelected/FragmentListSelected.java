/*
 * Lets the user toggle any number of the items of one SelectedBlockIcon in a horizontal strip
 * inside a bottom panel dialog, then applies the block to the current select tool. onCreateView
 * caps the item count while it measures, places the panel just above the menu button, then lifts
 * the cap; the panel calls OnInitDialog and OnDestroyDialog by name. Each tap flips one flag in
 * data.fSel, Cancel clears every flag, and OK keeps them. OnDestroyDialog builds an MResult
 * whatever the flags hold, and its run passes the block to UpdateSelect and then AddSelection.
 */
package gr.belvitor.sns.eos.DialogListSelected;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSSelectAction;
import gr.belvitor.sns.eos.CEOSViewActions;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.IResultFragmentDlg;
import lib.common.button.CMenuButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class FragmentListSelected extends Fragment implements IResultFragmentDlg {


    View self;
    RecyclerView recyclerViewSelected;
    int nMeasureCount;
    LinearLayoutManager linearLayoutManager;
    SelectedList adapter;
    /**
     * The block is shared with the caller; its fSel, bmp and fInit arrays are changed in place.
     */
    SelectedBlockIcon data;
    /**
     * Stays null until OnDestroyDialog runs.
     */
    MResult result = null;

    CEOSSelectAction action;

    /**
     * Carries only the block. The chosen items are the set flags in data.fSel, so after Cancel the
     * result still runs, with every flag cleared.
     */
    class MResult implements Runnable {
        SelectedBlockIcon data;
        MResult(SelectedBlockIcon d) {
            data = d;
        }
        public void run() {
            if (AGlobals.currentActivity != null && (AGlobals.currentActivity instanceof ViewActivity)) {
                ViewActivity activity = (ViewActivity)AGlobals.currentActivity;
                CEOSViewActions action = activity.GetActionTool();
                // UpdateSelect is called before AddSelection, and both receive the same block.
                if (action != null && (action instanceof CEOSSelectAction)) {
                    ((CEOSSelectAction) action).UpdateSelect(data);
                    ((CEOSSelectAction) action).AddSelection(data);
                }
            }
        }
    }


    @Override
    public Runnable GetResult() {
        return result;
    }


    public FragmentListSelected(SelectedBlockIcon d) {
        data = d;
    }

    /*
     *  Create Dialog
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires AGlobals.currentActivity to be a ViewActivity, because it is cast here without
        // a check.
        CEOSViewActions action = ((ViewActivity)lib.utils.AGlobals.currentActivity).GetActionTool();
        if (action != null && (action instanceof CEOSSelectAction)) {
            this.action = (CEOSSelectAction)action;
        }

        // If the container is not a CPanelDialog, the exception is printed and no init or destroy
        // callbacks are registered.
        try {
            CPanelDialog p = (CPanelDialog)container;
            p.SetOrient("Bottom");
            p.Start();

            // The methods are named as strings, so renaming OnInitDialog or OnDestroyDialog must
            // be matched here.
            ActionCallback callbackOnInit = new ActionCallback(this, "OnInitDialog");
            ActionCallback callbackOnDestroy = new ActionCallback(this, "OnDestroyDialog");
            p.SetCallbacks(callbackOnInit, callbackOnDestroy);

        } catch (Exception e) {
            e.printStackTrace();
        }

        self = inflater.inflate(R.layout.dialog_selected_recycle_view, container, false);

        DisplayMetrics displayMetrics = AGlobals.GetDisplayMetrcs();
        float itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, displayMetrics);
        int nMaxInScreen = (int)(displayMetrics.widthPixels/itemWidth);
        // While measuring, limit the item count to what fits on screen plus one
        nMeasureCount = 0;
        // For example, with room for 4 items and 7 items in the block, nMeasureCount is 5; with 5
        // items or fewer it stays 0 and every item is measured.
        if (nMaxInScreen+1 < data.data.length) {
            nMeasureCount = (nMaxInScreen+1);
        }

        recyclerViewSelected = (RecyclerView) self.findViewById(R.id.recyclerViewHoops);

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewSelected.setLayoutManager(linearLayoutManager);

        adapter = new SelectedList();
        recyclerViewSelected.setAdapter(adapter);


        // Measured with UNSPECIFIED so the views report their natural size for placing the panel.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        self.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int width = self.getMeasuredWidth();
        int height = self.getMeasuredHeight();

        int loc[] = new int[2];
        getActivity().findViewById(R.id.viewMenuButton).getLocationOnScreen(loc);

        int tx;
        // A strip with more items than fit starts at the left edge. Otherwise it is centred; for
        // example, an 800px strip on a 1080px screen gives tx = 140.
        if (nMaxInScreen < data.data.length) {
            tx = 0;
        } else {
            tx = (displayMetrics.widthPixels - width)/2;
        }

        // Moves the panel up by its own height so that its bottom edge meets the top of the menu
        // button.
        container.setTranslationY(loc[1] - height);
        container.setTranslationX(tx);

        // Show all items after measuring
        nMeasureCount = 0;

        return self;
    }



    /*
     *  Init Dialog
     */
    public void OnInitDialog() {

        InitControls();

        // nMeasureCount was reset after measuring, so rebinding here makes the list show every item.
        adapter.notifyDataSetChanged();
    }



    /*
     *  Close Dialog
     */
    public void OnDestroyDialog() {

        // The result is built before the adapter is removed, and it reads data.fSel only when it
        // runs.
        result = new MResult(data);

        // Removing the adapter triggers onDetachedFromRecyclerView, which frees the cached item
        // bitmaps and clears their fInit flags.
        recyclerViewSelected.setAdapter(null);

        ((ViewActivity)getActivity()).CloseDialog();
    }



    /* ==========================================================================
     * FragmentListSelected.InitControls
     * ========================================================================== */

    void InitControls() {
        // No item is preselected here; the flags stay as the caller passed them in.
        CMenuButton btn = (CMenuButton) getView().findViewById(R.id.idcancel);
        btn.SetCallback(this, "OnCancel");

        btn = (CMenuButton) getView().findViewById(R.id.idok);
        btn.SetCallback(this, "OnOk");
    }


    /* ==========================================================================
     * FragmentListSelected.OnOk
     * ========================================================================== */

    public void OnOk() {
        ((ViewActivity)getActivity()).DialogHide();
    }


    /* ==========================================================================
     * FragmentListSelected.OnCancel
     * ========================================================================== */

    public void OnCancel() {
        for (int k = 0; k < data.fSel.length; k++) {
            data.fSel[k] = false;
        }

        ((ViewActivity)getActivity()).DialogHide();
    }


    /* ==========================================================================
     * FragmentListSelected.OnSelect
     * ========================================================================== */

    void OnSelect(int n) {
        // Toggles one item and leaves the others as they are. For example, {F, T, F} tapped at 1
        // becomes {F, F, F}.
        data.fSel[n] = !data.fSel[n];
    }


    /* ==========================================================================
     * FragmentListSelected.SelectedList
     * ========================================================================== */

    class SelectedList extends RecyclerView.Adapter<SelectedList.SelectedHolder> {

        int lastVisibleFirst=0, lastVisibleLast=0;

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Stores the layout manager's first and last visible positions, which are -1 when nothing
         * is laid out.
         */
        public void SetVisibleRange(int n) {
            lastVisibleFirst = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisibleLast = linearLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.selected_view_item, parent, false);
            SelectedHolder h = new SelectedHolder(v);
            h.SetListener();
            return h;
        }

        @Override
        public void onBindViewHolder(SelectedHolder holder, int position) {
            // Positions past the end of data.bmp are left unbound.
            if (data.bmp.length <= position) {
                return;
            }

            SetVisibleRange(position);

            if (data.initbmp != null) {
                try {
                    // Items without a drawn bitmap are rendered by DrawSelect, and the next line
                    // shows whatever it stored in data.bmp.
                    if (!data.fInit[position]) {
                        action.DrawSelect(data, position);
                    }

                    Bitmap bmp = data.bmp[position];

                    if (bmp != null) {
                        holder.imgView.setImageBitmap(bmp);
                    }
                    holder.v.setSelected(data.fSel[position]);
                    holder.box.setChecked(data.fSel[position]);
                    // The label is 1-based, so position 0 shows "1".
                    holder.box.setText(((Integer)(position+1)).toString());

                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            // Frees each cached item bitmap and clears its fInit flag, so a later bind draws it
            // again. The overview bitmap is left alone.
            for (int k=0; k < data.bmp.length; k++) {
                if (data.bmp[k] != null) {
                    data.bmp[k].recycle();
                    data.bmp[k] = null;
                    data.fInit[k] = false;
                }
            }
        }

        /**
         * Outside the measure pass the count comes from data.bmp.length.
         */
        @Override
        public int getItemCount() {
            // nMeasureCount is above zero only during the measurement in onCreateView.
            return (FragmentListSelected.this.nMeasureCount > 0) ?
                    FragmentListSelected.this.nMeasureCount :
                    FragmentListSelected.this.data.bmp.length;
        }

        class SelectedHolder extends RecyclerView.ViewHolder {

            View v;
            ImageView imgView;
            CheckBox box;

            SelectedHolder(View view) {
                super(view);
                v = view;
                imgView = (ImageView) view.findViewById(R.id.imageView);
                box = (CheckBox) view.findViewById(R.id.textView);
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
                    // After the flag is flipped, the full rebind refreshes every checkbox and
                    // selected state.
                    int pos = getLayoutPosition();
                    FragmentListSelected.this.OnSelect(pos);
                    SelectedList.this.notifyDataSetChanged();
                }
            }

        }

    }


}
