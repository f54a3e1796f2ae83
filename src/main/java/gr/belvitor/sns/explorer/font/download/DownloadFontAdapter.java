/*
 * Shows downloadable fonts as preview thumbnails in a RecyclerView grid, and downloads the font of
 * the selected item. Start submits one Loader per DirEntry to a TaskDir. Each Loader draws a
 * sample-text thumbnail from the delivered typeface, or takes a delivered bitmap, stores it in the
 * shared cache and appends the entry to cache.result. Loaders refresh the grid on the UI thread
 * every so often. iIndex maps displayed positions to cache.result indexes and invIndex maps them
 * back; CheckIndex, Select and binding hold syncLastVisible while changing them.
 * GetSelectedElement starts a DownloadFont on a new thread, and its LoadFontListener drives the
 * item's progress bar and passes the finished file path to the current activity.
 */
package gr.belvitor.sns.explorer.font.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

import lib.common.CriticalCounter;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class DownloadFontAdapter extends RecyclerView.Adapter<DownloadFontAdapter.RViewHolder>	implements IAdapter {

	private  Context 		context	 = null;
	private  RecyclerView 	recyclerView    = null;

	HandlerThread 			th ; 
	Object 					sync    	 = new Object();
	/**
	 * Lock held by CheckIndex, Select, binding, selection lookup and the Loader cache appends, so
	 * the index arrays, numIndex and cache.result change together.
	 */
	Object 					syncLastVisible = new Object();

	/**
	 * Visible range widened by SetVisibleRange; Invalidate passes it to the thumbnail cache, and
	 * LoadFontListener.IsVisiblePosition tests against it.
	 */
	int 					lastVisibleFirst = 0;
	int 					lastVisibleLast  = 0;

	/**
	 * Number of displayed items returned by getItemCount; after a title filter in Select it can be
	 * smaller than iIndex.length.
	 */
	int 					numIndex = 0;
	/**
	 * -1 means nothing is selected, and -2 means the selected item was clicked again; the checks
	 * use < 0 or <= -1, so both count as no selection.
	 */
	private int 			selectedPos = -1;

	/**
	 * Counts thumbnails finished by the Loaders; a grid refresh sets it back to 0.
	 */
	CriticalCounter 		counter = new CriticalCounter(200);
	/**
	 * Lets the anonymous Runnables call the adapter's own Invalidate().
	 */
	DownloadFontAdapter 	self = this;
	AGlobals.CasheFromExplore cache = null;
	GridLayoutManager 		grid;

	// iIndex: displayed position -> cache index, invIndex: cache index -> displayed position
	int[]					iIndex = null;
	int[]				 	invIndex = null;

	public DownloadFontAdapter(Context context, GridLayoutManager grid, AGlobals.CasheFromExplore cache) {
		this.context  	= context;
		this.cache 		= cache;
		this.grid 		= grid;
		this.numIndex 	= cache.result.size();
		this.iIndex   	= null;
		this.invIndex 	= null;
		this.selectedPos   = -1;
		// Builds the identity mapping at once if the cache already holds results, for example
		// {0,1,2} for three entries.
		CheckIndex();
	}

	/**
	 * Inflates one grid cell to learn the thumbnail's natural size, which becomes the bitmap size
	 * of every Loader. obj.self is set to the list position here, and the Loader later overwrites
	 * it with the entry's cache index.
	 */
	public void Start(ArrayList<DirEntry> objFiles, TaskDir task) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View grid_item = inflater.inflate(R.layout.grid_view_items, null);
		// A MeasureSpec of 0 is UNSPECIFIED, so the views report their wrapped size.
		grid_item.measure(0, 0);

		ImageView imgViewThumb = grid_item.findViewById(R.id.imageView);
		int width  = imgViewThumb.getMeasuredWidth();
		int height = imgViewThumb.getMeasuredHeight();
		int i =0;
		for(DirEntry obj: objFiles) {
			obj.self = i;
			task.Submit(new DownloadFontAdapter.Loader(obj, width, height));
			i++;
		}
	}

	/**
	 * Rebuilds the maps only when their length differs from cache.result.size(), resetting them to
	 * identity and clearing the selection. Going from 2 to 5 results gives {0..4} and numIndex 5,
	 * and any active filter is dropped. Dropping to 0 results nulls both arrays.
	 */
	protected void CheckIndex() {
		synchronized(syncLastVisible) {
			int newIndex = cache.result.size();
			if((iIndex == null) && (newIndex == 0)) {
				numIndex = 0;
				selectedPos = -1;

			}else if((iIndex == null) || (iIndex.length != newIndex)){

				if(newIndex > 0){
					iIndex = new int[newIndex];
					invIndex = new int[newIndex];
					for(int i=0; i<newIndex; i++) {
						iIndex[i] = invIndex[i] = i;
					}
				}else {
					iIndex = null;
					invIndex = null;
				}					
				numIndex = newIndex;
				selectedPos = -1;
			}
		}
	}

	@Override
	public void NotifyDataSetChanged() {
		notifyDataSetChanged();
	}

	/**
	 * Reports the download of one entry. obj.self is a cache index, translated through invIndex to
	 * a grid position. When that cell is off screen, findViewByPosition returns null and the
	 * update is skipped.
	 */
	class LoadFontListener extends ILoadingListener{

		public LoadFontListener(DirEntry _image ) {
			super(_image, 100, 100);
		}

		public boolean OnStart() {
			((AppCompatActivity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View v = grid.findViewByPosition(invIndex[obj.self]);
					if(v != null) {
						ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			});
			return true;
		}
		/**
		 * After hiding the bar, passes the downloaded file path to the current activity; a failed
		 * cast or any exception from that call is swallowed.
		 */
		public void OnEnd(final String filepath) {
			((AppCompatActivity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View v = grid.findViewByPosition(invIndex[obj.self]);
					if(v != null) {
						ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
					}
					// the font is handed on whether or not its item is on screen
					try {
						ParentExplorerActivity activity = (ParentExplorerActivity)AGlobals.currentActivity;
						activity.OnClickSelectButton(filepath);
					}catch (Exception e) {
					}
				}
			});

		}
		public void OnCancel() {
			((AppCompatActivity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View v = grid.findViewByPosition(invIndex[obj.self]);

					if(v != null) {
						ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
					}
				}
			});
		}

		/**
		 * Converts the cache index to its displayed position, then compares it with the last
		 * recorded visible range under the lock.
		 */
		public boolean IsVisiblePosition(int  index) {
			index = invIndex[index];	
			synchronized(syncLastVisible) {
				int  first = lastVisibleFirst;
				int  last  = lastVisibleLast;
				return (index >= first) && (index <= last);	
			}	
		}

		public void OnEnd(String title, Bitmap bitmap) {
		}
		public void OnProgress(final int current, final int max) {
			((AppCompatActivity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View v = grid.findViewByPosition(invIndex[obj.self]);

					if(v != null) {
						ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
						// Percentage of the download, for example current 30 of max 120 gives
						// round(25.0) = 25.
						progressBar.setProgress(Math.round((float)current*100f/max));
					}
				} 
			}); 
		}
		public void OnEnd(Bitmap image) {
		}
		public void OnEnd(byte[] data, int sample) {
		}
		public void OnNotify(
				long msgID, long ObjPtr, long data) {
		}

	}
	/**
	 * Produces the thumbnail for one entry. Both OnEnd overloads that add to the cache append the
	 * entry to cache.result under syncLastVisible, so its cache index and its list position match.
	 */
	public class Loader extends ILoadingListener{

		public Loader(DirEntry _image , int _width, int _height) {
			super( _image, _width, _height);
		}

		public void OnEnd(String title, Bitmap bitmap) {
			boolean bAdded = false;
			synchronized(syncLastVisible) {
				// Passes the cache a window of the most recent span×5 entries, five grid rows;
				// with span 4 and 30 results, firstCount is 10 and lastCount is 30.
				int last_idx = grid.getSpanCount()*5;

				int lastCount = cache.result.size();
				int firstCount = Math.max(lastCount - last_idx, 0);
				try {
					{
						// add to cache the thumbnail
						obj.title = title;
						// Index the entry will have in cache.result once appended; invIndex and
						// cache lookups rely on it.
						obj.self  = cache.result.size();
						obj.thumb_img = cache.cache.Add(obj.title, obj.self, firstCount, lastCount, bitmap);

						// Only entries whose thumbnail was stored are appended; a null result or
						// an exception drops the entry from the grid.
						if(obj.thumb_img != null) {
							// notify adapter to display
							cache.result.add(obj);
							bAdded = true;
						}
					}
				}catch(Exception e) {
				}
			}
			counter.Increment();
			// Count is compared for equality, and only the UI-thread refresh resets it, and only
			// while a RecyclerView is attached.
			if(counter.Count() == 50 && bAdded) { // refresh the grid every 50 files
				((AppCompatActivity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(recyclerView != null) {
							counter.SetCount(0);
							self.Invalidate();
						}
					}
				});
			}
		}
		public void OnEnd(String font_filename) {	
		}
		public void OnEnd(Bitmap image) {
		}
		public void OnEnd(byte[] data, int sample) {
		}
		/**
		 * Draws the three-line sample in the downloaded typeface, centred on a white width×height
		 * bitmap, then caches it like the bitmap overload.
		 */
		public void OnEnd(String title, Typeface typeface) {
			float scale = AGlobals.currentActivity.getResources().getDisplayMetrics().density;

			Bitmap bitmap = BitmapUtils.Create(width, height);
			Canvas canvas = new Canvas(bitmap);

			// Set the brush.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setARGB(255, 255, 255, 255);
			paint.setStyle(Paint.Style.FILL);
			// Fill the background.
			Rect rect = canvas.getClipBounds();
			canvas.drawRect(rect, paint);

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);

			paint.setTypeface(typeface);

			int pixels = 10;
			paint.setTextSize(pixels);

			String text_preview  = "ABCD\nabcdefg\n0123456789";

			int max_width = width;
			int max_heigth = height;

			Rect bounds = new Rect();
			String[] rows = text_preview.split("\n");
			int  lines = rows.length;

			int w = 0;
			int h = 0;
			for(String row: rows) {
				paint.getTextBounds(row, 0, row.length(), bounds);	
				w = Math.max(w, bounds.width());
				// Each row's height is the larger of the font's line height and the glyph bounds.
				h += Math.max((int)(paint.descent() - paint.ascent()), bounds.height());
			}

			// scale the text size so the preview fits the thumbnail
			int computed_pixels = (int)(pixels*Math.min(Math.abs((float)(max_width-8)/w),Math.abs((float)(max_heigth-8)/h)));

			paint.setTextSize(computed_pixels);

			rows = text_preview.split("\n");
			lines = rows.length;

			// Heights are measured again at the new size so the vertical centring uses the real
			// total.
			h = 0;
			for(int i =0;i<lines;i++) {
				String row = rows[i];
				paint.getTextBounds(row, 0, row.length(), bounds);	

				int newh = Math.max((int)(paint.descent() - paint.ascent()), bounds.height());

				h += newh;
			}

			if(h < max_heigth) {
				if(max_heigth-h >= 0) {
					// Centres the block vertically: with a 0..84 rect and h 60, top becomes 12.
					rect.top = rect.top + ((rect.bottom - rect.top - h)/2);
				}
			}

			// drawText takes a baseline, so the first row moves down by the ascent.
			rect.top  = (int)(rect.top - paint.ascent());
			canvas.clipRect(2, 2, width-2, height-2);
			for(String row: rows) {

				paint.getTextBounds(row, 0, row.length(), bounds);	

				// Centres each row horizontally on half its bounds' right edge.
				canvas.drawText(row, rect.left+(rect.right - rect.left)/2 - bounds.right/2, rect.top,  paint);	

				rect.top = (int)(rect.top + Math.max(paint.descent() - paint.ascent(), bounds.height()));
			}

			// Wait 10 msec
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				FileUtils.AddToLog(e);
			}

			boolean bAdded = false;
			synchronized(syncLastVisible) {
				int last_idx = grid.getSpanCount()*5;

				int lastCount = cache.result.size();
				int firstCount = Math.max(lastCount - last_idx, 0);
				try {
					{
						// add to cache the thumbnail
						obj.title = title;
						obj.self  = cache.result.size();
						obj.thumb_img = cache.cache.Add(obj.title, obj.self, firstCount, lastCount, bitmap);

						if(obj.thumb_img != null) {
							// notify adapter to display
							cache.result.add(obj);
							bAdded = true;
						}
					}
				}catch(Exception e) {	}
			}

			counter.Increment();
			// This overload refreshes at 100, not at 50 as the bitmap overload does.
			if( (counter.Count()==100) && bAdded) {
				((AppCompatActivity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(recyclerView != null) {
							counter.SetCount(0);
							self.Invalidate();
						}
					}
				});
			}
		}
		public boolean IsVisiblePosition(int  index) {
			// Reports true whenever the adapter is attached, whatever the index.
			return  (recyclerView != null);	
		}
		public void OnCancel() {
		}
		public void OnProgress(int current, int max) {
		}
		public boolean OnStart() {
			return false;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {	
		super.onAttachedToRecyclerView(recyclerView);		
		this.recyclerView = recyclerView;		
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		// Clearing the view stops Loader refreshes and makes Loader.IsVisiblePosition false.
		this.recyclerView = null;
	}

	@Override
	public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View grid_item = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.grid_view_items,
				parent,
				false);
		return new RViewHolder(grid_item);
	}

	@Override
	public void onBindViewHolder(RViewHolder holder, final int  position) {

		// Skips positions that were stale after a filter or a size change. It rebuilds the maps
		// when they no longer match cache.result, then binds the entry that iIndex maps this
		// position to.
		synchronized(syncLastVisible) {
			
			// check array & 'adapter dataset' consistency
			if((iIndex == null) || position >= numIndex) {
				return;
			}
			if((iIndex.length != cache.result.size()) || (numIndex >= iIndex.length)) {
				CheckIndex();
			}
			if(position >= numIndex)
				return;

			// The range must be updated before Invalidate, which passes it to the cache.
			SetVisibleRange(position);
			DirEntry DirObj = cache.result.get(iIndex[position]);
			Invalidate(holder, DirObj);
			holder.itemView.setSelected((position == selectedPos)); //needed to mark the selected item
		}
	}
	/**
	 * Asks the cache for the entry's thumbnail, passing its cache index, its stored thumb_img and
	 * the cache indexes of the first and last visible positions. A missing or recycled bitmap
	 * falls back to AGlobals.default_image, and exceptions are only logged.
	 */
	protected void Invalidate(RViewHolder holder,  DirEntry DirObj) {
		Bitmap img   = null;
		try {
			int first = (lastVisibleFirst < 0) ? 0 : lastVisibleFirst;
			int last  = (lastVisibleLast  < 0) ? 0 : lastVisibleLast;
			img = cache.cache.Get(DirObj.self, DirObj.thumb_img, iIndex[first], iIndex[last]);	

			if((img == null) || img.isRecycled()) {
				img = AGlobals.default_image; // empty image 
			}
			holder.imgFile.setImageBitmap(img);

			holder.title.setText(DirObj.title);
		} catch (IOException e) {
			FileUtils.AddToLog(e);
		} catch (Exception e) {
			FileUtils.AddToLog(e);
		}
	}

	/**
	 * Widens the layout manager's visible range to include the position being bound, because that
	 * item may not be laid out yet. A negative first position becomes 0; with 8..19 visible,
	 * binding 21 gives 8..21.
	 */
	public void SetVisibleRange(int position) {
		lastVisibleFirst = grid.findFirstVisibleItemPosition();
		lastVisibleLast  = grid.findLastVisibleItemPosition();
		if(lastVisibleFirst < 0) {
			lastVisibleFirst = 0;
		}  
		if(lastVisibleFirst > position) {
			lastVisibleFirst = position;
		}
		if(lastVisibleLast < position) {
			lastVisibleLast = position;
		}
	}

	@Override
	public int getItemCount() {
		// New results reset the mapping before the count is reported.
		CheckIndex();
		return numIndex;
	}
	public class RViewHolder extends RecyclerView.ViewHolder {

		ImageView 	imgFile;
		TextView 	sizeImage;
		TextView 	title; 
		ProgressBar progressBar;
		View v;

		public RViewHolder(View view) {
			super(view);
			view.setOnClickListener(new COnClick());
			view.setOnLongClickListener(new COnLongClick());

			v = view;
			imgFile = (ImageView) view.findViewById(R.id.imageView);		
			progressBar = (ProgressBar)view.findViewById(R.id.progress);
			sizeImage   = (TextView)view.findViewById(R.id.sizeImage);
			title 		= (TextView)view.findViewById(R.id.textView);
		}
		/**
		 * Toggles the selection. Moving it notifies the old and the new item so both redraw their
		 * selected state; a first selection tells the activity to enable actionProperty, and
		 * clicking the selected item sets -2 and disables it.
		 */
		public void OnClick(View v) {
			int           newSelectedPos = 0;
			int oldSelectedPos = selectedPos;
			int       	  currentPos = getLayoutPosition();

			if(selectedPos != currentPos) {
				newSelectedPos = getLayoutPosition();				
				selectedPos = newSelectedPos;
				v.setSelected(true);
				if(oldSelectedPos >= 0) {
					notifyItemChanged(oldSelectedPos);
				}
				notifyItemChanged(newSelectedPos);
				ParentExplorerActivity activity = (ParentExplorerActivity)context;
				if(activity != null) {
					if(oldSelectedPos < 0) { // nothing was selected before
						activity.OnSelect(true, R.id.actionProperty);
					}
				}
			}else {
				selectedPos = -2;
				v.setSelected(false);
				ParentExplorerActivity activity = (ParentExplorerActivity)context;
				if(activity != null) {
					activity.OnSelect(false, R.id.actionProperty);
				}
			}
		}

		class COnLongClick implements View.OnLongClickListener {
			@Override
			public boolean onLongClick(View v) {
				// Selects the item first if it isn't selected, so selectedPos points at it, then
				// opens a PreviewDownload with the cell's current drawable and its entry.
				int newSelectedPos = getLayoutPosition();
				if(selectedPos != newSelectedPos) {
					OnClick(v);
				}else {
					notifyItemChanged(newSelectedPos);
				}

				PreviewDownload pv = new PreviewDownload(imgFile.getDrawable(), cache.result.get(iIndex[selectedPos]));
				pv.show();
				return true;
			}
		}

		class COnClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				OnClick(v);
			}
		}

	}

	@Override
	public boolean IsSelectedElement() {
		boolean result = (selectedPos <= -1) ? false :true;
		ParentExplorerActivity activity = (ParentExplorerActivity)context;
		if(activity != null) {
			// Also brings the activity's actionProperty state in line with the selection.
			activity.OnSelect(selectedPos > -1, R.id.actionProperty);
		}
		return result;
	}
	@Override
	public DirEntry GetSelectedElement() {
		synchronized(syncLastVisible) {
			if(iIndex == null)
				return null;
			if(selectedPos < 0)
				return null;

			DirEntry currentImageObj = cache.result.get(iIndex[selectedPos]);
					
			DownloadFontAdapter.LoadFontListener listener = new LoadFontListener(currentImageObj); 

			// download runs in the background, the listener reports the result
			new Thread( new Runnable() {
				@Override
				public void run() {
					new DownloadFont().execute2(listener);
				}
			}).start();

			return null;
		}
	}
	@Override
	public boolean Invalidate() {
		CheckIndex();

		notifyDataSetChanged();
		return true;
	}
	@Override
	public void DeleteSelectedElement() {
	}
		
	@Override
	public void Select(String src) {
		synchronized(syncLastVisible) {
			if(iIndex == null) {
				return;
			}
			CheckIndex();

			if(src == null) {
				src = "";
			}
			if(src.length() == 0 ) {
				numIndex = cache.result.size();
				for(int i=0; i<numIndex; i++) {
					iIndex[i] = i;
					invIndex[i] = i;
				}
			}else {
				int index = 0;
				numIndex = cache.result.size();
				for(int i=0; i<numIndex; i++) {
					String title = cache.result.get(i).title;
					invIndex[i] = i;
					if(title.toLowerCase().contains(src.toLowerCase())) {
						iIndex[index] = i;
						invIndex[i]   = index;
						index++;
					} 	
				}
				numIndex = index;
			}
			selectedPos = -1;

			notifyDataSetChanged();
		}
	}
	
	@Override
	public RecyclerView.Adapter Adapter() {
		return this;
	}
	
	public void DowloadImage(int width, int height) {
	}
	@Override
	public boolean IsInvalid() {
		return false;
	}
}
