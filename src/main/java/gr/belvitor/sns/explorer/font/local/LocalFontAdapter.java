/*
 * Shows locally found fonts as a filterable, single-selection grid of preview thumbnails.
 * Thumbnail jobs are submitted to a TaskDir in Start, and each finished Loader appends its entry
 * to the shared cache.result and then asks for a refresh. The grid reads through iIndex, which
 * maps visible positions to cache positions; invIndex is the reverse map, and Select rebuilds both
 * when filtering. The index arrays, numIndex, selectedPos and the visible range are guarded by
 * syncLastVisible. This is because loader callbacks and binding both touch them. A long press
 * opens a font preview dialog.
 */
package gr.belvitor.sns.explorer.font.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.ParentExplorerActivity;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.IAdapter;
import gr.belvitor.sns.explorer.common.ILoadingListener;
import gr.belvitor.sns.explorer.common.TaskDir;

import java.io.IOException;
import java.util.ArrayList;

import lib.utils.AGlobals;
import lib.utils.FileUtils;

/**
 * CheckIndex must run before the index arrays are read, because cache.result can grow from loader
 * callbacks at any time.
 */
public class LocalFontAdapter extends RecyclerView.Adapter<LocalFontAdapter.RViewHolder> implements IAdapter {

    private RecyclerView recyclerView = null;
    Object sync = new Object();
    Object syncLastVisible = new Object();
    AGlobals.CasheFromExplore cache = null;
    int lastVisibleFirst = 0, lastVisibleLast=0;
    /**
     * iIndex[position] gives the cache.result index shown at that grid position;
     * invIndex[cacheIndex] gives the grid position of a matching entry, and the entry's own index
     * otherwise.
     */
    int [] iIndex,invIndex;//index, and reverse index
    int numIndex = 0;
    /**
     * Any negative value means nothing is selected; the code tests for this with < 0 or > -1.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    private Context context=null;
    public class RViewHolder extends RecyclerView.ViewHolder {
        ImageView   imgFile;
        ProgressBar progressBar;
        TextView    sizeImage,title;
        View v;

        public RViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new COnClick());
            itemView.setOnLongClickListener(new COnLongClick());
            v=itemView;
            imgFile     = (ImageView)    itemView.findViewById(R.id.imageView);
            progressBar = (ProgressBar)  itemView.findViewById(R.id.progress);
            sizeImage   = (TextView)     itemView.findViewById(R.id.sizeImage);
            title     = (TextView)     itemView.findViewById(R.id.textView);
        }
        /**
         * Toggles the selection. Clicking the selected cell clears it; clicking another cell moves
         * it and redraws both cells. The parent's property action is enabled only when going from
         * no selection to one.
         */
        public void OnClick(View v) {
            int oldPos = selectedPos;
            int pos = getLayoutPosition();

            //refresh old selected item
            if (selectedPos == pos) {//deselect
                // Any negative value counts as no selection, so GetSelectedElement then returns
                // null.
                selectedPos = -2;
                v.setSelected(false);

                ParentExplorerActivity parent=(ParentExplorerActivity) context;
                if (parent!=null){
                    parent.OnSelect(false,R.id.actionProperty);
                }
            }
            else {
                selectedPos = pos;
                v.setSelected(true);
                if (oldPos >= 0) {
                    notifyItemChanged(oldPos);
                }
                notifyItemChanged(selectedPos);

                ParentExplorerActivity parent=(ParentExplorerActivity) context;
                // oldPos < 0 means there was no previous selection, so the action is enabled only
                // once rather than on every move.
                if (parent!=null && oldPos<0){
                    parent.OnSelect(true,R.id.actionProperty);
                }
            }
        }
        class COnLongClick implements View.OnLongClickListener{
            @Override
            public boolean onLongClick(View v) {
                int pos=getLayoutPosition();
                if (selectedPos!=pos) {
                    OnClick(v);
                }
                else
                    notifyItemChanged(pos);
                // After the branch above, selectedPos equals pos, so the preview shows the pressed
                // cell's entry mapped through the filter index.
                PreviewLocalFonts dlg=new PreviewLocalFonts(cache.result.get(iIndex[selectedPos]));
                dlg.show();

                return true;
            }
        }
        class COnClick implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                OnClick(v);
            }
        }
    }

    GridLayoutManager grid;
    LocalFontAdapter self=this;
    /**
     * numIndex is taken from the cache first, and CheckIndex then builds identity indexes, so a
     * cache that is already filled shows at once.
     */
    public LocalFontAdapter(Context context,GridLayoutManager grid,AGlobals.CasheFromExplore cache) {
        this.context=context;
        this.cache=cache;
        this.grid = grid;
        numIndex=cache.result.size();
        iIndex=null;invIndex=null;
        selectedPos=RecyclerView.NO_POSITION;
        CheckIndex();
    }
    /**
     * Inflates and measures one throwaway grid cell with unspecified specs (0, 0) to learn the
     * thumbnail size. It then numbers the entries 0, 1, 2… in self, and these numbers key the
     * loader threads. Each number is replaced in OnEnd once the entry joins the cache.
     */
    public void Start(ArrayList<DirEntry> entries,TaskDir task) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.grid_view_items, null);
        v.measure(0, 0);
        ImageView img=(ImageView)v.findViewById(R.id.imageView);
        int self=0;
        for (DirEntry x:entries){
            x.self=self++;
            task.Submit(new Loader(x,img.getMeasuredWidth(),img.getMeasuredHeight()));
        }
    }

    /**
     * Rebuilds identity indexes whenever the array length differs from cache.result.size(). For
     * example, with 3 results and an active filter, a 4th result resets both arrays to 0..3, sets
     * numIndex to 4 and clears the selection, so the filter is dropped. If the size matches, the
     * current filter is kept.
     */
    protected void CheckIndex(){
        synchronized (syncLastVisible) {
            int size = cache.result.size();
            if (iIndex == null && size == 0) {
                numIndex = 0;
                selectedPos = RecyclerView.NO_POSITION;
            } else if (iIndex != null && iIndex.length == size) {
                //do nothing
            } else {
                if (size > 0) {
                    iIndex = new int[size];
                    invIndex = new int[size];
                    for (int i = 0; i < size; i++) {
                        iIndex[i] = i;
                        invIndex[i] = i;
                    }
                } else {
                    iIndex = null;
                    invIndex = null;
                }
                numIndex = size;
                selectedPos = RecyclerView.NO_POSITION;
            }
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView=recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView=null;
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                               .inflate(R.layout.grid_view_items, viewGroup, false);
        return new RViewHolder(v);
    }
    @Override
    public void onBindViewHolder(RViewHolder grvViewHolder, int position) {
        synchronized (syncLastVisible) {
            if (iIndex==null)
                return;
            if (position>=numIndex)
                return;
            if (iIndex.length != cache.result.size())
                CheckIndex();
            else if (numIndex>=iIndex.length)
                CheckIndex();
            if (position>=numIndex)
                return;
            // Widens the remembered visible range to include this position before the thumbnail
            // lookup uses that range.
            SetVisibleRange(position);
            Invalidate(grvViewHolder, cache.result.get(iIndex[position]));
            grvViewHolder.itemView.setSelected(position == selectedPos);//at ScrollTo
        }
    }
    /**
     * Asks the thumbnail cache for the entry's bitmap, passing the cache indexes of the first and
     * last visible cells. It falls back to the default image when nothing usable is returned.
     * Exceptions are only logged, so the holder keeps whatever image it had.
     */
    protected void Invalidate(RViewHolder holder,DirEntry data){
        try {
            int first = lastVisibleFirst >= 0 ? lastVisibleFirst : 0;
            int last  = lastVisibleLast >= 0 ? lastVisibleLast : 0;
            Bitmap img = cache.cache.Get(data.self,data.thumb_img,iIndex[first],iIndex[last]);
            if (img == null || img.isRecycled())
                img = AGlobals.default_image;
            holder.imgFile.setImageBitmap(img);
            holder.title.setText(data.title);
        } catch (IOException e) {
            FileUtils.AddToLog(e);
        } catch (Exception e){
            FileUtils.AddToLog(e);
        }
    }
    /**
     * findFirst/LastVisibleItemPosition may return -1 or may not yet cover a cell being bound
     * during layout. Clamping makes the range always include pos. For example, first=-1, last=-1,
     * pos=5 gives 5..5.
     */
    public void SetVisibleRange(int pos){
        lastVisibleFirst = grid.findFirstVisibleItemPosition();
        lastVisibleLast  = grid.findLastVisibleItemPosition();
        if (lastVisibleFirst<0)
            lastVisibleFirst=0;
        if (lastVisibleFirst>pos) {
            lastVisibleFirst=pos;
        }
        if (lastVisibleLast<pos) {
            lastVisibleLast = pos;
        }
    }
    @Override
    public int getItemCount() {
        // Calling CheckIndex here keeps the count in step with entries that loaders appended since
        // the last layout.
        CheckIndex();
        return numIndex;
    }
    @Override
    public void NotifyDataSetChanged(){
        notifyDataSetChanged();
    }
    /**
     * IsVisiblePosition ignores the position and reports true while the adapter is attached, so
     * the worker keeps loading until the view goes away.
     */
    public class Loader extends ILoadingListener{
        public Loader(DirEntry obj, int width, int height){
            super(obj,width,height);
        }
        @Override
        public boolean IsVisiblePosition(int pos) {
            return recyclerView!=null;
        }
        @Override
        public boolean OnStart() {
            return false;
        }
        @Override
        public void OnProgress(int progress, int total) {
        }
        @Override
        public void OnEnd(String path) {
        }
        @Override
        public void OnEnd(Bitmap bmp) {
        }
        @Override
        public void OnEnd(String path, Bitmap bmp) {
            // Runs from the loading task. The entry's id is set to the current cache size, which
            // is the index it will get if appended. The end of the range passed to Add is at least
            // 20, so early results before layout still get a usable window.
            boolean invalidate=false;
            try {
                synchronized (syncLastVisible) {
                    int first = lastVisibleFirst >= 0 ? lastVisibleFirst : 0;
                    int last  = lastVisibleLast >= 0 ? lastVisibleLast : 0;
                    int xlast = Math.max(last, 20);
                    obj.self=cache.result.size();
                    // Add receives the entry's original title; the path replaces it only after a
                    // thumbnail was stored.
                    obj.thumb_img=cache.cache.Add(obj.title,obj.self, first, xlast, bmp);
                    // Entries whose thumbnail could not be stored are never added, so they never
                    // appear in the grid.
                    if (obj.thumb_img!=null) {
                        obj.title = path;
                        cache.result.add(obj);
                        invalidate = true;
                    }
                }
            } catch (IOException e) {
                FileUtils.AddToLog(e);
            }
            // The refresh is sent through the root handler and skipped if the adapter was detached
            // in the meantime.
            if (invalidate){
                AGlobals.rootHandler.Send(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView!=null) {
                            self.CheckIndex();
                            self.Invalidate();
                        }
                    }
                });
            }
        }
        @Override
        public void OnEnd(byte[] data, int sample) {
        }
        @Override
        public void OnCancel() {
        }
    }
    /**
     * Filtering is a case-insensitive substring match on titles. For example, with titles Arial,
     * Mono, Arimo and search "ar", iIndex starts [0, 2], numIndex is 2 and invIndex is [0, 1, 1].
     * An empty or null search restores the identity mapping over all results.
     */
    @Override
    public void Select(String search) {
        synchronized (syncLastVisible) {
            if (iIndex == null)
                return;
            CheckIndex();
            if (search == null || search.length() == 0) {
                //reset
                numIndex=cache.result.size();
                for (int i=0;i<numIndex;i++){
                    iIndex[i]=i;
                    invIndex[i]=i;
                }
            } else {
                int cnt=0;
                String temp;
                numIndex=cache.result.size();
                for (int i=0;i<numIndex;i++){
                    temp=cache.result.get(i).title;
                    invIndex[i] = i;
                    if (temp.toLowerCase().contains(search.toLowerCase())) {
                        iIndex[cnt] = i;
                        invIndex[i] = cnt++;
                    }
                }
                numIndex=cnt;
            }
            selectedPos = RecyclerView.NO_POSITION;
            notifyDataSetChanged();
        }
    }
    @Override
    public boolean Invalidate() {
        CheckIndex();
        notifyDataSetChanged();
        return true;
    }
    @Override
    public DirEntry GetSelectedElement() {
        synchronized (syncLastVisible) {
            if ( iIndex == null) {
                return null;
            }
            // The selected grid position is mapped through iIndex to the cache entry.
            return selectedPos < 0 ? null : cache.result.get(iIndex[selectedPos]);
        }
    }

    @Override
    public boolean IsInvalid() {
        return false;
    }

    /**
     * Besides answering, this pushes the current selection state to the parent's property action.
     */
    @Override
    public boolean IsSelectedElement() {
        ParentExplorerActivity parent=(ParentExplorerActivity) context;
        if (parent!=null){
            parent.OnSelect(selectedPos>-1,R.id.actionProperty);
        }
        return selectedPos > -1;
    }
    @Override
    public void DeleteSelectedElement() {
    }
    @Override
    public void DowloadImage(int width, int height) {
    }
    @Override
    public RecyclerView.Adapter Adapter() {
        return this;
    }
}
