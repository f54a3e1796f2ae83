/*
 * Runs an image search off the UI thread, trying each SearchUrl in turn until one accepts the
 * query. That site fills the given entry list in place and reports progress to an optional bar. On
 * the UI thread afterwards, the list is sorted with DirEntry.cmp and the page's Show is called,
 * whether or not the search succeeded.
 */
package gr.belvitor.sns.explorer.image.download;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.IQuerySelectedPage;
import gr.belvitor.sns.explorer.image.download.SiteSearch.SearchUrl;

import java.util.ArrayList;
import java.util.Collections;

import lib.utils.FileUtils;

public class DirHttps extends AsyncTask<Void, Integer, String>
{
	private IQuerySelectedPage page = null;
	private ProgressBar progress = null;
	private String query;
	private SearchUrl[] downloader;
	private ArrayList<DirEntry> entries;

	public DirHttps(IQuerySelectedPage page, String query, SearchUrl[] downloader,
			ProgressBar progress, ArrayList<DirEntry> entries)
	{
		this.page = page;
		this.downloader = downloader;
		this.query = query;
		this.entries = entries;
		this.progress = progress;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		try
		{
			publishProgress(0);
			for (int i = 0; i < 1; i++)
				for (SearchUrl down : downloader)
					if (down.Query(this.query, 1))
					{
						// Passing this lets the site report progress through OnProgress, since
						// AsyncTask's publishProgress is protected.
						down.Resume(entries, this);
						down.Close();
						break;
					}

			publishProgress(100);
			// Ending at 0 leaves the bar empty for the next search.
			publishProgress(0);
			return "OK";
		} catch (Exception e)
		{
			FileUtils.AddToLog(e);
			return "FALSE";
		}
	}

	public void OnProgress(int n)
	{
		publishProgress(n);
	}

	@Override
	protected void onProgressUpdate(Integer... n)
	{
		if (progress != null)
		{
			progress.setProgress(n[0].intValue());
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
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
