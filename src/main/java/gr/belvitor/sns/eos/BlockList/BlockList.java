/*
 * A RecyclerView adapter that shows a list of bitmaps as rows and lets the user reorder them by
 * long-press drag, reporting clicks and the final move to native code. CreateInstance gets the
 * object from a native factory as a GlobalRef and then runs OnCreate, which builds the data list
 * and the ItemTouchHelper; Attached must follow before drags work. While a drag runs, OnItemMove
 * swaps bitmaps locally and records the start and the latest target in drag. OnEndDrag then sends
 * a single Reorder for the net move. The adapter owns its bitmaps: they are recycled on replace,
 * delete and clear, and detaching also releases the native global instance.
 */
package gr.belvitor.sns.eos.BlockList;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;

import java.util.ArrayList;
import java.util.Collections;

import lib.utils.AGlobals;
import lib.utils.FileUtils;
import lib.utils.GlobalRef;

public class BlockList extends RecyclerView.Adapter<BlockList.BlockListHolder> {
	/**
	 * Long-press drag follows fEnable and only moves up or down; swipe is turned off, so onSwiped
	 * is left empty.
	 */
	class DragHelper extends ItemTouchHelper.Callback {
		float alpha = 0.8f;
		@Override
		public boolean isLongPressDragEnabled() {
			return fEnable;
		}
		@Override
		public boolean isItemViewSwipeEnabled() {
			return false;
		}
		@Override
		public int getMovementFlags(RecyclerView recyclerView,RecyclerView.ViewHolder viewHolder)	{
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
			return makeMovementFlags(dragFlags, swipeFlags);
		}
		@Override
		public boolean onMove(RecyclerView recyclerView,RecyclerView.ViewHolder source,RecyclerView.ViewHolder target) {
            // Rows of a different view type are not swapped; no getItemViewType override appears
            // here, so every row uses the default type.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            OnItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
		}
		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
		}
		@Override
		public void onChildDraw(Canvas c, RecyclerView recyclerView,RecyclerView.ViewHolder viewHolder,float dX, float dY, int actionState, boolean isCurrentlyActive) {
			// The dragged row is dimmed on every frame drawn during the gesture.
			viewHolder.itemView.setAlpha(alpha);
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,isCurrentlyActive);
		}
		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder itemViewHolder, int actionState) {
			if(actionState!=ItemTouchHelper.ACTION_STATE_IDLE)
			  itemViewHolder.itemView.setAlpha(alpha);
			super.onSelectedChanged(itemViewHolder, actionState);
		}
		@Override
		public void clearView(RecyclerView recyclerView,final RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			// clearView runs when the gesture ends, so opacity is restored here and the recorded
			// move is settled once through OnEndDrag.
			viewHolder.itemView.setAlpha(1.0f);
			BlockList.this.OnEndDrag();
		}
	}

	public BlockList(LinearLayoutManager list){
	  this.list = list;
	}
	/**
	 * Returns null when the native factory gives no reference or anything throws; the exception is
	 * only logged.
	 */
	public static BlockList CreateInstance(Class<?> type,LinearLayoutManager list){
		try{
		 GlobalRef ref = BlockList.CreateGlobalInstance(type, list);
		 if(ref!=null) {
           ((BlockList)ref.obj).OnCreate(ref.ID);
           return (BlockList)ref.obj;
		 }
		}catch(Exception e){
          FileUtils.AddToLog(e);
		}
		return null;
	}
