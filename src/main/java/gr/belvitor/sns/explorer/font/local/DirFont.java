/*
 * Scans the given directories for files matching the mask on a background thread and turns each
 * path into a DirEntry whose image URL is the full path and whose title is the file name. The
 * entries are appended to the caller's list. On the UI thread, onPostExecute sorts that list and
 * tells the page to show it. The progress bar covers the directory scan in its first half and
 * entry building in its second half. The task returns "OK", or "FALSE" after logging an exception.
 */
package gr.belvitor.sns.explorer.font.local;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.IQuerySelectedPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import lib.utils.FileUtils;

//========================================================================================================================
public class DirFont extends AsyncTask<Void,Integer,String>
{
    private static Object sinc = new Object();

    private String[]						mask		;
    private ArrayList<DirEntry>  	    	entries		;
    private File[]							dirs		;
    private IQuerySelectedPage	            page		= null;
    private ProgressBar						progress	= null;
    private ArrayList<String> 				path		;
    private String query;
    //----------------------------------------------------------------------------------------------------------------------------------
    public DirFont( IQuerySelectedPage ctrl, File[] fs, String[] mask, ProgressBar bar, ArrayList<DirEntry> data)
    {
        dirs 	= fs;
        this.mask		= mask;
        this.page	= ctrl;
        // The caller's list is filled in place from the background thread, so it should not be
        // read until onPostExecute runs.
        this.entries	= data;
        this.progress	= bar;
        path = new ArrayList<>();
    }
    //----------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected String doInBackground(Void... params)
    {
        try
        {
            Thread.sleep(10);
            publishProgress( 0);
            int l = dirs.length;
            publishProgress( 10);
            for(int i = 0 ; i < l ; i++)
            {
                // Appends matching paths from this directory into the accumulating path list.
                FileUtils.GetFileList(dirs[i],mask,true,path);
                if( progress != null)
                    publishProgress( Math.round( (float)i/ (l*2 ) * 100.0f ));
                Thread.sleep(10);
            }
            Thread.sleep(10);
            int lp = path.size();
            DirEntry dir;
            String s;
            int lt,end;
            for(int i = 0 ; i < lp ; i++)
            {
                dir = new DirEntry();
                s = path.get(i);
                lt = s.length();
                // With no slash, end is -1 and the title is the whole path.
                // "/sdcard/Fonts/Arial.ttf" gives the title "Arial.ttf".
                end = s.lastIndexOf("/");
                dir.img.url = s;
                dir.title = s.substring((end+1),lt);
                if( progress != null)
                    publishProgress( Math.round( 50.0f + ( (float)i/lp) * 50.0f ));
                entries.add(dir);
            }
            publishProgress(100);
            // After reporting 100, this resets the bar to empty.
            publishProgress(0);
            return "OK";
        }
        catch(Exception e)
        {
            FileUtils.AddToLog(e);
        }
        return "FALSE";
    }
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        if( this.progress != null)
            this.progress.setProgress(progress[0]);
    }
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onPostExecute(String result)
    {
        // Runs whatever the result, so after a failure the page shows whatever entries were added
        // before the exception.
        Collections.sort(entries, DirEntry.cmp);
        try
        {
            // A NoSuchMethodException from Show is logged, and any other exception is printed.
            page.Show();
        }
        catch(NoSuchMethodException ex)
        {
            FileUtils.AddToLog(ex);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

} // class DirFont
//========================================================================================================================
