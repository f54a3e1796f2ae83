/*
 * Pages a set of library folders, one SubTabDesignLibrary fragment per folder, all built at once
 * in the constructor from the parallel Dir and Name lists. The index given to setCurrent decides
 * which page gets search queries and selected-element lookups, so it must stay within the range of
 * the tabs list.
 */
package gr.belvitor.sns.explorer.design.library;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.IQuerySelectedPage;
import gr.belvitor.sns.explorer.common.ISelectedElement;

import java.util.ArrayList;

public class AdapterTabDesignLibrary extends FragmentPagerAdapter implements ISelectedElement {
    int TabCount = 0;
    int current = 0;
    ArrayList<SubTabDesignLibrary> tabs;


    /**
     * Dir and Name are read at the same index, so Name needs at least as many entries as Dir; the
     * page count comes from Dir alone.
     */
    public AdapterTabDesignLibrary(FragmentManager fm, ArrayList<String> Dir, ArrayList<String> Name) {
        super(fm);
        TabCount = Dir.size();
        tabs = new ArrayList<>();

        for (int x = 0; x < TabCount; x++) {
            tabs.add(new SubTabDesignLibrary(Dir.get(x), Name.get(x)));
        }
    }

    @Override
    public int getCount() {
        return TabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the built pages gives null instead of throwing.
        if (position < tabs.size())
            return tabs.get(position);
        else
            return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No tab text comes from the adapter.
        return null;

    }


    public void setCurrent(int current) {
        System.gc();
        this.current = current;
    }

    @Override
    public boolean IsSelectedElement() {
        return tabs.get(current).IsSelectedElement();
    }

    public IQuerySelectedPage GetCurrent() {
        return tabs.get(current);
    }

    @Override
    public DirEntry GetSelectedElement() {
        return tabs.get(current).GetSelectedElement();
    }


    @Override
    public void DeleteSelectedElement() {

    }

    public void Query(String s) {
        tabs.get(current).Query(s);
    }
}
