/*
 * Runs the local-font tab: it scans the font directory once to fill the shared cache, then creates
 * a LocalFontAdapter over that cache. Show replaces the loading task and submits the found entries
 * for thumbnail work. Search queries go to the adapter's Select, and destroying the tab detaches
 * the adapter and layout manager from the RecyclerView.
 */
package gr.belvitor.sns.explorer.font.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.common.AdapterForTabRecycleView;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.TabRecycleView;
import gr.belvitor.sns.explorer.common.TaskDir;

import java.io.IOException;
import java.util.ArrayList;

import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class TabFontsRecycle extends TabRecycleView {
    /**
     * The DirFont scan fills this list, and Show later submits it to the loading task.
     */
    ArrayList<DirEntry> found=new ArrayList<>();

    public TabFontsRecycle(){
        super(AdapterForTabRecycleView.DATA_FONT,TaskReadDirFonts.class, "dir_font_local");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=super.onCreateView(inflater, container, savedInstanceState);
        Start();

        return root;
    }

    /**
     * The directory scan runs only while the cache is empty, so returning to the tab reuses
     * earlier results.
     */
    @Override
    public void Start() {
        OnStart();
        if (cache.result.size()==0) {
            bar = ((ProgressBar) getActivity().findViewById(R.id.progress_bar));
            found.clear();
            DirFont dir = new DirFont(this, AGlobals.DirFonts(), AGlobals.MaskFonts(), bar, found);
            dir.execute();

        }
    }
    /**
     * Calling IsSelectedElement right after attaching syncs the parent's property action with the
     * adapter's selection state.
     */
    @Override
    protected void CreateAdapter(){
        mAdapter=new LocalFontAdapter(context,gridLayoutManager,cache);
        recyclerView.setAdapter(mAdapter.Adapter());
        mAdapter.IsSelectedElement();
    }
    /**
     * The previous task is closed before a new one is created reflectively, so earlier worker
     * threads stop before the same entries are submitted again.
     */
    @Override
    public void Show(){
        OnShow();
        if (_task!=null){
            try {
                _task.close();
            } catch (IOException e) {
                FileUtils.AddToLog(e);
            }
        }
        _task=(TaskDir)AGlobals.CreateInstance(taskDir);
        ((LocalFontAdapter)mAdapter).Start(found,_task);
    }
    @Override
    public boolean CheckSelect() {
        return IsSelectedElement();
    }
    @Override
    public boolean IsSelectedElement() {
        return mAdapter!=null && mAdapter.IsSelectedElement();
    }

    @Override
    public void Query(String filter) {
        mAdapter.Select(filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OnDestroy();
    }
    /**
     * The adapter and layout manager are cleared first, so the adapter's
     * onDetachedFromRecyclerView runs and its loaders stop reporting as visible.
     */
    @Override
    public void OnDestroy() {
        if (recyclerView!=null) {
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
    }
    @Override
    public DirEntry GetSelectedElement() {
        return (mAdapter==null) ? null : mAdapter.GetSelectedElement();
    }
}
