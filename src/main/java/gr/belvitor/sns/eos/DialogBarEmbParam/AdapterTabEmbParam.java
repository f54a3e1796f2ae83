/*
 * Supplies the pages of a ViewPager. The page count is set from outside, and each page is a scroll
 * view inflated from a layout, whose grid is built by a native call. The grid and scroll view of
 * each live page sit at the same index in two parallel lists. Both lists grow in instantiateItem
 * and shrink in destroyItem, so index i in one matches index i in the other. No adapter state is
 * saved or restored.
 */
package gr.belvitor.sns.eos.DialogBarEmbParam;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import gr.belvitor.sns.R;

import java.util.ArrayList;

import lib.common.grid.Grid;
import lib.common.layout.CScrollView;

public class AdapterTabEmbParam extends PagerAdapter {
    Context context;
    /**
     * Page count reported to the pager; zero until SetNumTabs, so a new adapter shows no pages.
     */
    int NumTabs;
    /**
     * Parallel to scrollArrayList; this class appends and removes entries in both lists together,
     * in page creation order rather than page position.
     */
    public ArrayList<Grid> gridArrayList;
    public ArrayList<CScrollView> scrollArrayList;

    public AdapterTabEmbParam(Context applicationContext) {
        this.context = applicationContext;
        gridArrayList = new ArrayList<Grid>();
        scrollArrayList = new ArrayList<CScrollView>();
        NumTabs = 0;
    }

    /**
     * The pager reads the count through getCount, so callers set it before setAdapter.
     */
    public void SetNumTabs(int numTabs) {
        this.NumTabs = numTabs;
    }

    @Override
    public int getCount() {
        return NumTabs;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are their own key objects, since instantiateItem returns the inflated view itself.
        return view.equals(object);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (position >= NumTabs)
            return null;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        CScrollView v = (CScrollView) inflater.inflate(R.layout.blank_grid, container, false);
        // Native code builds the grid inside the inflated view, given the page index, the page
        // view and the grid's view id.
        Grid grid = OnQueryNewGrid(position, v, R.id.idGrid);
        gridArrayList.add(grid);
        scrollArrayList.add(v);
        container.addView(v, 0);
        // A new page starts scrolled to the top.
        v.smoothScrollTo(0, 0);
        UpdateClipRect(position);
      return v;
    }

    public void UpdateClipRect(int position)
    {
        if (gridArrayList.size() > position)
        {
            // Only position 0 is handled, and it reads list entry 0, the earliest live page
            // created, which after pages are destroyed and recreated may not be page 0.
            if(position==0) {
                Grid grid = gridArrayList.get(position);
                Rect r = new Rect();
                // Takes the grid's visible area in screen coordinates as the clip rectangle.
                grid.getGlobalVisibleRect(r);
                grid.SetClipRect(r);
                gridArrayList.get(0).SetClipRect(r);
            }
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page is found by its view, as the lists hold the pages in creation order. The grid
        // is cleared before its view leaves the container; the tab count stays.
        int i = scrollArrayList.indexOf(object);
        if (i < 0)
            return;
        gridArrayList.get(i).Clear();
        container.removeView((View) object);
        gridArrayList.remove(i);
        scrollArrayList.remove(i);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returning null saves no state, and restoreState ignores what it is given.
        return null;
    }

    /**
     * Implemented in native code through JNI.
     */
    private native Grid OnQueryNewGrid(int iGrid, View container, int id);
}
