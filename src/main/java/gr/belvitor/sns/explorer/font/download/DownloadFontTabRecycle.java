/*
 * Fragment tab that lists downloadable fonts. Start, when the cache is empty, shows the wait
 * cursor and runs DownloadDirFonts to fill the found list. Show closes any previous task and
 * creates a TaskDownloadFont. If found is not empty, it feeds found to the adapter's Start and
 * runs it all, polling IsRun while EventIdle handles messages and the progress bar advances, then
 * rebinds the grid. Show always resets the bar and hides the wait cursor at the end. Filtering and
 * selection calls are forwarded to the adapter.
 */
package gr.belvitor.sns.explorer.font.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.common.AdapterForTabRecycleView;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.TabRecycleView;
import gr.belvitor.sns.explorer.font.local.TaskReadDirFonts;

import java.io.IOException;
import java.util.ArrayList;

import lib.common.EventIdle;
import lib.utils.FileUtils;

public class DownloadFontTabRecycle extends TabRecycleView {
  ProgressBar 		 waitCursor   = null;
  /**
   * Filled by DownloadDirFonts and read by Show to create the thumbnail loaders.
   */
  ArrayList<DirEntry> found = new ArrayList<>();

public DownloadFontTabRecycle() {
  super(AdapterForTabRecycleView.DATA_FONT, TaskReadDirFonts.class, "dir_font_download");
}


public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  View rootView = super.onCreateView(inflater, container, savedInstanceState);
  Start();
  return rootView;
}

@Override
public void Start() {
  OnStart();
  // The list is fetched only when the cache is empty, so a tab recreated over a filled cache
  // reuses its entries.
  if(cache.result.size() == 0) {
    waitCursor = getActivity().findViewById(R.id.waitCursor);
    waitCursor.setVisibility(View.VISIBLE);

    bar = getActivity().findViewById(R.id.progress_bar);
    found .clear();	    	
    new DownloadDirFonts(this, bar,  found).execute(); 
  }
}

@Override
protected void CreateAdapter() {
  mAdapter = new DownloadFontAdapter(context, gridLayoutManager, cache);
  recyclerView.setAdapter(mAdapter.Adapter());
  mAdapter.IsSelectedElement();
}

@Override
public void Show() {
  OnShow();
  if(_task != null) {
    try {
    	_task.close();
    } catch (IOException e) {
      FileUtils.AddToLog(e);
    }
  }
  
  _task = new TaskDownloadFont();
  // With nothing found no loading runs, but the bar is still reset and the wait cursor hidden
  // below.
  if(found.size() > 0) {
    ((DownloadFontAdapter)mAdapter).Start(found, _task);
    ((TaskDownloadFont)_task).RunAll();

    EventIdle evt = new EventIdle(this.toString());
    try {
  	  Thread.sleep(10);//Run pool
    } catch (InterruptedException e1) {
  	  FileUtils.AddToLog(e1);
    }
    // Polls every 10 ms while the task runs, running the UI's messages meanwhile. Every 10th pass,
    // about 100 ms, it updates progress and idles 200.
    for(int i=1; ((TaskDownloadFont)_task).IsRun(); i++) {
  	  evt.Idle(10);
  	  if(i%10 == 0) {
  		  if(mAdapter != null) {
		    // Share of found entries already cached, for example 30 of 120 gives 25.
		    bar.setProgress( (int)((cache.result.size()/((float)found.size()))*100f) );
		    evt.Idle(200);
  		  }
  	  }
    }

    System.gc();
    // A final rebind shows entries added since the adapter's last periodic refresh.
    if(mAdapter != null) {
    	((DownloadFontAdapter)mAdapter).Invalidate();
    }
    evt.close();
  }
  bar.setProgress(0);
  if(waitCursor != null) {
    waitCursor.setVisibility(View.GONE);	
  }
}

@Override
public boolean IsSelectedElement() {
  return (mAdapter == null) ? false : mAdapter.IsSelectedElement();	
}

@Override
public boolean CheckSelect() {
  return this.IsSelectedElement();
}

@Override
public void Query(final String src) {
  if(mAdapter != null) {
	mAdapter.Select(src);
  }
}


@Override
public void onDestroy() {
  // The task is closed and the adapter detached only when a task exists; OnDestroy then clears the
  // view and its layout manager.
  if(_task != null) {
	try {
		_task.close();
	} catch (IOException e) {
	    FileUtils.AddToLog(e);
	}	
    if(recyclerView != null) {
      recyclerView.setAdapter(null);
    }
    mAdapter = null;
  }
  super.onDestroy();
  this.OnDestroy();
}

@Override
public void OnDestroy() {
  if(recyclerView != null) {
    recyclerView.setAdapter(null);
    recyclerView.setLayoutManager(null);
    recyclerView = null;
  }
}

public DirEntry GetSelectedElement() {
  // Returns whatever the adapter returns, which starts the selected font's download.
  return (mAdapter == null) ? null : mAdapter.GetSelectedElement();
}
}
