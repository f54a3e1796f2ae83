/*
 * Device tab of the design explorer: it loads design files once through DirDesign into
 * cache.result, and each Show puts the designs found under the app's own Dsg directory ahead of
 * them before building the adapter. The static last_result holds the scanned list without those
 * private designs and is emptied whenever a new tab object is created. Later Shows rebuild
 * cache.result from it, so the private designs are not added twice. Each Show closes the old task
 * and creates a new one.
 */
package gr.belvitor.sns.explorer.design.Local;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class TabDesignRecycle extends TabRecycleView
{
	static ArrayList<DirEntry> last_result = new ArrayList<>();
	ProgressBar waitCursor;
	public TabDesignRecycle()
	{
		super(AdapterForTabRecycleView.DATA_DESIGN, TaskReadDirDesign.class, "design_local");
		last_result.clear();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (waitCursor != null)
			waitCursor.setVisibility(ProgressBar.GONE);
		Start();
		return rootView;
	}

	@Override
	public void Start()
	{
		OnStart();
		// An empty cache starts a scan, whose onPostExecute calls Show; otherwise the cached
		// entries are shown at once.
		if (cache.result.size() == 0)
		{
			if (waitCursor != null)
				waitCursor.setVisibility(ProgressBar.GONE);
			bar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);			
			DirDesign dm = new DirDesign(this, AGlobals.DirDesign(), AGlobals.MaskDesign(), bar, cache.result);
			dm.execute();
		} else
			Show();

	}

	@Override
	public void Query(String string)
	{
		mAdapter.Select(string);
	}

	@Override
	public void Show()
	{
		OnShow();
		if (_task != null)
		{
			try
			{
				// The previous task's worker threads are closed before a new task is created
				// below.
				_task.close();
			} catch (IOException e)
			{
				FileUtils.AddToLog(e);
			}
		}

		if (waitCursor != null)
			waitCursor.setVisibility(ProgressBar.GONE);

		// The first Show stores the scanned list; later ones restore cache.result from it,
		// dropping the private designs inserted last time.
		if (last_result.size() == 0)
			last_result.addAll(cache.result);
		else
		{

			cache.result.clear();
			cache.result.addAll(last_result);
		}

		for (DirEntry data : cache.result)
		{
			data.thumb_img = null;
			data.self = -1;
		}

		// designs stored in the application's private data directory are listed first
		String dir = AGlobals.contextApp.getApplicationInfo().dataDir;
		dir += "/" + "Dsg";
		ArrayList<DirEntry> localcontained = new ArrayList<DirEntry>();
		ArrayList<String> path = new ArrayList<String>();	
		FileUtils.GetFileList (new File(dir), new String[]{".123"}, true, path);
		int size = path.size();

		for (int t = 0; t < size; t++)
		{
			DirEntry entry = new DirEntry();
			String ts = path.get(t);
			// The title drops directory and extension, e.g. .../Dsg/rose.123 gives "rose", with
			// the thumbnail .../Dsg/rose.png.
			int p = ts.lastIndexOf(".");
			int p1 = ts.lastIndexOf("/");
			entry.title =  ts.substring(p1+1, p);
			entry.img.url = ts;
			entry.thumb_img = ts.substring(0,p) + ".png";
			localcontained.add(entry);
		}

		Collections.sort(localcontained, DirEntry.cmp);

		size = localcontained.size();
		for (int t = 0; t < size; t++)
		{
			// Inserting at index t = 0, 1, 2 and so on keeps the sorted private designs in order
			// ahead of the scanned ones.
			cache.result.add(t, localcontained.get(t));	
		}


		// A new task instance is created from taskDir on every Show, after the old one was closed
		// above.
		_task = (TaskDir) AGlobals.CreateInstance(taskDir);
		CreateAdapter();
	}

}
