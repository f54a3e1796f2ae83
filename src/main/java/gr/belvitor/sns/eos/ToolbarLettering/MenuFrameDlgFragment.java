/*
 * Shows the text tool's frame choices as a horizontal list inside a panel dialog, marks the frame
 * the tool currently uses, and applies the one the user taps. onCreateView sets up the hosting
 * panel, reads the tool's current frame id, builds the adapter (which fills its list through the
 * tool) and selects that id. A tap moves the selection, redraws the old and new rows, and a
 * delayed task then passes the tapped position to OnSelectFrame. The panel's destroy callback
 * closes the activity's dialog.
 */
package gr.belvitor.sns.eos.ToolbarLettering;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSTextAction;
import gr.belvitor.sns.eos.ViewActivity;

import java.util.ArrayList;

import lib.common.ActionCallback;
import lib.common.button.CMenuTogleButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class MenuFrameDlgFragment extends Fragment  {

    View self;
    CEOSTextAction tool;
    int iSelect;
    RecyclerView recyclerViewFrame;
    ListFrameAdapter adapter;

    public MenuFrameDlgFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If the container is not a CPanelDialog, the exception is printed and the view is
            // still built, but without orientation or the init and destroy callbacks.
            CPanelDialog dlg = (CPanelDialog) container;
            dlg.SetOrient("Top" );
            dlg.Start();
            dlg.SetCallbacks(new ActionCallback(this,"OnInitDialog"), new ActionCallback(this,"OnDestroyDialog"));
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // This cast is outside the try, so the activity's action tool must be a CEOSTextAction. It
        // must also be assigned before the adapter is built, because the adapter constructor reads
        // it.
        tool = (CEOSTextAction) ((ViewActivity)getActivity()).GetActionTool();
        iSelect = tool.tool.GetFrame();

        self = inflater.inflate(R.layout.menu_frames_recycle_view, container,false);
        recyclerViewFrame = self.findViewById(R.id.recyclerViewHoops);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFrame.setLayoutManager(layoutManager);
        adapter = new ListFrameAdapter();
        recyclerViewFrame.setAdapter(adapter);
        // A measure spec of 0 means unspecified with size 0, so both views get their natural size
        // before layout.
        container.measure(0,0);
        self.measure(0,0);
        int dy = getActivity().findViewById(R.id.AppBar).getBottom();
        // This runs after setAdapter so the change notices and the scroll reach the attached list.
        // Because selectedPos starts at -1, any matching id counts as a change.
        adapter.SelectID(iSelect);

        // Place the panel just below the app bar
        container.setTranslationY(dy);
        container.setTranslationX(2);

        return self;
    }

    public void OnInitDialog() {
    }

    /**
     * The value passed in is the tapped adapter position, not a frame id.
     */
    void OnSelectFrame(final int id) {
        tool.SelectFrame(id);
    }

    public void OnDestroyDialog() {
        ((ViewActivity) getActivity()).CloseDialog();
    }

    public class ListFrameAdapter  extends RecyclerView.Adapter<ListFrameAdapter.ListFrameHolder> {

        /**
         * The tool fills this list once; list order sets each frame's position.
         */
        ArrayList<CEOSTextAction.LFrame> frames;
        /**
         * -1 means no row is selected yet.
         */
        public int selectedPos = -1;

        public ListFrameAdapter() {
            frames = new ArrayList<>();
            tool.InitFramesMap(frames);
        }

        /**
         * Linear search by id, e.g. ids [3, 7, 9] and id 7 give position 1, which is redrawn and
         * scrolled to. If no id matches, selectedPos and the rows stay unchanged.
         */
        public void SelectID(int id) {
            int last = selectedPos;
            for(int i = 0, n = frames.size(); i< n; i++) {
                if(frames.get(i).id == id) {
                    selectedPos = i;
                    break;
                }
            }
            if(last != selectedPos) {
                if(last >= 0) {
                    notifyItemChanged(last );
                }
                notifyItemChanged(selectedPos );
                recyclerViewFrame.scrollToPosition(selectedPos);
            }
        }
        @Override
        public ListFrameHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frames_view_item,viewGroup,false);
            return new ListFrameHolder(v);
        }

        @Override
        public void onBindViewHolder(ListFrameHolder holder, int position) {

            // Rows with no drawable are not rebound, so a recycled holder keeps its earlier image
            // and checked state.
            Drawable dr = frames.size()>position ? frames.get(position).res : null;
            if(dr != null) {
                holder.imgView.setImageDrawable(dr);
                boolean selected = selectedPos == position ;
                holder.v.setSelected(selected );
                holder.imgView.SetCheck(selected );
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        class ListFrameHolder extends RecyclerView.ViewHolder {
            CMenuTogleButton imgView ;
            View v;
            ListFrameHolder(View view) {
                super(view);
                this.v = view;
                imgView = view.findViewById(R.id.imageView);
                imgView.setOnClickListener(new CClickListener());
            }
            class CClickListener implements View.OnClickListener {
                @Override
                public void onClick(View view) {
                    int last = selectedPos ;
                    final int pos = getLayoutPosition();
                    // Tapping the row that is already selected does nothing.
                    if(selectedPos != pos) {
                        selectedPos = pos;
                        if(last >= 0) {
                            notifyItemChanged(last );
                        }
                        notifyItemChanged(pos );
                        // Apply the frame after a short delay so the selection redraws first
                        AGlobals.rootHandler.Send(new Runnable() {
                            @Override
                            public void run() {
                                // The tapped row is redrawn again before the frame is applied.
                                notifyItemChanged(pos );
                                OnSelectFrame(pos);

                            }
                        },50);

                    }
                }
            }
        }
    }
}
