/*
 * Shows a panel under the app bar that lists the text alignment choices in a horizontal
 * RecyclerView. The panel is lined up with the text align button. The choices come from the tool
 * through InitAligment, and the entry whose id matches the tool's current alignment is shown as
 * selected. Tapping an entry passes its list position to the tool and redraws the list, and the
 * dialog's destroy callback asks the activity to close it.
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

public class MenuAligmentDlgFragment extends Fragment {
	
	CEOSTextAction tool;
	
    RecyclerView  			recyclerViewFrame;
    View 					self;
    ListFrameAdapter 		adapter;
    /**
     * Current alignment id read from the tool; the adapter keeps its own iSelect as a list
     * position.
     */
    int 					iSelect;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try{
			CPanelDialog dlgContainer = (CPanelDialog) container;
			dlgContainer.SetOrient("Top");
			dlgContainer.Start();
			// If the parent is not a CPanelDialog, the error is printed and setup continues
			// without the panel callbacks.
			dlgContainer.SetCallbacks(new ActionCallback(this, "OnInitDialog"), new ActionCallback(this, "OnDestroyDialog"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
		ViewActivity activity = (ViewActivity) getActivity();
		
		tool = (CEOSTextAction) activity.GetActionTool();
		iSelect = tool.tool._GetAlignment();
		
		self = inflater.inflate(R.layout.menu_frames_recycle_view, container, false);

        // Get the recyclerview
        recyclerViewFrame = self.findViewById(R.id.recyclerViewHoops);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFrame.setLayoutManager(layoutManager);
        adapter = new ListFrameAdapter();
        recyclerViewFrame.setAdapter(adapter);

        // Get the heights
        container.measure(0, 0);
        self.measure(0, 0);
        // The app bar's bottom edge sets the panel's vertical position, so the panel opens just
        // below it.
        int iBottom = getActivity().findViewById(R.id.AppBar).getBottom();
        
        // selcet the frame
        adapter.SelectID(iSelect);

        // Place the panel below the app bar
        container.setTranslationY(iBottom);
        
        // Left set the dialog postion as the text align button
        int[] loc = new int[2]; 
        // The screen x of the text align button sets the panel's horizontal position, lining the
        // two up.
        getActivity().findViewById(R.id.textAlign).getLocationOnScreen(loc);
        container.setTranslationX(loc[0]);
		return self;
	}

	public void OnInitDialog(){

	
	}
	

	void OnSelectAligment(int i){
		
		tool.SelectAligment(i);
	}
	

    public class ListFrameAdapter extends RecyclerView.Adapter<ListFrameAdapter.ListFrameHolder> {

        /**
         * List position of the selected entry, or -1 when none is selected.
         */
        public int iSelect = -1;
        ArrayList<CEOSTextAction.LFrame> frames;

        public ListFrameAdapter(){
        	
        	frames = new ArrayList<CEOSTextAction.LFrame>();
        	tool.InitAligment(frames);
        }
        
        /**
         * Finds the position of the entry with the given id; for example, ids 10, 20, 30 and iID
         * 20 give position 1. If no id matches, the selection stays as it was and nothing is
         * redrawn. Otherwise the old and new rows are redrawn and the list scrolls to the new one.
         */
        public void SelectID(int iID){
        	
        	// Get the position 
        	int iOld = iSelect;
        	int iCount = frames.size();
        	
        	// Find the id
        	for(int i = 0; i < iCount; i++){
        		
        		if(frames.get(i).id == iID){
        			
        			iSelect = i;
        			break;
        		}
        	}
        
        	// Show it
        	if(iOld != iSelect){
        		
                  if (iOld >= 0)
                        notifyItemChanged(iOld);
                  notifyItemChanged(iSelect);
                  recyclerViewFrame.scrollToPosition(iSelect);
        	}
        }

        @Override
        public ListFrameHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.frames_view_item, parent, false);
            return new ListFrameHolder(v);
        }

        @Override
        public void onBindViewHolder(ListFrameHolder holder, int i) {
            Drawable drawable = null;
            // The size check guards against a position past the list, and an entry without a
            // drawable is left unchanged, including its selected state.
            if (frames.size() > i) {
                drawable = frames.get(i).res;
            }

            if (drawable != null) {
                holder.imgView.setImageDrawable(drawable);
                holder.imgView.setAlpha(0.8f);
                if (iSelect == i)
                    holder.v.setSelected(true);
                else
                    holder.v.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        class ListFrameHolder extends RecyclerView.ViewHolder {

            CMenuTogleButton imgView;
            View v;

            class CClickListener implements View.OnClickListener {
                @Override
                public void onClick(View view) {
                	// The adapter's iSelect is set to the tapped position, and the same position
                	// goes to the tool; then every row is rebound so only the new one is selected.
                	OnSelectAligment( iSelect = getLayoutPosition());
                    ListFrameAdapter.this.notifyDataSetChanged();
                }
            }

            ListFrameHolder(View v) {
                super(v);
                this.v = v;
                imgView = v.findViewById(R.id.imageView);
                imgView.setOnClickListener(new CClickListener());
            }
        }
    }
	
	public void OnDestroyDialog(){
	
		ViewActivity activity = (ViewActivity) getActivity();
		activity.CloseDialog();
	}
}
