/*
 * Builds the font list in the background for a page. On the worker thread, SearchFont supplies
 * FontProperty items and each becomes a DirEntry appended to the caller's list, with progress
 * going to an optional ProgressBar. On the UI thread, onPostExecute sorts the list and calls
 * page.Show. The "OK"/"FALSE" result is not read by onPostExecute, so the page is shown even after
 * a failure.
 */
package gr.belvitor.sns.explorer.font.download;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.IQuerySelectedPage;

import java.util.ArrayList;
import java.util.Collections;

import lib.utils.FileUtils;

public class DownloadDirFonts extends AsyncTask<Void, Integer, String> {

	private static Object sinc = new Object();
	private IQuerySelectedPage page = null;
	private String query;
	private ArrayList<DirEntry> entries;
	private ProgressBar progress = null;

	public DownloadDirFonts(IQuerySelectedPage page, ProgressBar _progress, ArrayList<DirEntry> entries) {

		this.page = page;
		this.entries = entries;
		this.progress = _progress;
	}

	@Override
	protected String doInBackground(Void... params) {

		try {
			SearchFont search=new SearchFont();

			// The connection is closed as soon as the content is fetched, before any entries are
			// built.
			ArrayList<FontProperty> content=search.Connect();
			search.Close();

			Thread.sleep(10);
			publishProgress(0);

			publishProgress(10);
	
			if(content==null) return "FALSE";

			Thread.sleep(10);
		
			int i,iend=content.size();
			for(i=0;i<iend;i++)
			{
				DirEntry entry=new DirEntry();
				entry.any=content.get(i);
				// Title and img.url both hold the family name, so the selection screen returns the
				// family on every tab.
				entry.img.url=content.get(i).family;
				entry.title=content.get(i).family;
				if (progress!=null) {
					// Maps the loop into the 50–100 range; for example i=5 of iend=10 gives
					// 0.5*50+50=75.
					int progressval = Math.round(((float) i/iend)*50.0f+50.0f);
					publishProgress(progressval);
				}
				entries.add(entry);	
			}
			
			publishProgress(100);
			// Resets the bar to 0 after reporting completion.
			publishProgress(0);
			return "OK";
		} catch (Exception e) {
			FileUtils.AddToLog(e);
    		return "FALSE";
		}

	}

	@Override
	protected void onProgressUpdate(final Integer... change) {
		if (progress != null)
			progress.setProgress(change[0]);
	}

	@Override
	protected void onPostExecute(final String result) {
		// entries is filled on the worker thread and sorted here, after the worker finishes.
		Collections.sort(entries, DirEntry.cmp);
		try {
			page.Show();
		} catch (NoSuchMethodException e) {
			FileUtils.AddToLog(e);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}
