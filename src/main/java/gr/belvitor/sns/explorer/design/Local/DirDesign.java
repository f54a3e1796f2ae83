/*
 * Background task that collects the files matching the masks in every given directory, turns each
 * path into an entry titled with its file name, with a thumbnail when a sibling .png exists, and
 * appends the entries to the caller's list. Progress stays below 50 during the directory scan,
 * runs from 50 to 100 while entries are built, then resets to 0. Back on the UI thread it sorts
 * the list and tells the page to show it.
 */
package gr.belvitor.sns.explorer.design.Local;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.IQuerySelectedPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import lib.utils.FileUtils;

public class DirDesign extends AsyncTask<Void, Integer, String>
{
	private IQuerySelectedPage page = null;
	private ProgressBar progress = null;
	private File[] dirs;
	private String[] mask;
	private ArrayList<DirEntry> entries = null;
	private ArrayList<String> path;
	private static Object sinc = new Object();

	private String query;

	public DirDesign(IQuerySelectedPage page, File[] dirs, String[] mask, ProgressBar progress, ArrayList<DirEntry> entries)
	{
		super();		
		this.dirs = dirs;
		this.mask = mask;
		this.page = page;
		this.entries = entries;
		this.progress = progress;
		path = new ArrayList<String>();
	}

	@Override
	protected String doInBackground(Void... param)
	{
		try
		{
			Thread.sleep(10);

			publishProgress(0);
			int size = dirs.length;
			publishProgress(10);

			for (int t = 0; t < size; t++)
			{
				FileUtils.GetFileList(dirs[t], mask, true, path);
				if (progress != null)
				{
					float f = t;
					// The scan fills the first half of the bar: with 4 directories, t = 2 gives 2
					// / 8 = 0.25, reported as 25.
					float g = f / (size * 2);
					publishProgress(Math.round(g * 100));
				}
				Thread.sleep(10);
			}

			Thread.sleep(10);

			size = path.size();

			for (int t = 0; t < size; t++)
			{
				DirEntry entry = new DirEntry();
				String ts = path.get(t);
				// The thumbnail is looked for at the full path plus .png, e.g. name.ext gives
				// name.ext.png.
				File q = new File(ts + ".png");
				if (q.exists())
					entry.thumb_img = ts + ".png";
				int l = ts.length();
				int p = ts.lastIndexOf("/");
				entry.img.url = ts;	
				
				// The title is everything after the last '/' with the extension kept; without a
				// '/', p is -1 and the whole path is used.
				entry.title = ts.substring(p + 1, l);
				if (progress != null)
				{
					float f = t;
					float g = f / (size);
					// With 200 paths, entry 100 reports 50 + 25 = 75.
					publishProgress(50 + Math.round(g * 50));
				}
				entries.add(entry);
			}

			publishProgress(100);
			publishProgress(0);
		} catch (Exception e)
		{
			FileUtils.AddToLog(e);
			// Entries added before the failure stay in entries, and onPostExecute still sorts and
			// shows them.
			return "FALSE";
		}
		return "OK";
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		if (this.progress != null)
			this.progress.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The sort runs even after a failure, on the same list the page then displays.
		Collections.sort(entries, DirEntry.cmp);

		try
		{
			page.Show();
		} catch (NoSuchMethodException e)
		{
			FileUtils.AddToLog(e);
		} catch (Exception e)
		{			
			e.printStackTrace();
		}

	}

}
