/*
 * Reports progress in two halves: 0 to 50 while the directories are scanned for matching paths,
 * and 50 to 100 while one DirEntry is built per path, then resets the bar to 0. Each entry uses
 * the file itself as both image and thumbnail, with sizes from BitmapUtils.Dimensions and the file
 * name without its extension as the title.
 */
package gr.belvitor.sns.explorer.image.local;

import android.graphics.Point;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.IQuerySelectedPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

/**
 * Scans dirs in the background for files matching mask and fills entries, which the caller owns.
 * It then sorts entries and calls page.Show on the UI thread.
 */
public class DirLocal extends AsyncTask<Void,Integer,String>
{
    private IQuerySelectedPage  page = null;
    private ProgressBar         progress= null;
    private ArrayList<DirEntry> entries;
    private String []           mask;
    private File []             dirs;
    /**
     * Holds the paths collected from every directory, in scan order, before any entry is built.
     */
    private ArrayList<String>   path;

    private String              query   ;

    private static Object       sinc = new Object();

    public DirLocal(IQuerySelectedPage page, File [] dirs, String [] mask , ProgressBar progress, ArrayList<DirEntry> entries)
    {
        this.dirs    = dirs;
        this.mask    = mask;

        this.page       = page;
        this.entries    = entries;
        this.progress   = progress;
        this.path       = new ArrayList<String>();

    }

    @Override
    protected String doInBackground(Void... blah)
    {
        try
        {
            int i;

            publishProgress(0);

            int max = dirs.length;
            for (i = 0 ; i < max; i++)
            {
                FileUtils.GetFileList(dirs[i] ,mask,true,path);
                if (progress != null)
                    publishProgress(Math.round(((float)i / (2 * max)) * 100));
            }

            publishProgress(50);

            max = path.size();
            for (i = 0 ; i< max; i++)
            {
                DirEntry entry = new DirEntry();
                String   file = path.get(i);
                // The title is the text between the last "/" and the last "."; /pics/cat.jpg gives
                // cat. A path with no "." makes substring throw, which ends the loop with "FALSE"
                // and only the earlier entries added.
                int s = file.lastIndexOf(  ".");
                int e = file.lastIndexOf(  "/");

                entry.img.url = file;
                entry.title   =  file.substring(e+1,s);

                Point dim   = BitmapUtils.Dimensions(file);

                entry.img.width = dim.x;
                entry.img.height= dim.y;

                entry.thumb.url = file;
                entry.thumb.width = dim.x;
                entry.thumb.height= dim.y;

                entry.title   = file.substring(e+1,s);

                if (progress != null)
                    publishProgress(Math.round((i /(float)max) * 50 + 50));

                entries.add(entry);
            }

            publishProgress(100);
            // Resets the bar after completion. On an exception neither this nor 100 is sent.
            publishProgress(0);
            return "OK";
        }
        catch (Exception ex)
        {
            FileUtils.AddToLog(ex);
        }
        return "FALSE";
    }

    @Override
    protected void onProgressUpdate(Integer... v)
    {
        if (progress != null)
            progress.setProgress(v[0]);
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs even after "FALSE", so whatever entries were added are still sorted and shown.
        // Sorting happens on the UI thread once the background loop has stopped adding.
        Collections.sort(entries, DirEntry.cmp);
        try
        {
            page.Show();
        } catch (NoSuchMethodException e)
        {
            FileUtils.AddToLog(e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
