/*
 * Hosts the design library browser: one page for each subfolder of the "Library" assets folder
 * that holds a loadable .png, and that image is the folder's icon in a vertical side list.
 * onCreateView fills the frames bitmaps, the Dir and Name lists for the pager adapter, and the
 * TabLayout tabs in the same loop, so one index means the same folder in each. Tapping a side icon
 * sets selectedPos and, after a short posted delay, moves the TabLayout and ViewPager. Selecting a
 * tab sets the pager adapter's current page and re-marks the side list through OnCheck. Selection
 * and query calls go to the page the adapter marks as current.
 */
package gr.belvitor.sns.explorer.design.library;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.common.AdapterForTabRecycleView;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.TabRecycleView;

import java.io.IOException;
import java.util.ArrayList;

import lib.common.button.CMenuTogleButton;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class TabDesignLibrary extends TabRecycleView {
    AppCompatActivity activity = null;
    RecyclerView recyclerViewTab;
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    AdapterTabDesignLibrary fragmentAdapter = null;
    boolean lockRadio = false;
    ArrayList<Bitmap> frames;
    CMenuTogleButton tabs[];
    /**
     * Index of the highlighted icon in the side list, shared by OnCheck, the row binder and the
     * click listener.
     */
    public int selectedPos = 0;
    ListTabAdapter listTabAdapter;

    public TabDesignLibrary() {
        super(AdapterForTabRecycleView.DATA_DESIGN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explorer_tab_library, container, false);
        activity = (AppCompatActivity) getActivity();
        tabLayout = view.findViewById(R.id.tabLayoutExploreLibrary);
        viewPager = view.findViewById(R.id.viewPagerLibrary);
        frames = new ArrayList<>();
        ArrayList<String> Name = new ArrayList<>();
        ArrayList<String> Dir = new ArrayList<String>();
        String list[] = null;
        try {
            // If listing fails, list stays null and the null check below gives no pages.
            list = AGlobals.contextApp.getAssets().list("Library");
        } catch (IOException e) {
            FileUtils.AddToLog(e);
        }
        if (list != null)
            for (String s : list) {
                // Only the first listed .png is used as the icon. A folder with none, or whose
                // image fails to load, gets no page.
                ArrayList<String> out = FileUtils.GetAssetsList("Library/" + s, new String[]{".png"});
                if ((out != null) && (out.size() > 0)) {
                    Bitmap b = BitmapUtils.LoadAssets("Library/" + s + "/" + out.get(0));
                    if (b != null) {
                        frames.add(b);
                        Dir.add("Library/" + s);
                        Name.add(s);
                        // The tab is added in the same step as the frame and Dir entry, so the
                        // indexes stay aligned.
                        TabLayout.Tab tab = tabLayout.newTab();
                        tabLayout.addTab(tab);
                    }
                }
            }
        recyclerViewTab = view.findViewById(R.id.recyclerViewTab);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewTab.setLayoutManager(layoutManager);
        listTabAdapter = new ListTabAdapter();
        recyclerViewTab.setAdapter(listTabAdapter);
        // Marks the first icon before the pager is set up; OnCheck only touches the side list.
        // Since selectedPos starts at 0, row 0 is rebound both as the old and the new position.
        OnCheck(0);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // If the fragment instance outlives its view, the adapter built the first time is reused,
        // along with the folder lists from that first pass.
        if (fragmentAdapter == null)
            fragmentAdapter = new AdapterTabDesignLibrary(getChildFragmentManager(), Dir, Name);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.requestLayout();
        tabLayout.addOnTabSelectedListener(new COnTabSelectedListener());
        // A swipe selects the matching tab, which fires COnTabSelectedListener and keeps the
        // adapter's current index and the side list in step with the page.
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        return view;
    }

    void SelectPage(int pos) {
        // Moves the tab indicator with no offset, then changes the page.
        tabLayout.setScrollPosition(pos, 0f, true);
        viewPager.setCurrentItem(pos);
    }

    public void OnCheck(int pos) {
        // Rebinds both the old row and the new row so the highlight moves. For example, going from
        // 2 to 4 rebinds rows 2 and 4, then scrolls to 4.
        int oldPos = selectedPos;
        listTabAdapter.notifyItemChanged(oldPos);
        selectedPos = pos;
        listTabAdapter.notifyItemChanged(selectedPos);
        recyclerViewTab.scrollToPosition(selectedPos);
    }

    class COnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The current index is set before the page changes, so queries from then on reach the
            // new page.
            fragmentAdapter.setCurrent(tab.getPosition());
            viewPager.setCurrentItem(tab.getPosition());
            fragmentAdapter.IsSelectedElement();
            OnCheck(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    @Override
    public DirEntry GetSelectedElement() {
        return fragmentAdapter.GetSelectedElement();
    }

    @Override
    public boolean IsSelectedElement() {
        return fragmentAdapter.IsSelectedElement();
    }

    @Override
    public void Query(String s) {
        fragmentAdapter.Query(s);
    }

    @Override
    public void Show() {
        OnShow();
    }

    public class ListTabAdapter extends RecyclerView.Adapter<ListTabAdapter.ListTabHolder> {

        @Override
        public ListTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frames_view_item, parent, false);
            return new ListTabHolder(view);
        }

        @Override
        public void onBindViewHolder(ListTabHolder holder, int position) {
            Bitmap b = null;
            // The bounds check keeps a row with no matching frame from throwing; such rows are
            // left as they are.
            if (frames.size() > position)
                b = frames.get(position);
            if (b != null) {
                BitmapDrawable dr = new BitmapDrawable(getResources(), b);
                holder.imgView.setImageDrawable(dr);
                // Checked state is set both on the row view and on the toggle button.
                boolean Status = (selectedPos == position);
                holder.v.setSelected(Status);
                holder.imgView.SetCheck(Status);
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        class ListTabHolder extends RecyclerView.ViewHolder {
            CMenuTogleButton imgView;
            View v;

            ListTabHolder(View v) {
                super(v);
                this.v = v;
                imgView = v.findViewById(R.id.imageView);
                imgView.setOnClickListener(new CClickListener());
            }

            class CClickListener implements View.OnClickListener {

                @Override
                public void onClick(View v) {
                    final int oldPos = selectedPos;
                    // The row's layout position is also the folder's index in frames, Dir and the
                    // tabs.
                    final int pos = getLayoutPosition();
                    // Tapping the icon that is already selected does nothing.
                    if (selectedPos != pos) {
                        selectedPos = pos;
                        if (oldPos >= 0) {
                            listTabAdapter.notifyItemChanged(oldPos);
                        }
                        listTabAdapter.notifyItemChanged(selectedPos);
                        // Refresh and switch page after a short delay
                        AGlobals.rootHandler.Send(new Runnable() {
                            @Override
                            public void run() {
                                listTabAdapter.notifyItemChanged(pos);
                                SelectPage(pos);
                            }
                        }, 50);
                    }
                }
            }
        }
    }
}
