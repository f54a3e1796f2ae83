/*
 * Backs a RecyclerView grid of explorer entries kept in a shared cache result list, showing each
 * entry's title, its image size and a thumbnail. A text filter fills iIndex and invIndex so
 * adapter positions map to cache indexes and back, and every bind, lookup and loader callback goes
 * through them. The first bind of an entry submits a LoadThumbImage job to the task; its callbacks
 * store the bitmap in the cache and post a runnable through the root handler that sets it on the
 * row when the row is on screen, or else asks for a rebind. Clicks keep one selected position and
 * report it to the hosting activity, a long click opens a preview dialog chosen by data type, and
 * DowloadImage reads the selected entry's full image through LoadImageListener, which drives the
 * row's progress bar. The visible range, kept under a lock, is passed to each cache call as cache
 * indexes.
 */
package gr.belvitor.sns.explorer.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import gr.belvitor.sns.explorer.design.DesignPreview.DesignPreviewDlg;
import gr.belvitor.sns.explorer.image.ImagePreview.ImagePreviewDialog;

import java.io.IOException;
import java.util.HashSet;

import lib.common.CheckRecycleImageView;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

/**
 * Implements IAdapter, so the explorer can drive filtering, selection, deletion and image refresh
 * through that interface.
 */
public class AdapterForTabRecycleView extends RecyclerView.Adapter<AdapterForTabRecycleView.RViewHolder> implements IAdapter
{
    /**
     * Values for type_data. Only DATA_DESIGN and DATA_IMAGE change behaviour here: they pick the
     * long-click preview dialog, and DATA_IMAGE also shows the size label on the selected row.
     */
    public final static int DATA_UNKNOWN = 0;
    public final static int DATA_FONT = 1;
    public final static int DATA_DESIGN = 2;
    public final static int DATA_IMAGE = 3;
    public final static int DATA_CAMERA = 4;

    /**
     * Layout resource inflated for each row in onCreateViewHolder.
     */
    private int id=0;
    private Context context = null;

    private TaskDir task=null;

    /**
     * Passed to ImagePreviewDialog from the long-click listener.
     */
    AdapterForTabRecycleView self;
    private RecyclerView recycleView=null;

    /**
     * Thumbnail size asked of the loader. It is measured from the first row that has no cached
     * thumbnail, and after that it only shrinks, when a laid-out image view is no larger on either
     * side.
     */
    private boolean firstTime = true;
    private int w=0;
    private int h=0;

    /**
     * Selected adapter position. Any value below zero means none: resets set -1 and a click that
     * clears the selection sets -2, and every check uses < 0, >= 0 or > -1. DowloadImage and
     * DeleteSelectedElement need a selection to exist.
     */
    private int selectedPos = -1;
    int type_data;
    /**
     * Its result list is the unfiltered entry list, and its cache field stores thumbnails, looked
     * up by an entry's cache index and thumbnail name.
     */
    AGlobals.CasheFromExplore cache;
    // filtered position -> index in cache.result
    int[] iIndex = null;
    // index in cache.result -> filtered position
    int[] invIndex = null;

    /**
     * Count of entries passing the filter. getItemCount returns it, and only the first numIndex
     * slots of iIndex are meaningful.
     */
    int numIndex = 0;

    /**
     * Starts unfiltered with no selection. CheckIndex builds identity maps for a non-empty list
     * and leaves them null for an empty one.
     */
    public AdapterForTabRecycleView(int _type_data, Context context, GridLayoutManager _grid, RecyclerView recycleView, int _id, AGlobals.CasheFromExplore cache,TaskDir _task)
    {
        this.id = _id;
        this.self = this;
        this.type_data=_type_data;
        this.task=_task;
        this.context=context;
        this.recycleView=recycleView;


        firstTime=true;
        this.cache = cache;

        this.grid = _grid;

        numIndex = cache.result.size();
        iIndex=null;
        invIndex=null;
        selectedPos = -1;
        CheckIndex();
    }


