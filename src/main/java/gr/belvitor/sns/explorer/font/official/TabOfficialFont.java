/*
 * Lists the available fonts as a five-column grid tab. The constructor reads CEOSFontTool's flat
 * string array, turns it into DirEntry items, sorts them with DirEntry.cmp and closes the tool.
 * onCreateView wraps that same list in an AdapterSubTabRecycleView. Selection checks, lookups and
 * Query all go through that adapter, so Query needs onCreateView to have run first. OnDestroy
 * detaches the adapter and drops the list.
 */
package gr.belvitor.sns.explorer.font.official;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSFontTool;
import gr.belvitor.sns.explorer.common.AdapterForTabRecycleView;
import gr.belvitor.sns.explorer.common.AdapterSubTabRecycleView;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.TabRecycleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import lib.utils.FileUtils;

public class TabOfficialFont extends TabRecycleView {
    protected RecyclerView recyclerView = null;
    protected GridLayoutManager gridLayoutManager = null;
    protected Activity context = null;
    protected AdapterSubTabRecycleView mAdapter = null;
    protected ArrayList<DirEntry> result = null;
    AppCompatActivity activity = null;
    public TabOfficialFont() {
        super(AdapterForTabRecycleView.DATA_FONT);
        CEOSFontTool fontTool = new CEOSFontTool();
        // The list is filled before any view exists, so it is ready when onCreateView hands it to
        // the adapter.
        result = new ArrayList<>();
        // the list holds triples: title, image url, thumbnail
        String items[] = fontTool.GetFontsList();
        // The array's length must be a multiple of three, or items[i + 2] runs past the end. For
        // example, six strings give two entries, read at indices 0 to 2 and 3 to 5.
        for(int i=0;i<items.length;i+=3){
            DirEntry e = new DirEntry();
            e.thumb_img = items[i + 2];
            e.title = items[i];
            e.img.url = items[i + 1];
            result.add(e);
        }
        // Sorting happens after every triple is read, so grid order follows DirEntry.cmp and not
        // the tool's order.
        Collections.sort(result,DirEntry.cmp);
        try {
            // The tool is closed as soon as the list is built, and a failed close is only logged.
            fontTool.close();
        } catch (IOException e) {
            FileUtils.AddToLog(e);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.explorer_recycle_view, container, false);
        activity = (AppCompatActivity)getActivity();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewImageFiles);
        recyclerView.setHasFixedSize(true);
        // Five columns per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        context = getActivity();

        mAdapter = new AdapterSubTabRecycleView(AdapterForTabRecycleView.DATA_FONT, context, gridLayoutManager, recyclerView, R.layout.grid_view_items,
                result, ImageView.ScaleType.FIT_CENTER);
        recyclerView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void Show() {
        OnShow();
    }

    @Override
    public boolean IsSelectedElement() {
        // Stays false until onCreateView has created the adapter.
        return (mAdapter!=null && mAdapter.IsSelectedElement());
    }

    @Override
    public boolean CheckSelect() {
        return IsSelectedElement();
    }

    @Override
    public void Query(String q) {
        // mAdapter is null until onCreateView runs, so calling this earlier throws
        // NullPointerException.
        mAdapter.Select(q);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OnDestroy();
    }

    @Override
    public void OnDestroy() {
        // Nulling recyclerView makes a repeated call a no-op. If the view was never created, the
        // list is kept and not cleared.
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
        // Returns null before the view exists instead of failing.
        if (mAdapter == null)
            return null;
        return mAdapter.GetSelectedElement();
    }

}
