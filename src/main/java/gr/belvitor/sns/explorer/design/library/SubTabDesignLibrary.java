/*
 * Shows the .bmc design files of one library folder as a five-column thumbnail grid. The
 * constructor gathers entries from the bundled assets under Dir and from the same relative path
 * under the app data directory, then sorts them with DirEntry.cmp. onCreateView builds the grid
 * adapter from that list, and the adapter handles selection and query matching. The selection
 * getters return false or null until the view exists, but Query needs the view to have been
 * created first. OnDestroy detaches the adapter and drops the list.
 */
package gr.belvitor.sns.explorer.design.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.common.AdapterForTabRecycleView;
import gr.belvitor.sns.explorer.common.AdapterSubTabRecycleView;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.IQuerySelectedPage;
import gr.belvitor.sns.explorer.common.ISelectedElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class SubTabDesignLibrary extends Fragment implements IQuerySelectedPage, ISelectedElement {
    protected ArrayList<DirEntry> result = null;
    String Dir;
    public String Name;
    protected RecyclerView recyclerView = null;
    protected GridLayoutManager gridLayoutManager = null;
    protected Activity context = null;
    protected AdapterSubTabRecycleView mAdapter = null;


    /**
     * Asset and file listing runs here at construction, before the fragment is attached, through
     * the app-wide context in AGlobals.
     */
    protected SubTabDesignLibrary(String Dir, String Name) {
        this.Dir = Dir;
        this.Name = Name;
        result = new ArrayList<>();
        String list[] = null;
        try {
            list = AGlobals.contextApp.getAssets().list(this.Dir);
        } catch (IOException e) {
            FileUtils.AddToLog(e);
        }

        for (String l : list) {
            // A name counts if it contains ".bmc", and the title is the text before the last
            // match. For example, "chair.bmc" gives the title "chair" and the thumbnail path Dir +
            // "/chair.bmc".
            int pos = l.lastIndexOf(".bmc");
            if (pos != -1) {
                DirEntry e = new DirEntry();
                e.thumb_img = this.Dir + "/" + l;
                e.title = l.substring(0, pos);
                e.img.url = e.thumb_img;
                result.add(e);
            }
        }
        ArrayList<String> out = new ArrayList<>();
        // Also collects .bmc files kept under the app data directory at the same relative folder.
        FileUtils.GetFileList(AGlobals.contextApp.getApplicationInfo().dataDir + "/" + this.Dir, out, new String[]{".bmc"}, false);
        for (String l : out) {

            DirEntry e = new DirEntry();
            e.thumb_img = l;
            // The title runs from after the last '/' to the last '.'. For example, ".../sofa.bmc"
            // gives "sofa".
            int pos = l.lastIndexOf(".");
            int pos1 = l.lastIndexOf("/");
            e.title = l.substring(pos1 + 1, pos);
            e.img.url = e.thumb_img;
            result.add(e);
        }
        // Merges the asset entries and the stored entries into one order.
        Collections.sort(result, DirEntry.cmp);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.explorer_recycle_view, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerViewImageFiles);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        context = getActivity();
        // The grid is filled from result, which was built in the constructor.
        mAdapter = new AdapterSubTabRecycleView(AdapterForTabRecycleView.DATA_DESIGN, context, gridLayoutManager, recyclerView,
                R.layout.grid_view_items,
                result, ImageView.ScaleType.CENTER);
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }


    @Override
    public void Show() {
        OnShow();
    }

    @Override
    public void Start() {
        OnStart();
    }

    @Override
    public boolean IsSelectedElement() {
        // The null check covers calls made before onCreateView has run.
        return (mAdapter == null) ? false : mAdapter.IsSelectedElement();
    }

    @Override
    public void Query(String s) {
        // Unlike the getters, there is no null check here, so this must only be called after
        // onCreateView.
        mAdapter.Select(s);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the platform destroy callback to the interface-level cleanup.
        OnDestroy();
    }

    @Override
    public void OnStart() {

    }

    @Override
    public void OnShow() {

    }

    @Override
    public void OnDestroy() {
        // The cleanup is guarded on recyclerView, so it takes effect once; a later call changes
        // nothing.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
            result.clear();
            result = null;
        }
    }

    @Override
    public DirEntry GetSelectedElement() {
        return (mAdapter == null) ? null : mAdapter.GetSelectedElement();
    }

    @Override
    public void DeleteSelectedElement() {

    }
}