//natives
	protected static native GlobalRef CreateGlobalInstance(Class<?> type,LinearLayoutManager list);
    public    native void SetSizeImage(int w, int h);

	RecyclerView    View = null;
	/**
	 * x is the row where the drag began and y is the latest target; -1 in either means "not set".
	 */
	Point drag = new Point(-1,-1);
	/**
	 * Native global handle from CreateInstance; 0 means none, or already released.
	 */
	long ID = 0;
	boolean fEnable = true;
	public void Enable(boolean fEnable){
		this.fEnable = fEnable;
	}
	/**
	 * Until this runs, data and mItemTouchHelper are null, so every data or drag call depends on
	 * it.
	 */
	protected void OnCreate(long ID){
			this.ID = ID;
			data = new ArrayList<>();
			DragHelper helper = new DragHelper();
			mItemTouchHelper = new ItemTouchHelper(helper);
	}
	/**
	 * onAttachedToRecyclerView only keeps the view; drag gestures start working only after this
	 * call.
	 */
	public  void Attached(RecyclerView rView){
			mItemTouchHelper.attachToRecyclerView(rView);
	}
    @Override
    public  void onAttachedToRecyclerView(RecyclerView recyclerView) {
		  super.onAttachedToRecyclerView(recyclerView);
		  View = recyclerView;
	}

	class BlockListHolder extends RecyclerView.ViewHolder {
	  BlockListHolder(View v) {
	    super(v);
	    this.v = v;
	    imgView = (ImageView)v.findViewById(R.id.imageView);
      }
		void SetListener(){
			v.setOnClickListener(new COnClick());
			v.setOnLongClickListener(new COnClick());
		}
		void ResetListener(){
			v.setOnClickListener(null);
			v.setOnLongClickListener(null);
		}

	  View v;
      ImageView imgView;

      public boolean OnStartDrag(){
          // Records the start row and clears the target, so OnItemMove keeps this x for the whole
          // drag.
          drag.x = getLayoutPosition();
          drag.y = -1;
		  itemView.setSelected(true);
          mItemTouchHelper.startDrag(this);
		  return true;
	  }
	  public class COnClick implements View.OnClickListener,View.OnLongClickListener{
		  @Override
		  public void onClick(View v) {
		      if(!fEnable)
		    	  return;
              OnClickHolder(getLayoutPosition());
		  }
		  @Override
		  public boolean onLongClick(View v) {
              if(!fEnable)
            	  return false;
              return OnStartDrag();
		  }
	  }
	}
	LinearLayoutManager list;
	ItemTouchHelper     mItemTouchHelper;
	ArrayList<Bitmap>   data;

	protected native void OnClick(int pos);
	protected native void Reorder(int org,int dest);

	/**
	 * The click is forwarded only when the row is laid out, and the current view's painting is
	 * locked around the native call.
	 */
	void        OnClickHolder(int pos){
		View  tRow = list.findViewByPosition(pos);
		CEOSDoc.cuurentView.LockPaint(true);
		if (tRow!=null)
		    OnClick(pos);
		CEOSDoc.cuurentView.LockPaint(false);
	}
	/**
	 * Example: dragging row 2 down to row 4 swaps 2↔3 and then 3↔4. drag.x stays 2 and drag.y ends
	 * at 4, so OnEndDrag calls Reorder(2,4).
	 */
	public boolean OnItemMove(int source, int target){
		Collections.swap(data, source, target);
		notifyItemMoved(source, target);
		if (drag.x==-1)
		  drag.x = source;
		drag.y = target;
		return true;
	}
	public void OnEndDrag(){
		// With no move, or a drag back to its start, the start row is only rebound, which clears
		// the selected state that OnStartDrag set.
		if (drag.x==-1 || drag.y==-1 || drag.x==drag.y){
			if(drag.x!=-1)
			  notifyItemChanged(drag.x);
		}
		else{
          Reorder(drag.x, drag.y);
		}
		drag.x = -1;
		drag.y = -1;
	}
	//methods..........
    @Override
	public BlockListHolder onCreateViewHolder(ViewGroup parent,int viewType) {
		//create a new view
			View v = (LayoutInflater.from(parent.getContext())
					.inflate(R.layout.block_list_items, parent, false));
			BlockListHolder mvh = new BlockListHolder(v);
			mvh.SetListener();
		return mvh;
	}
	@Override
	public void onBindViewHolder(BlockListHolder holder,final int position) {
		// Rebinding clears the selected flag left by OnStartDrag.
		Bitmap bMap = data.get(position);
		if (bMap!=null){
		  try{
	        holder.imgView.setImageBitmap(bMap);
	        if (holder.itemView.isSelected())
	        holder.itemView.setSelected(false);
		  }catch(Exception e){
			  //imgView was be recycle
		  }
		}
	}
	/**
	 * Recycles every bitmap and sends no notification; callers notify, and must not use those
	 * bitmaps afterwards.
	 */
	void         Clear() {
		  for(int i=0;i<data.size();i++){
			   data.get(i).recycle();
		  }
		  data.clear();
	}
    @Override
	public void  onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Frees the bitmaps and the native reference; zeroing ID keeps a later detach from
		// releasing it twice.
		Clear();
		if(ID!=0)
		   AGlobals.ReleaseGlobalInstance(ID);
		ID = 0;
  	}
	@Override
	public int   getItemCount() {
		return data.size();
	}
	/**
	 * Replaces the whole list, recycling the previous bitmaps first.
	 */
	public void  setData(Bitmap bm[]) {
		  Clear();
		  for (int i=0;i<bm.length;i++){
		    data.add(i, bm[i]);
		  }
		  notifyDataSetChanged();
  	}
    public void  insertData(Bitmap bm,int pos) {
		  data.add(pos,bm);
	      notifyItemInserted(pos);
	}
	public void  replaceData(Bitmap bm,int pos) {
		  // A position past the end is ignored; the old bitmap is recycled before it is replaced.
		  if (data.size()>pos){
		    data.get(pos).recycle();
		    data.set(pos, bm);
		    notifyItemChanged(pos);
		  }
	}
	public void  deleteData(int pos) {
		  // There is no bounds check, so an invalid pos throws from the list.
		  data.get(pos).recycle();
		  data.remove(pos);
          notifyItemRemoved(pos);
	}
	public void  deleteAll() {
		  Clear();
		  notifyDataSetChanged();
	}
}
