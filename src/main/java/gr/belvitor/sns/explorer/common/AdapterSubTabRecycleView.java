/*
 * Shows a filterable grid of DirEntry items, each with a title and a thumbnail, and tracks one
 * selected cell. Select builds iIndex, which maps a visible position to an index in objects. Every
 * bind, click and selection lookup goes through it, so positions are always filtered positions. On
 * its first bind, an entry's thumbnail is loaded from one of several file or asset locations and
 * cached in the entry's any field until the adapter is detached. Clicks toggle the selection and
 * report it to the hosting ParentExplorerActivity; long clicks also open a design or font preview
 * dialog.
 */
package gr.belvitor.sns.explorer.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import gr.belvitor.sns.explorer.font.official.PreviewOfficialFont;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class AdapterSubTabRecycleView extends RecyclerView.Adapter<AdapterSubTabRecycleView.RViewHolder>
		implements IAdapter {
	private int id = 0;
	private Context context = null;
	private RecyclerView recycleView = null;
	/**
	 * Maps a visible position to an index in objects. It is allocated once at the list's size, and
	 * only its first numIndex slots are meaningful.
	 */
	int iIndex[] = null;
	int numIndex = 0;
	List<DirEntry> objects;
	GridLayoutManager grid;
	ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

	public AdapterSubTabRecycleView(int type_data, Context context, GridLayoutManager grid, RecyclerView recycleView,
			int id_resource, List<DirEntry> objects, ImageView.ScaleType scaleType) {
		this.id = id_resource;
		this.type_data = type_data;
		this.scaleType = scaleType;
		this.context = context;
		this.recycleView = recycleView;
		this.objects = objects;
		this.grid = grid;
		// The array gets the full list size because a filter can only shrink the visible count.
		iIndex = new int[numIndex = objects.size()];
		Select(null);
	}

	@Override
	public void Select(String filterText) {
		int iCount = 0;
		if (filterText == null || filterText.length() == 0) {
			numIndex = objects.size();
			// Builds the identity mapping: with three entries, iIndex becomes {0, 1, 2}. The slot
			// index is taken before i++ runs, so each slot receives its own index.
			for (int i = 0; i < numIndex; iIndex[i] = i++)
				;
		} else {
			numIndex = objects.size();
			// Matches substrings without regard to case. With titles "Red", "Blue", "Bred" and the
			// filter "RED", iIndex starts {0, 2} and numIndex becomes 2.
			for (int i = 0; i < numIndex; i++)
				if (objects.get(i).title.toLowerCase().contains(filterText.toLowerCase()))
					iIndex[iCount++] = i;
			numIndex = iCount;
		}
		// positions have changed, so the old selection no longer applies
		selectedPos = -1;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return numIndex;
	}

	@Override
	public RViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(id, viewGroup, false);
		return new RViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RViewHolder viewHolder, int i) {
		// Positions at or past the filtered count have no entry behind them, so they are left
		// unbound.
		if (i >= numIndex)
			return;
		DirEntry dir = objects.get(iIndex[i]);
		if (dir != null) {
			Bitmap bmp = null;
			try {
				if (dir.any instanceof Bitmap)
					bmp = (Bitmap) dir.any;

				viewHolder.title.setText(dir.title);
				if (bmp == null) {
					// A thumbnail path starting with '/' is read as an absolute file. Any other
					// value is a relative name, tried first under the app data directory and then
					// in the assets.
					if (dir.thumb_img.getBytes()[0] == '/') // local file
					{
						String name;
						// For a .bmc path, a PNG of the same name is preferred if it exists. If
						// that fails or yields nothing, the path itself is loaded.
						if (dir.thumb_img.lastIndexOf(".bmc") != -1) // try loading png file
							if (new File(name = dir.thumb_img.replace(".bmc", ".png")).exists())
								bmp = BitmapUtils.Load(name, 1);
						if (bmp == null) // load as bmp
							bmp = BitmapUtils.Load(dir.thumb_img, 1);
					} else {
						String fn = dir.thumb_img;
						// The .bmc suffix is swapped for .png under the data directory, so
						// "a/b.bmc" becomes dataDir + "/a/b.png".
						fn = AGlobals.contextApp.getApplicationInfo().dataDir + '/' + fn.replace(".bmc", ".png");
						bmp = BitmapUtils.Load(fn, 1);
						if (bmp == null) {
							// Falls back to the asset under the original, unchanged name.
							InputStream is = AGlobals.contextApp.getAssets().open(dir.thumb_img);
							bmp = BitmapFactory.decodeStream(is);
							is.close();
						}
					}
					// Caching the bitmap on the entry lets later binds skip loading. It stays
					// there until onDetachedFromRecyclerView recycles it.
					dir.any = bmp;
				}
				viewHolder.imgFile.setImageBitmap(bmp);
			} catch (IOException ignore) {
			} catch (Exception e) {
				// IO failures, such as a missing asset, are dropped silently and leave the image
				// unset. Only other exceptions are logged.
				FileUtils.AddToLog(e);
			}
			// A recycled view may carry a stale selected state. A view marked selected is reset
			// unless it is the selected position, and only the selected position gets marked.
			if (selectedPos > -1 || viewHolder.itemView.isSelected()) {
				if (viewHolder.itemView.isSelected() || i == selectedPos) {
					viewHolder.itemView.setSelected(i == selectedPos);
				}
			}
		}

	}

	/**
	 * Recycles every cached thumbnail and clears the any field, so a later bind reloads the image
	 * instead of drawing a recycled bitmap.
	 */
	@Override
	public void onDetachedFromRecyclerView(RecyclerView view) {
		Bitmap bmp;
		for (DirEntry dirEntry : objects) {
			if (dirEntry.any instanceof Bitmap) {
				bmp = (Bitmap) dirEntry.any;
				dirEntry.any = null;
				bmp.recycle();
			}
		}
	}

	public class RViewHolder extends RecyclerView.ViewHolder {
		boolean fFirst = true;
		ImageView imgFile;
		ProgressBar progressBar;
		TextView title;
		View v;

		public RViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new COnClick());
			itemView.setOnLongClickListener(new COnLongClick());
			v = itemView;
			imgFile = itemView.findViewById(R.id.imageView);
			imgFile.setScaleType(scaleType);
			progressBar = itemView.findViewById(R.id.progress);
			title = itemView.findViewById(R.id.textView);
		}

		/**
		 * Clicking the selected cell sets selectedPos to -2, which every check treats as no
		 * selection, and reports false. Clicking another cell moves the selection, redraws the old
		 * and new cells so binding updates their state, and reports true.
		 */
		public void OnClick(View view) {
			int lastPos = selectedPos;
			int position = getLayoutPosition();
			if (selectedPos == position) {
				selectedPos = -2;
				view.setSelected(false);
				ParentExplorerActivity parent = (ParentExplorerActivity) context;
				if (parent != null)
					parent.OnSelect(false, R.id.actionProperty);
			} else {
				selectedPos = position;
				// A negative lastPos (-1 or -2) has no cell to redraw.
				if (lastPos >= 0)
					notifyItemChanged(lastPos);
				notifyItemChanged(position);
				ParentExplorerActivity parent = (ParentExplorerActivity) context;
				if (parent != null)
					parent.OnSelect(true, R.id.actionProperty);
			}

		}

		class COnClick implements View.OnClickListener {
			@Override
			public void onClick(View view) {
				OnClick(view);
			}

		}

		class COnLongClick implements View.OnLongClickListener {

			@Override
			public boolean onLongClick(View view) {
				// A long click on an unselected cell selects it first, so selectedPos is valid
				// when the preview below reads it. On the selected cell it only redraws, keeping
				// the selection instead of toggling it off.
				int pos = getLayoutPosition();
				if (selectedPos != pos)
					OnClick(view);
				else
					notifyItemChanged(pos);
				// 2: design preview, 1: font preview
				if (type_data == AdapterForTabRecycleView.DATA_DESIGN)
					new DesignPreviewDlg(objects.get(iIndex[selectedPos])).show();
				if (type_data == AdapterForTabRecycleView.DATA_FONT)
					new PreviewOfficialFont(objects.get(iIndex[selectedPos])).show();
				return true;
			}
		}
	}

	/**
	 * Kind of data shown. It is compared with DATA_DESIGN and DATA_FONT to choose the long-click
	 * preview.
	 */
	int type_data;

	@Override
	public void NotifyDataSetChanged() {
		notifyDataSetChanged();
	}

	/**
	 * Filtered position of the selected cell; -1 or -2 mean none. Select resets it to -1.
	 */
	private int selectedPos = -1;

	@Override
	public DirEntry GetSelectedElement() {
		// Translates the filtered position back to its entry through iIndex.
		return selectedPos < 0 ? null : objects.get(iIndex[selectedPos]);
	}

	@Override
	public void DeleteSelectedElement() {
		// Needs a current selection. After removal, Select rebuilds the unfiltered index, which
		// drops any filter and clears the selection.
		objects.remove(iIndex[selectedPos]);
		Select(null);

	}

	@Override
	public boolean IsSelectedElement() {
		// Besides answering, this reports the selection state to the host activity under
		// R.id.actionProperty.
		ParentExplorerActivity parent = (ParentExplorerActivity) context;
		if (parent != null)
			parent.OnSelect(selectedPos > -1, R.id.actionProperty);
		return selectedPos > -1;
	}

	@Override
	public RecyclerView.Adapter Adapter() {
		return this;
	}

	/**
	 * Does nothing here, because thumbnails load synchronously in onBindViewHolder.
	 */
	@Override
	public void DowloadImage(int width, int height) {
	}

	@Override
	public boolean Invalidate() {
		// This adapter never reports itself invalid, so an invalidity check after scrolling never
		// schedules a refresh for it.
		return false;
	}

	@Override
	public boolean IsInvalid() {
		return false;
	}

}
