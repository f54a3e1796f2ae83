/*
 * Tab that lists local pictures. It scans the picture folders once into cache.result through
 * DirLocal, which calls Show back when done, and later shows the cached list directly. Selection
 * checks and text queries go to the adapter.
 */
package gr.belvitor.sns.explorer.image.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.common.AdapterForTabRecycleView;
import gr.belvitor.sns.explorer.common.TabRecycleView;

import lib.utils.AGlobals;

public class TabFilesRecycle extends TabRecycleView
{
    ProgressBar              waitCursor;

    public TabFilesRecycle()
    {
        // The base class gets the image data kind, TaskReadDir as the loader class and a fixed
        // name.
        super(AdapterForTabRecycleView.DATA_IMAGE, TaskReadDir.class,"thromb_local");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View retval = super.onCreateView(inflater,container,savedInstanceState);
        waitCursor = (ProgressBar) getActivity().findViewById(R.id.waitCursor);
        Start();
        return retval;
    }

    @Override
    public void Start()
    {
        OnStart();
        // An empty cache starts a scan. DirLocal fills cache.result in place and then calls this
        // tab's Show, which hides the wait cursor.
        if (cache.result.size() == 0)
        {
            bar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
            if (waitCursor != null)
                waitCursor.setVisibility(ProgressBar.VISIBLE);
            new DirLocal(this, AGlobals.DirPicture(), AGlobals.MaskPicture(), bar,cache.result).execute();
        }
        else
        {
            Show();
        }
    }

    @Override
    public void Show()
    {
        OnShow();
        super.Show();
        if (waitCursor != null)
            waitCursor.setVisibility(ProgressBar.GONE);
    }

    @Override
    public boolean CheckSelect()
    {
        return mAdapter.IsSelectedElement();
    }

    @Override
    public void Query(String     q)
    {
        mAdapter.Select(q);
    }

}
