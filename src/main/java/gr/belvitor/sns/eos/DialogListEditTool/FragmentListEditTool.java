/*
 * Shows the items of one SelectedBlockIcon as a horizontal strip in a bottom panel dialog where
 * the user picks a single item, and hands that choice back as a deferred Runnable. onCreateView
 * sizes the strip and places the panel just above the menu button, briefly capping the adapter's
 * item count while it measures. The panel then calls OnInitDialog and OnDestroyDialog by name.
 * Taps go through OnSelect, which leaves only the tapped flag set in data.fSel; OK keeps the flags
 * and Cancel clears them. On close the first set flag becomes an index in an MResult, whose run
 * passes data.data[index] to the current CEOSSelectAction's SelectBlock.
 */
package gr.belvitor.sns.eos.DialogListEditTool;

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
import gr.belvitor.sns.eos.DialogListSelected.SelectedBlockIcon;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.IResultFragmentDlg;
import lib.common.button.CMenuButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class FragmentListEditTool extends Fragment implements IResultFragmentDlg {


    View self;
    RecyclerView recyclerViewSelected;
    /**
     * Item count reported by getItemCount while it is above zero; it is set only for the measure
     * pass in onCreateView and reset to 0 before that method returns.
     */
    int nMeasureCount;
    LinearLayoutManager linearLayoutManager;
    SelectedList adapter;
    /**
     * The block is shared with the caller: this dialog writes its fSel flags, its bmp cache and
     * its fInit flags in place.
     */
    SelectedBlockIcon data;
    /**
     * Stays null until OnDestroyDialog runs, so GetResult returns null before the dialog has
     * closed.
     */
    MResult result = null;

    /**
     * Set in onCreateView only when the activity's tool is a CEOSSelectAction; it is used to draw
     * items that have no cached bitmap yet.
     */
    CEOSSelectAction action;

    /**
     * Deferred result that carries the block and the index picked when the dialog closed.
     */
    class MResult implements Runnable {
        SelectedBlockIcon data;
        int selectedIndex;
        MResult(SelectedBlockIcon d, int r) {
            data = d;
            selectedIndex = r;
        }
        public void run() {
            if (AGlobals.currentActivity != null && (AGlobals.currentActivity instanceof ViewActivity)) {
                ViewActivity activity = (ViewActivity)AGlobals.currentActivity;
                CEOSViewActions action = activity.GetActionTool();
                if (action != null && (action instanceof CEOSSelectAction)) {
                    // The block's overview bitmap is recycled here, before the selection is
                    // applied, so a block that passes through this result later fails the
                    // isRecycled check in FragmentListGroupSelected's result.
                    data.initbmp.recycle();
                    // An index equal to fSel.length means that nothing was selected. For example,
                    // with 5 items and no flag set the index is 5, this check fails, and no block
                    // is selected.
                    if (selectedIndex < data.data.length)
                        ((CEOSSelectAction) action).SelectBlock(data.data[selectedIndex]);
                }
            }
        }
    }


    /**
     * Returns null until OnDestroyDialog has built the MResult.
     */
    @Override
    public Runnable GetResult() {
        return result;
    }


    public FragmentListEditTool(SelectedBlockIcon d) {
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

        // If the container is not a CPanelDialog, the cast throws and the stack trace is printed.
        // The view is still inflated, but no init or destroy callbacks are registered.
        try {
            CPanelDialog p = (CPanelDialog)container;
            p.SetOrient("Bottom");
            p.Start();

            // The callbacks name their methods as strings, so renaming OnInitDialog or
            // OnDestroyDialog must be matched here.
            ActionCallback callbackOnInit = new ActionCallback(this, "OnInitDialog");
            ActionCallback callbackOnDestroy = new ActionCallback(this, "OnDestroyDialog");
            p.SetCallbacks(callbackOnInit, callbackOnDestroy);

        } catch (Exception e) {
            e.printStackTrace();
        }

        self = inflater.inflate(R.layout.dialog_selected_recycle_view, container, false);

        DisplayMetrics displayMetrics = AGlobals.GetDisplayMetrcs();
        // itemWidth is 100dp in pixels, and nMaxInScreen is how many whole items fit across the
        // screen. For example, a 1080px screen at density 2.625 gives 262.5px per item and
        // 1080/262.5 = 4.11, so nMaxInScreen is 4.
        float itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, displayMetrics);
        int nMaxInScreen = (int)(displayMetrics.widthPixels/itemWidth);
        // While measuring, limit the item count to what fits on screen plus one
        nMeasureCount = 0;
        // With that example, a block of more than 4 items is measured as 4 items. getItemCount
        // returns nMeasureCount while it is above zero.
        if (nMaxInScreen+1 < data.data.length) {
            nMeasureCount = (nMaxInScreen+1);
        }

        recyclerViewSelected = (RecyclerView) self.findViewById(R.id.recyclerViewHoops);

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewSelected.setLayoutManager(linearLayoutManager);

        adapter = new SelectedList();
        recyclerViewSelected.setAdapter(adapter);


        // Both views are measured with UNSPECIFIED so that they report their natural size, and the
        // strip is laid out with the capped item count.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        self.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int width = self.getMeasuredWidth();
        int height = self.getMeasuredHeight();

        int loc[] = new int[2];
        // loc[1] is the top edge of the menu button on screen, which is used as the anchor for the
        // panel.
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

        // InitControls wires the buttons and preselects item 0, so a dialog closed with OK and no
        // tap still yields index 0.
        InitControls();

        // nMeasureCount was reset after measuring, so rebinding here makes the list show every item.
        adapter.notifyDataSetChanged();
    }



    /*
     *  Close Dialog
     */
    public void OnDestroyDialog() {
        // Index of the first selected item, or the item count if none is selected
        int selectedIndex = data.fSel.length;
        // The first set flag wins. For example, fSel {false, true, false} gives 1, and all false
        // leaves 3.
        for (int k = 0; k < data.fSel.length; k++) {
            if (data.fSel[k]) {
                selectedIndex = k;
                break;
            }
        }

        // The result is built before the adapter is removed, while data.fSel still holds the
        // choice.
        result = new MResult(data, selectedIndex);

        // Removing the adapter triggers onDetachedFromRecyclerView, which recycles the cached item
        // bitmaps and clears their fInit flags.
        recyclerViewSelected.setAdapter(null);

        ((ViewActivity)getActivity()).CloseDialog();
    }



    /* ==========================================================================
     * FragmentListEditTool.InitControls
     * ========================================================================== */

    void InitControls() {
        // The buttons also call OnCancel and OnOk by name, so those methods must keep these names.
        CMenuButton btn = (CMenuButton) getView().findViewById(R.id.idcancel);
        btn.SetCallback(this, "OnCancel");

        btn = (CMenuButton) getView().findViewById(R.id.idok);
        btn.SetCallback(this, "OnOk");

        OnSelect(0);
    }


    /* ==========================================================================
     * FragmentListEditTool.OnOk
     * ========================================================================== */

    public void OnOk() {
        ((ViewActivity)getActivity()).DialogHide();
    }


    /* ==========================================================================
     * FragmentListEditTool.OnCancel
     * ========================================================================== */

    public void OnCancel() {
        // With every flag cleared, OnDestroyDialog's search finds nothing and passes fSel.length
        // as the index, for which the result selects no block.
        for (int k = 0; k < data.fSel.length; k++) {
            data.fSel[k] = false;
        }

        ((ViewActivity)getActivity()).DialogHide();
    }


    /* ==========================================================================
     * FragmentListEditTool.OnSelect
     * ========================================================================== */

    void OnSelect(int n) {
        // Single choice: flag n is set and every other flag is cleared. For example, n = 2 on 4
        // items gives {F, F, T, F}, and an n outside the range clears all flags.
        for (int k = 0; k < data.fSel.length; k++) {
            data.fSel[k] = (n==k);
        }

    }


    /* ==========================================================================
     * FragmentListEditTool.SelectedList
     * ========================================================================== */

    class SelectedList extends RecyclerView.Adapter<SelectedList.SelectedHolder> {

        /**
         * Updated on every bind from the layout manager.
         */
        int lastVisibleFirst=0, lastVisibleLast=0;

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * findFirst and findLastVisibleItemPosition return -1 when no item is laid out.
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
            // The click listener is attached once, when the holder is created, and stays with the
            // holder when it is reused for other positions.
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

            // Items are bound only while the block has an overview bitmap.
            if (data.initbmp != null) {
                try {
                    // fInit false means the item has no drawn bitmap yet. DrawSelect is asked to
                    // render it, and the next line reads whatever it stored in data.bmp.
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
            // again through DrawSelect. The overview bitmap is left alone here.
            for (int k=0; k < data.bmp.length; k++) {
                if (data.bmp[k] != null) {
                    data.bmp[k].recycle();
                    data.bmp[k] = null;
                    data.fInit[k] = false;
                }
            }
        }

        /**
         * Outside the measure pass the count comes from data.bmp.length, not from
         * data.data.length.
         */
        @Override
        public int getItemCount() {
            // nMeasureCount is above zero only during the measurement in onCreateView.
            return (FragmentListEditTool.this.nMeasureCount > 0) ?
                    FragmentListEditTool.this.nMeasureCount :
                    FragmentListEditTool.this.data.bmp.length;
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
                    // getLayoutPosition is the holder's current position. The full rebind that
                    // follows refreshes every checkbox so that only the tapped item shows as
                    // checked.
                    int pos = getLayoutPosition();
                    FragmentListEditTool.this.OnSelect(pos);
                    SelectedList.this.notifyDataSetChanged();
                }
            }

        }

    }


}
