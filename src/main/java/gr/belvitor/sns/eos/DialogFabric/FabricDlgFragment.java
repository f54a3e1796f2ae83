/*
 * Fabric picker shown inside a CPanelDialog. The expandable list over the shared FabricTree picks
 * a category and subcategory, the ViewPager pages through that subcategory's fabric files, and a
 * seek bar sets a density offset. Choosing a child sets adapter.iSelected, swaps in a new
 * SlideAdapter and updates the prev/next buttons through OnChangeSlide. InitFabric must run before
 * onCreateView, which hands fb to the adapter. OnOk stores a Result returned by GetResult; when
 * run, it applies the chosen path and density to CEOSDoc.
 */
package gr.belvitor.sns.eos.DialogFabric;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.common.ActionCallback;
import lib.common.IResultFragmentDlg;
import lib.common.button.CMenuButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class FabricDlgFragment extends Fragment implements IResultFragmentDlg {
	CExpandableListAdapter adapter;
	/**
	 * Shared by every instance and built once by InitFabric; Fabric() exposes the same tree.
	 */
	static FabricTree fb;
	ExpandableListView listView = null;
	CMenuButton[] button = new CMenuButton[2];
	ViewPager viewPager;
	View self;
	public Result result = null;

	static public void InitFabric() {
		fb = new FabricTree();
	}

	static public FabricTree Fabric() {
		return fb;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		List<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
		DisplayMetrics display = AGlobals.GetDisplayMetrcs();


		self = inflater.inflate(R.layout.dialog_fabric, container, false);
		// The panel takes half the screen width and as much height as its content needs.
		self.setLayoutParams(new LinearLayout.LayoutParams(display.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
		adapter = new CExpandableListAdapter(getContext(), fb);

		listView = (ExpandableListView) self.findViewById(R.id.applyFabricListView);
		viewPager = self.findViewById(R.id.applyFabricViewPager);
		viewPager.addOnPageChangeListener(new COnChangeSlide());

		listView.setDividerHeight(2);
		listView.setGroupIndicator(null);
		listView.setClickable(true);
		COnSelectExpandaleList l = new COnSelectExpandaleList();
		listView.setOnChildClickListener(l);
		listView.setOnGroupClickListener(l);
		CPanelDialog panel = null;
		// If the container is not a CPanelDialog, the exception is printed and setup carries on
		// without the panel callbacks.
		try {
			panel = (CPanelDialog) container;
			panel.SetOrient("Top");
			panel.Start();
			panel.SetCallbacks(new ActionCallback(this, "OnInitDialog"),
					new ActionCallback(this, "OnDestroyDialog"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		self.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] loc = new int[2];
		// Places the panel just below the AppBar, and horizontally at the fabric view's screen x,
		// but never past half the screen. For example, with a 1080 px screen and the fabric view
		// at x=700, the offset is 540, so the half-width panel ends at the right edge.
		container.setTranslationY(getActivity().findViewById(R.id.AppBar).getBottom());
		getActivity().findViewById(R.id.fabric).getLocationOnScreen(loc);
		container.setTranslationX(Math.min(loc[0], display.widthPixels / 2));

		listView.setAdapter(adapter);

		SeekBar seekbar = (SeekBar) self.findViewById(R.id.appplyFabricDensitySeekBar);
		// Progress runs from 0 to 60 with 30 as the neutral point, so the offset shown and
		// returned is progress - 30, from -30 to +30.
		seekbar.setMax(60);
		// The progress is set before the listener is attached, so the label is filled by the
		// explicit OnChangeDensity call below.
		SetProgress(30);
		seekbar.setOnSeekBarChangeListener(new OnProgressChange());
		OnChangeDensity();
		OnInitDialog1();
		return self;
	}

	@Override
	public Runnable GetResult() {
		return result;
	}

	public void OnInitDialog() {
	}

	public void OnDestroyDialog() {
		// Detaches both adapters before asking the activity to close the dialog.
		listView.setAdapter((ExpandableListAdapter) null);
		viewPager.setAdapter(null);
		((ViewActivity) getActivity()).CloseDialog();
	}

	public void OnCancel() {
		((ViewActivity) getActivity()).DialogHide();
	}

	public void OnInitDialog1() {
		TextView caption = (TextView) self.findViewById(R.id.idCaption);

		String title = AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_DESIGN_APPLYFABRIC");
		if (title != null)
			caption.setText(title);

		button[0] = (CMenuButton) self.findViewById(R.id.applyFabricPreviousButton);
		button[1] = (CMenuButton) self.findViewById(R.id.applyFabricNextButton);

		button[0].setVisibility(View.GONE);
		button[1].setVisibility(View.GONE);

		button[0].SetCallback(this, "OnPrevSlide");
		button[1].SetCallback(this, "OnNextSlide");

		CMenuButton ok = (CMenuButton) self.findViewById(R.id.fabric_cancel);
		ok.SetCallback(this, "OnCancel");

		ok = (CMenuButton) self.findViewById(R.id.fabric_ok);
		ok.SetCallback(this, "OnOk");

		// Any failure in the lookup leaves path null, and so does a null or unmatched name, so the
		// dialog then opens with nothing selected.
		String fabric = CEOSDoc.GetCurrentFabric();
		FabricTree.PathID path = null;
		try {
			path = fb.GetPathID(fabric);
		} catch (Exception e) {
		}
		if (path != null) {
			// Expands the group and resets the pager to slide 0; SelectSlide then moves it to the
			// stored slide.
			OnSelectExpandaleList(path.dir, path.subdir, true);
			SelectSlide(path.slide);
		}
	}

	public void OnOk() {
		result = new Result();
		int procent = GetProgress();
		// For example, progress 45 gives 15, and progress 30 gives 0, which Result.run treats as
		// no density change.
		result.procent = procent - 30;
		int n = viewPager.getCurrentItem();
		if (adapter.iSelected != -1) {
			viewPager.setCurrentItem(n);
			// Decodes iSelected: 205 gives i=2 and j=5.
			int i = adapter.iSelected / 100;
			int j = adapter.iSelected - i * 100;
			FabricTree.SubEntry s = fb.get(i).childs.get(j);
			// result.path is the slide's full asset name; with nothing selected it stays null and
			// the fabric is left unchanged.
			result.path = s.childs.get(n).name;
		}
		((ViewActivity) getActivity()).DialogHide();
	}

	/**
	 * No bounds check is made here; OnChangeSlide hides the button at each end, so a click cannot
	 * step past the first or last slide.
	 */
	public void OnNextSlide() {
		int n = viewPager.getCurrentItem();
		++n;
		viewPager.setCurrentItem(n);
		OnChangeSlide(n);
	}

	public void OnPrevSlide() {
		int n = viewPager.getCurrentItem();
		--n;
		viewPager.setCurrentItem(n);
		OnChangeSlide(n);
	}

	/**
	 * Both buttons stay hidden when nothing is selected or the subcategory has one slide.
	 * Otherwise, with 3 slides, n=0 shows only next, n=1 shows both and n=2 shows only prev.
	 * Swipes reach here through COnChangeSlide.
	 */
	void OnChangeSlide(int n) {
		if (adapter.iSelected == -1) {
			button[0].setVisibility(View.GONE);
			button[1].setVisibility(View.GONE);
		} else {
			int i = adapter.iSelected / 100;
			int j = adapter.iSelected - i * 100;
			int size = fb.get(i).childs.get(j).childs.size();
			if (size == 1) {
				button[0].setVisibility(View.GONE);
				button[1].setVisibility(View.GONE);
			} else {
				if (n > 0)
					button[0].setVisibility(View.VISIBLE);
				else
					button[0].setVisibility(View.GONE);
				if (n < size - 1)
					button[1].setVisibility(View.VISIBLE);
				else
					button[1].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * When expand is true the group is expanded. Choosing the child that is already selected does
	 * nothing, so the current page is kept. A new choice restarts the pager at its first slide.
	 */
	void OnSelectExpandaleList(int i, int j, boolean expand) {
		int index = i * 100 + j;
		if (adapter.iSelected != index) {
			FabricTree.SubEntry s = fb.get(i).childs.get(j);
			if (expand)
				listView.expandGroup(i, true);
			listView.setSelectedGroup(i);
			listView.setSelectedChild(i, j, true);
			adapter.iSelected = index;
			adapter.notifyDataSetChanged();

			// Passing 0 as the text color makes SlideAdapter keep the layout's own banner color.
			SlideAdapter mAdapter = new SlideAdapter(s.childs, 0);
			viewPager.setAdapter(mAdapter);
			viewPager.setCurrentItem(0);
			OnChangeSlide(0);
		}
	}

	/**
	 * All three callbacks refresh the label, so it tracks the thumb during drags as well.
	 */
	class OnProgressChange implements SeekBar.OnSeekBarChangeListener {
		public void onStartTrackingTouch(SeekBar seek) {
			OnChangeDensity();
		}

		public void onStopTrackingTouch(SeekBar seek) {
			OnChangeDensity();
		}

		public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
			OnChangeDensity();
		}
	}

	class COnSelectExpandaleList implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// Returning true marks the click as handled.
			OnSelectExpandaleList(groupPosition, childPosition, false);

			return true;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// A click on a collapsed group expands it (even when its first child is selected
			// already) and selects its first child. On an expanded group it returns false, so the
			// list handles the click itself.
			if (!listView.isGroupExpanded(groupPosition)) {
				OnSelectExpandaleList(groupPosition, 0, true);
				listView.expandGroup(groupPosition, true);
				return true;
			} else
				return false;
		}

	}

	class COnChangeSlide implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int pos) {
			OnChangeSlide(pos);
		}
	}

	/**
	 * For example, progress 45 with a loaded string shows that string followed by " 15%"; without
	 * one, the R.string.density resource is formatted with 15.
	 */
	void OnChangeDensity() {
		int n = GetProgress() - 30;
		TextView label = (TextView) self.findViewById(R.id.appplyFabricDensitySeekBarLabel);
		String STR = AGlobals.ReadString("IDS_EMB_DENSITY");
		if (STR != null)
			label.setText(String.format(STR + " %d%%", n));
		else
			label.setText(getContext().getString(R.string.density, n));
	}

	/**
	 * SetProgress and GetProgress look the seek bar up through self, so they work only after
	 * onCreateView has inflated it.
	 */
	public void SetProgress(int p) {
		SeekBar seek = (SeekBar) self.findViewById(R.id.appplyFabricDensitySeekBar);
		seek.setProgress(p);
	}

	public int GetProgress() {
		SeekBar seek = (SeekBar) self.findViewById(R.id.appplyFabricDensitySeekBar);
		return seek.getProgress();
	}

	void SelectSlide(int idx) {
		viewPager.setCurrentItem(idx);
		OnChangeSlide(idx);
	}

	/**
	 * Runnable holding the dialog's outcome. path is null when no fabric was chosen, and procent
	 * is the density offset, where 0 means unchanged.
	 */
	public class Result implements Runnable {
		String path;
		int procent;

		@Override
		public void run() {
			// Uses whatever activity is current when the runnable executes rather than the
			// fragment's own, and does nothing unless that activity is a ViewActivity.
			Activity act = AGlobals.currentActivity;
			if (!(act instanceof ViewActivity))
				return;
			// The mouse is locked around the document updates, and the catch block unlocks it too,
			// so an exception from SetFabric or SetDensity does not leave it locked.
			try {
				((ViewActivity) act).LockMouse(true);
				if (path != null) {
					CEOSDoc.SetFabric(path);
				}
				if (procent != 0) {
					CEOSDoc.SetDensity(procent);
				}
				((ViewActivity) act).LockMouse(false);
			} catch (Exception e) {
				((ViewActivity) act).LockMouse(false);
			}
		}
	};
}
