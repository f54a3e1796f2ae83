/*
 * Shows a directory tree as a flat, indented, single-choice list. Init(tree, action) has the
 * nested adapter flatten the TreeDir into the data array of DirNodeVisible rows. Each row's level
 * sets its indent, and its fVisible flag hides it. Tapping a box row toggles its expansion, and
 * both taps and SelectDir pass the chosen row to the ActionCallback. The view and its adapter
 * share iSelected, data and root, and SelectDir relies on root and data set by an earlier Init.
 */
package gr.belvitor.sns.explorer.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gr.belvitor.sns.R;

import java.util.ArrayList;

import lib.common.ActionCallback;
import lib.utils.FileUtils;
import lib.utils.TreeDir;

public class CTreeDir extends ListView {

	private ListBoxAdapter adapter;
	/**
	 * Flattened rows of the tree, rebuilt by ListBoxAdapter.Init. The same objects are also the
	 * adapter's items.
	 */
	public TreeDir.DirNodeVisible data[] = null;
	TreeDir root = null;
	/**
	 * Row index of the selected directory, or -1 for none.
	 */
	int iSelected;
	ActionCallback action;

	public CTreeDir(Context Context, AttributeSet attrs, int defStyle) {
		super(Context, attrs, defStyle);
		Init(Context);
	}

	public CTreeDir(Context Context, AttributeSet attrs) {
		super(Context, attrs);
		Init(Context);

	}

	/**
	 * list_data is not read. The list stays empty until Init(tree, action) is called.
	 */
	public CTreeDir(String[] list_data, Context context) {
		super(context);
		Init(context);
	}

	public TreeDir.DirNodeVisible GetSelect() {
		return iSelected > -1 ? data[iSelected] : null;
	}

	private void Init(Context Context) {
		action = null;
		adapter = new ListBoxAdapter(Context);
		iSelected = -1;
		setAdapter(adapter);
		setOnItemClickListener(adapter);
		setDividerHeight(0);
		setClickable(true);
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setScrollContainer(true);
		setVerticalScrollBarEnabled(true);

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent containers from taking over the touch stream, so this list can
				// scroll inside another scrolling view. Returning false lets the list handle the
				// event as usual.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

	}

	public void SetSelect(String strDir) {
		adapter.SelectDir(strDir);

	}

	public void Init(TreeDir tree, ActionCallback action) {
		// The selection is reset before rebuilding, so no row index from the previous tree carries
		// over.
		iSelected = -1;
		root = tree;
		adapter.Init(tree);
		this.action = action;
	}

	// ListBoxAdapter

	class ListBoxAdapter extends ArrayAdapter<TreeDir.DirNodeVisible> implements OnItemClickListener {

		Context context;

		public ListBoxAdapter(Context context) {
			super(context, R.layout.list_box);
			this.context = context;
			data = null;
		}

		public void Init(TreeDir tree) {
			int iSelect = iSelected;
			int nSize = 0;
			TreeDir.DirNode root = tree.Root();
			if (root != null) {
				ArrayList<TreeDir.DirNode> list = new ArrayList<TreeDir.DirNode>();
				// The list from the root's GetDirList sets how many rows to preallocate.
				// GetDirList(pos, data, true) on each entry then fills those rows.
				root.GetDirList(list);
				nSize += list.size();

				data = new TreeDir.DirNodeVisible[nSize];
				for (int i = 0; i < nSize; i++)
					data[i] = new TreeDir.DirNodeVisible();
				// A one-element array acts as a write cursor that each call advances in place.
				int pos[] = { 0 };
				for (TreeDir.DirNode parent : list)
					parent.GetDirList(pos, data, true);
				nSize = pos[0];
			} else
				data = new TreeDir.DirNodeVisible[0]; // a tree with no root has no rows
			clear();
			addAll(data);
			// A selection past the new end moves back one row: iSelect 5 with 5 rows becomes 4.
			if (iSelect >= data.length)
				iSelect = iSelect - 1;
			iSelected = iSelect;
			notifyDataSetChanged();
		}

		/**
		 * Makes the directory at filename visible and selected. It walks from the node up to the
		 * root, expanding box rows and showing children, then finds the node's row by equals,
		 * redraws, runs the callback and scrolls to the row. A path that is not a directory or has
		 * no row (ref null) changes nothing.
		 */
		public void SelectDir(String filename) {
			try {
				TreeDir.FileNode FN = root.GetFromPath(filename);
				if (FN != null && FN.IsDir()) {
					TreeDir.DirNode node = (TreeDir.DirNode) FN;
					if (node.ref != null) {
						do {
							if (node.ref != null) {
								if (node.ref.fBox)
									node.ref.fExpanded = true;
								node.ref.fVisible = true;
								node.SetChildsVisible(true);
							}
							node = (TreeDir.DirNode) node.parent;
						} while (node != null);
						node = (TreeDir.DirNode) FN;
						// If no row matches, iSelected keeps its old value.
						for (int i = 0; i < data.length; i++)
							if (data[i].equals(node.ref)) {
								iSelected = i;
								break;
							}
						notifyDataSetChanged();
						action.run(node.ref);
						CTreeDir.this.smoothScrollToPosition(iSelected);
					}
				}
			} catch (Exception e) {
				FileUtils.AddToLog(e);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.tree_box, null);
			TextView textView = convertView.findViewById(R.id.textView);
			ImageView img = convertView.findViewById(R.id.imageView);
			String thumb;
			// Box rows show a collapsed or expanded icon in medium text. Other rows show a radio
			// icon in small text.
			if (data[position].fBox) {
				thumb = (!data[position].fExpanded) ? "drawable/collapsed" : "drawable/expanded";
				textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			} else {
				textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
				thumb = "android:drawable/radiobutton_off_background";
			}
			try {
				// The icon is looked up by name. Any failure in this block, such as a drawable
				// that is not a BitmapDrawable, is ignored and leaves the row as it was.
				int id = context.getResources().getIdentifier(thumb, null, context.getPackageName());
				Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
				textView.setTextColor(ContextCompat.getColor(context, R.color.theme_dlg_text_color));
				img.setImageBitmap(bitmap);
				int width = bitmap.getWidth();
				// The indent is the icon width times the depth: a 24 px icon at level 3 gives 72
				// px of left padding.
				width = data[position].level * width;
				convertView.setPadding(width, 0, 0, 0);
				textView.setText(data[position].dir.name);
				textView.setVisibility(data[position].fVisible == true ? View.VISIBLE : View.GONE);
				img.setVisibility(data[position].fVisible == true ? View.VISIBLE : View.GONE);
				if (iSelected == position)
					convertView.setBackgroundColor(0xff10A0FF);
				else
					convertView.setBackgroundColor(Color.TRANSPARENT);
				// Hidden rows become INVISIBLE rather than GONE, so they keep their slot in the
				// list.
				convertView.setVisibility(data[position].fVisible == true ? View.VISIBLE : View.INVISIBLE);
			} catch (Exception ignore) {

			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> v, View arg1, int pos, long id) {
			// A tap selects the row even when it only toggles expansion. The children's visibility
			// follows the new expanded flag.
			iSelected = pos;
			if (data[pos].fBox) {
				data[pos].fExpanded = !data[pos].fExpanded;
				boolean fVisible = data[pos].fExpanded;
				data[pos].dir.SetChildsVisible(fVisible);
			}
			if (action != null)
				action.run(data[pos]);
			notifyDataSetChanged();
		}
	}
}