    /**
     * Rebuilds the filter with a case-insensitive substring match on each title; null or empty
     * shows every entry. For titles Red, Blue, Green and filter "re", Red and Green match, giving
     * iIndex [0,2], numIndex 2 and invIndex [0,1,1].
     */
    @Override
    public void Select(String select)
    {
        // Makes both arrays match the current list length before they are written. With an empty
        // list they stay null, and the loops below do not run.
        CheckIndex();

        if( select==null || select.length()==0 ) {
            int size =  cache.result.size();
            numIndex=size;
            for (int i=0;i<size;++i) {
                invIndex[i]=iIndex[i]=i;
            }
        }else {

            int size =  cache.result.size();
            numIndex = 0;
            for (int i=0;i<size;++i)
            {
                String title = cache.result.get(i).title;
                // A non-matching entry keeps its own index here, so invIndex gives a filtered
                // position only for entries that match.
                invIndex[i] = i;
                if( title.toLowerCase().contains(select.toLowerCase())==true)
                {
                    iIndex[numIndex]=i;
                    invIndex[i] = numIndex++;
                }
            }
        }
        // Positions have shifted, so the selection is dropped and every row is rebound.
        selectedPos =-1;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds identity maps and clears the filter and selection whenever the arrays are missing
     * or their length differs from the list. A list that grew or shrank therefore shows every
     * entry again, while a list of the same length keeps the current filter.
     */
    protected void CheckIndex()
    {
        int size =  cache.result.size();
        if( iIndex==null && size==0)
        {
            numIndex = 0;
            selectedPos = -1;
            return;
        }

        if( iIndex==null || iIndex.length!=size) {
            if( size>0) {
                iIndex = new int[size];
                invIndex = new int[size];
                for (int i = 0; i < size; ++i) invIndex[i] = iIndex[i] = i;
            }else{
                iIndex=invIndex=null;
            }
            numIndex=size;
            selectedPos = -1;
        }
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The inflated layout must contain imageView, progress, sizeImage and textView, which
        // RViewHolder looks up.
        View v = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        return new RViewHolder(v);
    }


    /**
     * Adapter positions, not cache indexes; each cache call maps them through iIndex.
     * syncLastVisible guards them.
     */
    int lastVisibleFirst=0;
    int lastVisibleLast=0;
    /**
     * Held only while adding to loadsStarted.
     */
    Object sync = new Object();
    Object syncLastVisible = new Object();

    @Override
    public void DowloadImage(int _w,int _h)
    {
        // A zero width or height means the entry's own image size; for example (0, 300) becomes
        // the entry's full width and height. Needs a selection, since selectedPos is used as an
        // index.
        grid.scrollToPosition(selectedPos);
        DirEntry obj=cache.result.get(iIndex[selectedPos]);
        if( _w==0 || _h==0)
        {
            _w=obj.img.width;
            _h=obj.img.height;
        }
        task.Read(new LoadImageListener(obj,_w,_h));
    }


    /**
     * Keyed by cache index rather than position, so the record survives a change of filter.
     */
    private final HashSet<Integer> loadsStarted = new HashSet<Integer>();

    /**
     * Gives the visible positions and the on-screen row view for a position.
     */
    GridLayoutManager grid;

    /**
     * The stored range starts at 0 at least and always holds the row at size, which can be bound
     * before it counts as visible. The lock pairs with the reads made from loader callbacks.
     */
    public void   SetVisibleRange( int size)

    {
        synchronized (syncLastVisible) {
            this.lastVisibleFirst = grid.findFirstVisibleItemPosition();
            this.lastVisibleLast = grid.findLastVisibleItemPosition();
            // Example: visible rows 4..9 with size 12 give 4..12; with size 2 they give 2..9. An
            // empty layout reports -1, which is raised to 0.
            if (lastVisibleFirst < 0) lastVisibleFirst = 0;
            if (lastVisibleFirst > size) lastVisibleFirst = size;
            if (lastVisibleLast < size) lastVisibleLast = size;
        }
    }

    /**
     * Fills a row from the entry at iIndex[position]. Binds that come before the maps or task
     * exist, or that fall past numIndex, leave the row untouched.
     */
    @Override
    public void onBindViewHolder(RViewHolder holder, int position)
    {
        if( iIndex==null ) return;

        if( task==null ) return;

        if( position>=numIndex ) {
            return;
        }

        // The list may have changed length since the last filter. CheckIndex then resets to an
        // unfiltered view, so the position is tested again.
        if( iIndex.length!=cache.result.size() || numIndex >= iIndex.length)
        {
            CheckIndex();
        }

        if( position>=numIndex ) {
            return;
        }

        // The range is recorded, widened to take in this position, before any cache call reads it.
        SetVisibleRange( position);

        DirEntry obj = cache.result.get(iIndex[position]);
        holder.getLayoutPosition();

        Rect rec =  new Rect();

        holder.imgFile.getDrawingRect(rec);

        // Before the first measure, w and h are 0, so this test fails and nothing changes.
        if (rec.width() > 0 && rec.height() > 0 && rec.height() <= h && rec.width() <= w) {
            w = rec.width();
            h = rec.height();
        }

        if( obj!=null) {

            holder.title.setText(obj.title.replaceAll("@", ":"));
            // Size label as width x height, such as 640x480.
            String s= ""+obj.img.width;
            s+="x";
            s+=obj.img.height;
            holder.sizeImage.setText(s);

            // loadsStarted holds cache indexes whose thumbnail load has started. Only the first
            // bind of an entry starts a load, and later binds only show what is cached or the
            // default image. OnCancel removes the index so the next bind tries again.
            if (loadsStarted.contains(iIndex[position]) == false) {
                // The entry keeps its cache index so that loader callbacks can find its row
                // through invIndex.
                obj.self = iIndex[position];

                synchronized (sync) {
                    loadsStarted.add(obj.self);
                }

                // A thumbnail already cached or on disk is shown as it is; the selection below is
                // still set on the view.
                if (Check(holder, obj) == false) {
                    holder.imgFile.setImageBitmap(AGlobals.default_image);

                    if (firstTime == true) {
                        // measure(0, 0) measures with no constraints, giving the image view's
                        // natural size. It runs once, on the first row with no cached thumbnail.
                        holder.v.measure(0, 0);
                        h = holder.imgFile.getMeasuredHeight();
                        w = holder.imgFile.getMeasuredWidth();
                        firstTime = false;
                    }
                    // The row on screen for this entry, if any, has its progress bar reset and
                    // hidden.
                    View root = grid.findViewByPosition(invIndex[obj.self]);
                    if( root!=null ) {
                        ProgressBar progressBar = root.findViewById(R.id.progress);
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                    }

                    // An entry with a thumbnail name that Check could not serve is tried again
                    // through the cache; only an entry without a name is submitted to the task at
                    // w by h.
                    if (obj.thumb_img == null) {
                        task.Submit(new LoadThumbImage(obj, w, h));
                    }
                    else
                        Invalidate(holder,obj);
                }

            } else {

                // The load has already started: the entry shows its thumbnail if thumb_img is set,
                // else the default image until OnLoad or a rebind replaces it.
                if (obj.thumb_img != null) {
                    Invalidate(holder, obj);
                }else{
                    holder.imgFile.setImageBitmap(AGlobals.default_image);
                }
            }
        }
        // Only rows that are selected, or still marked as selected, are touched, so this both sets
        // and clears the highlight. For images the size label shows only on the selected row.
        if( position== selectedPos || holder.itemView.isSelected()){
            holder.itemView.setSelected(position == selectedPos);
            if (type_data == DATA_IMAGE) {
                if( position== selectedPos )
                    holder.sizeImage.setVisibility(View.VISIBLE);
                else
                    holder.sizeImage.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * A .png thumbnail path is loaded straight from file at sample 1. Otherwise the cache is asked
     * for obj.thumb_img, with the visible range mapped to cache indexes. Returns false, with
     * errors logged, when nothing could be shown.
     */
    protected boolean Invalidate( RViewHolder holder, DirEntry obj)
    {
        try {
            if( obj.thumb_img!=null && obj.thumb_img.contains(".png") )
            {
                try {
                    holder.imgFile.setImageBitmap(BitmapUtils.Load(obj.thumb_img, 1));
                    return true;
                }catch( Exception e)
                {
                    FileUtils.AddToLog(e);
                }
            }
            Bitmap lout = cache.cache.Get(obj.self, obj.thumb_img, iIndex[lastVisibleFirst],iIndex[lastVisibleLast]);
            if (lout !=null && lout.isRecycled()==false){
                holder.imgFile.setImageBitmap(lout);
                return true;
            }
         } catch( IOException e) {
            FileUtils.AddToLog(e);
        } catch( Exception e) {
            FileUtils.AddToLog(e);
        }
        return false;
    }

    /**
     * Works like Invalidate, but looks up the name built by MakeTrumbName, so a thumbnail made
     * earlier is found even when thumb_img is unset. On a hit that name is stored in thumb_img for
     * later binds.
     */
    protected boolean Check( RViewHolder holder, DirEntry obj) {
        try {
            if( obj.thumb_img!=null && obj.thumb_img.contains(".png") )
            {
                try {
                    holder.imgFile.setImageBitmap(BitmapUtils.Load(obj.thumb_img, 1));
                    return true;
                }
                catch( Exception e)
                {
                    FileUtils.AddToLog(e);
                }
            }
            String fname = obj.MakeTrumbName();
            Bitmap lout = cache.cache.Get(obj.self, fname, iIndex[lastVisibleFirst],iIndex[lastVisibleLast]);
            if (lout != null && lout.isRecycled()==false) {
                obj.thumb_img = obj.MakeTrumbName();
                holder.imgFile.setImageBitmap(lout);
                return true;
            }
        } catch( IOException e) {
            FileUtils.AddToLog(e);
        } catch( Exception e) {
            FileUtils.AddToLog(e);
        }
        return false;
    }

    /**
     * Returns the cached thumbnail for obj, or null when it is absent or the lookup throws.
     */
    public Bitmap GetImage(DirEntry obj) {
        try {
            return cache.cache.Get(obj.self, obj.thumb_img, iIndex[lastVisibleFirst],iIndex[lastVisibleLast]);
        } catch( IOException e) {
            FileUtils.AddToLog(e);
        } catch( Exception e) {
            FileUtils.AddToLog(e);
        }
        return null;
    }

    /**
     * Walks the visible rows and replaces a missing, recycled or default image with the cached
     * thumbnail. It stops at the first row whose thumbnail is still not cached, so true means some
     * visible row still lacks one.
     */
    @Override
    public boolean Invalidate( )
    {  SetVisibleRange(lastVisibleFirst);

        boolean process=false;
        for(int i=lastVisibleFirst;i<=lastVisibleLast && process==false;++i)
        {
            View root = grid.findViewByPosition(i);
            DirEntry obj = cache.result.get(iIndex[i]);
            if( root!=null && obj!=null ) {
                ImageView imgFile = root.findViewById(R.id.imageView);
                try {
                    // A drawable that is not a BitmapDrawable throws here; the error is logged and
                    // that row is skipped.
                    Bitmap lout = ((BitmapDrawable) imgFile.getDrawable()).getBitmap();

                    if(  lout==null || lout.isRecycled()==true || lout.equals(AGlobals.default_image) ) {

                        lout = cache.cache.Get(obj.self, obj.thumb_img, iIndex[lastVisibleFirst],iIndex[lastVisibleLast]);
                        if (lout == null || lout.isRecycled()==true ) {
                                process=true;
                        }else {
                                imgFile.setImageBitmap(lout);
                        }
                    }
                } catch( IOException e) {
                    FileUtils.AddToLog(e);
                } catch( Exception e) {
                    FileUtils.AddToLog(e);
                }
            }
        }
        return process;
    }

    /**
     * Returns true at once when a visible row's image view has no bitmap, or when its default or
     * recycled image has no cached replacement. A row whose replacement is cached is rebound with
     * notifyItemChanged, and the scan goes on.
     */
    @Override
    public  boolean IsInvalid()
    {
        SetVisibleRange(lastVisibleFirst);

        if( lastVisibleFirst<0 || lastVisibleLast<0) return false;

        for(int i=lastVisibleFirst;i<=lastVisibleLast;++i)
        {
            View root = grid.findViewByPosition(i);
            if( root!=null ) {
                ImageView imgFile = root.findViewById(R.id.imageView);
                Bitmap lout = ((BitmapDrawable) imgFile.getDrawable()).getBitmap();

                if(  lout==null || lout.isRecycled()==true || lout.equals(AGlobals.default_image)) {
                    if( lout==null) return true;
                    DirEntry obj = cache.result.get(iIndex[i]);
                    try {
                        lout = cache.cache.Get(obj.self, obj.thumb_img, iIndex[lastVisibleFirst],iIndex[lastVisibleLast]);
                        if (lout==null) {
                            return true;
                        }
                        else
                            notifyItemChanged(i);
                    } catch (Exception e) {
                        FileUtils.AddToLog(e);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void     NotifyDataSetChanged()
    {
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView( RecyclerView recyclerView)
    {

    }
    /**
     * Runs CheckIndex first, so a list that changed length is reset to an unfiltered view before
     * RecyclerView reads the count.
     */
    @Override
    public int getItemCount() {
        CheckIndex();
        return numIndex;
    }

    @Override
    public DirEntry GetSelectedElement()
    {
        return selectedPos<0?null:cache.result.get(iIndex[selectedPos]);
    }

    /**
     * Deletes the selected entry's file and its .png companion, removes the entry from the list
     * and clears the filter. Select(null) goes through CheckIndex, which rebuilds the maps for the
     * shorter list. Needs a selection.
     */
    @Override
    public void DeleteSelectedElement()
    {
        FileUtils.DeleteFile(cache.result.get(iIndex[selectedPos]).img.url);
        FileUtils.DeleteFile(cache.result.get(iIndex[selectedPos]).img.url + ".png");
        cache.result.remove(iIndex[selectedPos]);
        Select(null);
    }

    /**
     * Besides answering, it reports the selection state to the activity for the actionProperty
     * item.
     */
    @Override
    public boolean IsSelectedElement()
    {
        ParentExplorerActivity activity = (ParentExplorerActivity)context;
        if( activity!=null) activity.OnSelect( selectedPos > -1,R.id.actionProperty);
        return selectedPos > -1;
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.Adapter Adapter() { return this;}

    /**
     * Holds the row's views and routes click and long-click to the adapter's selection. The
     * position is read with getLayoutPosition when the click happens.
     */
    public class RViewHolder extends RecyclerView.ViewHolder
    {
        View v;
        ImageView imgFile;
        ProgressBar progressBar;

        TextView   title;
        TextView     sizeImage;



        /**
         * Toggles the selection. Clicking the selected row sets -2 and tells the activity.
         * Clicking another row selects it and rebinds both the old and new rows, and tells the
         * activity only when nothing was selected before. Example: with 3 selected, a click on 5
         * rebinds 3 and 5 without an activity call; a second click on 5 gives -2 and
         * OnSelect(false).
         */
        public void OnClick(View view){

            int temp = selectedPos;
            int pos=getLayoutPosition();
            if( selectedPos==pos){
                selectedPos =-2;
                view.setSelected(false);
                ParentExplorerActivity activity = (ParentExplorerActivity)context;
                sizeImage.setVisibility(View.INVISIBLE);
                if( activity!=null) activity.OnSelect( false,R.id.actionProperty);
            }else {
                selectedPos =pos ;
                view.setSelected(true);
                if( temp>=0 ) {
                    notifyItemChanged(temp);
                }
                if (type_data == DATA_IMAGE) {
                    sizeImage.setVisibility(View.VISIBLE);
                }
                notifyItemChanged(pos);

                ParentExplorerActivity activity = (ParentExplorerActivity)context;
                if( activity!=null && temp<0) activity.OnSelect( true,R.id.actionProperty);
            }
        }

        class COnClick implements View.OnClickListener
        {
            public COnClick()
            {

            }

            @Override
            public void onClick(View view) {
                OnClick(view);
            }
        }
        /**
         * Selects the row first if it is not selected, then opens the design or image preview for
         * its entry. Returning true consumes the long click, so no plain click follows.
         */
        class COnLongClick implements View.OnLongClickListener
        {
            public COnLongClick()
            {

            }

            @Override
            public boolean onLongClick(View view) {

                int pos=getLayoutPosition();
                if( selectedPos!=pos)
                    OnClick(view);

                if (type_data == DATA_DESIGN)
                {
                    DesignPreviewDlg dlg = new DesignPreviewDlg(cache.result.get(iIndex[pos]));
                    dlg.show();
                }
                if (type_data == DATA_IMAGE)
                {
                    ImagePreviewDialog dlg = new ImagePreviewDialog(context,self,cache.result.get(iIndex[pos]));
                    dlg.show();
                }

                return true;
            }

        }
        public RViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(new COnClick());
            itemView.setOnLongClickListener(new COnLongClick());
            v=itemView;
            imgFile = itemView.findViewById(R.id.imageView);
            progressBar = itemView.findViewById(R.id.progress);
            sizeImage = itemView.findViewById(R.id.sizeImage);
            title = itemView.findViewById(R.id.textView);
        }
    }



    /**
     * Loader callbacks for one entry's thumbnail. Each bitmap or byte result is stored in the
     * cache under the entry's thumbnail name, the returned name goes into thumb_img, and a
     * non-null name posts OnLoad to show it. A null bitmap is replaced by the error_photo
     * drawable, so a failed decode still caches an image.
     */
    class LoadThumbImage    extends ILoadingListener
    {
        public LoadThumbImage(DirEntry obj, int _w, int _h)
        {
            super(obj, _w, _h);
        }

        /**
         * ObjPtr is turned back into a Bitmap through AGlobals.LongToObject and passed to OnEnd; a
         * null one falls back to error_photo.
         */
        public void     OnNotify( long msgID, long ObjPtr, long data)
        {
            Bitmap lout = (Bitmap)(AGlobals.LongToObject(ObjPtr));
            if (lout != null) {
                OnEnd(lout);
            } else {
                int tempResourceId = AGlobals.contextApp.getResources().getIdentifier("drawable/error_photo", null, AGlobals.contextApp.getPackageName());
                BitmapDrawable temp = ((BitmapDrawable) (AGlobals.contextApp.getResources().getDrawable(tempResourceId)));
                lout = temp.getBitmap();
                OnEnd(lout);
            }

        }

        /**
         * pos is a cache index; it is mapped to its filtered position and checked against the
         * visible range under the lock.
         */
        @Override
        public boolean IsVisiblePosition(int pos)
        {
            pos=invIndex[pos];
            synchronized (syncLastVisible) {
                return pos >= lastVisibleFirst && pos <= lastVisibleLast;
            }
        }

        /**
         * True while MemPoolSize() is below the visible span; for example, 5 against rows 0..11
         * gives 5 < 11, true.
         */
        @Override
        public boolean  OnStart( )
        {
            return ( cache.cache.MemPoolSize() < lastVisibleLast-lastVisibleFirst);
        }

        @Override
        public void OnEnd( byte[] result,int sample)
        {
            boolean process=false;
            try {
                int _lastVisibleFirst,_lastVisibleLast;
                // The visible range is copied as cache indexes under the lock, since binds may
                // change it while this callback runs.
                synchronized (syncLastVisible) {
                    _lastVisibleFirst=iIndex[lastVisibleFirst];
                    _lastVisibleLast=iIndex[lastVisibleLast];
                }
                obj.thumb_img = cache.cache.Add(obj.MakeTrumbName(), obj.self, _lastVisibleFirst, _lastVisibleLast, result, sample);
                if (obj.thumb_img != null) {
                    process = true;
                }
            } catch( IOException e) {
                FileUtils.AddToLog(e);
            } catch( Exception e) {
                FileUtils.AddToLog(e);
            }
            if( process==true)
            {
                OnLoad();
            }
        }

        @Override
        public void OnEnd( Bitmap lout)
        {
            if (lout == null) {
                int tempResourceId = AGlobals.contextApp.getResources().getIdentifier("drawable/error_photo", null, AGlobals.contextApp.getPackageName());
                BitmapDrawable temp = ((BitmapDrawable) (AGlobals.contextApp.getResources().getDrawable(tempResourceId)));
                lout = temp.getBitmap();
            }
            boolean process=false;

            try {
                int _lastVisibleFirst,_lastVisibleLast;
                synchronized (syncLastVisible) {
                    _lastVisibleFirst=iIndex[lastVisibleFirst];
                    _lastVisibleLast=iIndex[lastVisibleLast];
                }
                obj.thumb_img = cache.cache.Add(obj.MakeTrumbName(), obj.self, _lastVisibleFirst,_lastVisibleLast,lout);
                if( obj.thumb_img !=null)
                {
                    process=true;
                }
            }
            catch (IOException e) {
                FileUtils.AddToLog(e);
            }
            if( process==true)
            {
                OnLoad();
            }
        }
        /**
         * Same as the bitmap form, but the entry's title is replaced before the thumbnail is
         * stored.
         */
        @Override
        public void OnEnd(String title,Bitmap lout)
        {
            if (lout == null) {
                int tempResourceId = AGlobals.contextApp.getResources().getIdentifier("drawable/error_photo", null, AGlobals.contextApp.getPackageName());
                BitmapDrawable temp = ((BitmapDrawable) (AGlobals.contextApp.getResources().getDrawable(tempResourceId)));
                lout = temp.getBitmap();
            }
            boolean process=false;

            try {
                int _lastVisibleFirst,_lastVisibleLast;
                synchronized (syncLastVisible) {
                    _lastVisibleFirst=iIndex[lastVisibleFirst];
                    _lastVisibleLast=iIndex[lastVisibleLast];
                }
                obj.title=title;
                obj.thumb_img = cache.cache.Add(obj.MakeTrumbName(), obj.self, _lastVisibleFirst,_lastVisibleLast,lout);
                if( obj.thumb_img!=null)
                {
                    process=true;
                }
            }
            catch (IOException e) {
                FileUtils.AddToLog(e);

            }
            if( process==true)
            {
                OnLoad();
            }
        }

        @Override
        public void OnEnd( String filename)
        {
        }

        @Override
        public void     OnProgress(int progress,int total)
        {
        }


        /**
         * If the entry's row is on screen, the cached thumbnail is set on it directly. Otherwise
         * notifyItemChanged rebinds its position, and onBindViewHolder then shows the thumbnail
         * from the cache because the load is already marked as started.
         */
        private void OnLoad()
        {
            AGlobals.rootHandler.Send(new Runnable() {
                @Override
                public void run() {
                    View root = grid.findViewByPosition(invIndex[obj.self]);
                    if( root!=null ) {
                        // Refreshes the range from the layout before mapping it to cache indexes.
                        SetVisibleRange( lastVisibleFirst);
                        int _lastVisibleFirst=iIndex[lastVisibleFirst];
                        int _lastVisibleLast=iIndex[lastVisibleLast];
                        try {
                            // widen the range so the just-loaded entry is kept in the cache
                            int f = obj.self< _lastVisibleFirst?obj.self : _lastVisibleFirst;
                            int l = obj.self> _lastVisibleLast? obj.self : _lastVisibleLast;
                            // Example: visible cache indexes 10..20 with entry 25 give f = 10 and
                            // l = 25.
                            Bitmap lout = cache.cache.Get(obj.self, obj.thumb_img, f,l);

                            if( lout != null ) {
                                CheckRecycleImageView imgFile = root.findViewById(R.id.imageView);
                                imgFile.setImageBitmap(lout);
                            }
                        } catch( IOException e) {
                            FileUtils.AddToLog(e);
                        } catch( Exception e) {
                            FileUtils.AddToLog(e);
                        }
                    }else {
                        notifyItemChanged(invIndex[obj.self]);
                    }
                }
            });
        }

        /**
         * The rebind of the entry's position lets onBindViewHolder start a new load. Both steps
         * are posted through the root handler, like OnLoad.
         */
        @Override
        public void OnCancel( )
        {
            AGlobals.rootHandler.Send(new Runnable() {
                @Override
                public void run() {
                    loadsStarted.remove(obj.self);
                    notifyItemChanged(invIndex[obj.self]);
                }
            });
        }
    }


    /**
     * Callbacks for DowloadImage's full-image read. Only the start, progress, cancel and
     * finished-file callbacks act, and they work on the row's progress bar and the activity; byte,
     * bitmap and notify results are ignored.
     */
    class LoadImageListener extends ILoadingListener
    {
        public LoadImageListener(DirEntry obj, int _w, int _h)
        {
            super(obj, _w, _h);
        }

        public void OnNotify(long msgID, long ObjPtr, long data)
        {
        }


        @Override
        public boolean IsVisiblePosition(int pos)
        {
            pos=invIndex[pos];
            synchronized (syncLastVisible) {
                return pos >= lastVisibleFirst && pos <= lastVisibleLast;
            }
        }

        @Override
        public void OnEnd( byte[] data,int sample)
        {
        }

        @Override
        public void OnEnd( Bitmap lout)
        {
        }
        @Override
        public void OnEnd( String title,Bitmap lout)
        {
        }

        /**
         * Shows the row's progress bar at 0 and always lets the read start.
         */
        @Override
        public  boolean  OnStart( )
        {
            AGlobals.rootHandler.Send(new Runnable() {
                @Override
                public void run() {
                    View root = grid.findViewByPosition(invIndex[obj.self]);
                    if( root!=null ) {
                        ProgressBar progressBar = root.findViewById(R.id.progress);
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            return true;
        }

        /**
         * Hides the progress bar and passes the file name to OnClickSelectButton on the current
         * activity; any exception there is caught and dropped.
         */
        @Override
        public void OnEnd( String filename)
        {
            AGlobals.rootHandler.Send(new Runnable() {
                @Override
                public void run() {
                    View root = grid.findViewByPosition(invIndex[obj.self]);
                    if( root!=null ) {
                        ProgressBar progressBar = root.findViewById(R.id.progress);
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                    }
                    // the picture is handed on whether or not its item is on screen
                    try {
                        ParentExplorerActivity parentActivity = (ParentExplorerActivity)AGlobals.currentActivity;
                        parentActivity.OnClickSelectButton(filename);
                    } catch( Exception e)
                    {

                    }
                }
            });
        }
        @Override
        public void  OnCancel( )
        {
            AGlobals.rootHandler.Send(new Runnable() {
                @Override
                public void run() {
                    View root = grid.findViewByPosition(invIndex[obj.self]);
                    if( root!=null ) {
                        ProgressBar progressBar = root.findViewById(R.id.progress);
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
        /**
         * Shows progress as a percent of total; for example, 30 of 120 becomes 25.
         */
        @Override
        public void  OnProgress(int progress,int total)
        {
            AGlobals.rootHandler.Send(new Runnable() {
                @Override
                public void run() {
                    View root = grid.findViewByPosition(invIndex[obj.self]);
                    if( root!=null ) {
                        ProgressBar progressBar = root.findViewById(R.id.progress);
                        progressBar.setProgress(Math.round(progress * 100.0f / total));
                    }
                }
            });
        }
    }
}
