/*
 * Adapts a FabricTree to an ExpandableListView: the tree's root entries are the groups and their
 * sub entries the children, each row showing its name. iSelected holds the chosen child, which the
 * fragment sets and this adapter only reads. The matching child row is drawn in the bar color with
 * a radio-button image, and every other row in the dialog's default text color.
 */
package gr.belvitor.sns.eos.DialogFabric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gr.belvitor.sns.R;

public class CExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Encoded as group * 100 + child, so group 2, child 5 is 205, and -1 means nothing is chosen;
	 * the code stays unique only while a group has fewer than 100 children.
	 */
	public int iSelected = -1;
	FabricTree data;
	Context context;
	public int DefaultTextColor;

	public CExpandableListAdapter(Context _context, FabricTree _data) {

		super();
		data = _data;
		context = _context;
		DefaultTextColor = ContextCompat.getColor(context, R.color.theme_dlg_text_color);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getGroupCount() {
		return data.GetCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.GetChildCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids use the same scheme as iSelected: group 3 gets 300 and its child 4 gets 304.
		// hasStableIds returning true relies on these staying fixed for a given position.
		return groupPosition * 100l;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * 100l + childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in; the text and color are set on
		// every call, so a reused row does not keep stale values.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fabric_cell_group_view, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.groupName);
		item.setText(data.get(groupPosition).name);
		item.setTextColor(DefaultTextColor);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fabric_cell_subgroup_view, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.subGroupName);
		ImageView v = (ImageView) convertView.findViewById(R.id.imageView5);
		Bitmap bitmap = null;
		// Only the selected child gets a bitmap. Otherwise bitmap stays null, and
		// setImageBitmap(null) clears any image left on a recycled row.
		if (iSelected == groupPosition * 100 + childPosition) {

			Resources res = context.getResources();

			// The framework drawable is looked up by name at run time, and the cast on the next
			// line needs it to resolve to a BitmapDrawable.
			@SuppressLint("DiscouragedApi") int id = res.getIdentifier("android:drawable/radiobutton_off_background", null, context.getPackageName());

			BitmapDrawable drawable = (BitmapDrawable) res.getDrawable(id);
			bitmap = drawable.getBitmap();
			item.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_color));
		}
		else{
			item.setTextColor(DefaultTextColor);
		}
		v.setImageBitmap(bitmap);
		item.setText(data.get(groupPosition).childs.get(childPosition).name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
