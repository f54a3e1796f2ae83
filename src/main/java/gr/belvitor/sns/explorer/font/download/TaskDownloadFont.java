/*
 * Loads previews for font entries on a pool of looper threads, one per available processor. Submit
 * deals listeners round-robin to the workers, each of which queues a FontTask. RunAll then posts
 * every queued task. Each task first tries a bundled PNG under "google/" in the assets and
 * otherwise asks the Play Services font provider for the family at weight 400. Every success or
 * failure calls its worker's Next, which counts finished tasks and ends that worker's loop once
 * all have reported. The shared isRun counter is 0 while working and 1 once Release starts, and
 * workers check it to stop early.
 */
package gr.belvitor.sns.explorer.font.download;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.common.ILoadingListener;
import gr.belvitor.sns.explorer.common.TaskDir;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import lib.common.ActionCallback;
import lib.common.CThreadLoooper;
import lib.common.CriticalCounter;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

//====================================================================================================================================
public class TaskDownloadFont extends TaskDir
{
    CriticalCounter isRun = new CriticalCounter(2);// 0: to run, 1: to exit
    MThread[] thread;
    int Max;
    int nThread = 0;

    AtomicInteger failedRequests = new AtomicInteger();

    public TaskDownloadFont()
    {
        // One worker per available processor; Max is also the wrap point for Submit's round-robin
        // index.
        Max = Runtime.getRuntime().availableProcessors();
        thread = new MThread[Max];
        for(int i = 0 ; i < Max ; i++)
            thread[i] = new MThread();

        // Once isRun has left 0, the remaining workers are never started.
        for(int i = 0 ; i < Max ; i++)
        {
            if( isRun.Count() != 0)
                return;
            thread[i].Run();
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------
    @Override
    public void Release()
    {
        // Set before the threads are dropped, so workers still running see the exit state in
        // RunTask and Next.
        isRun.SetCount(1); //Start running release
        if( thread == null)
            return;
        for(int i = 0 ; i < Max ; i++)
        {
            try { thread[i].close(); } catch (IOException ex) { }
            thread[i] = null;
        }
        thread = null;
    }
    //---------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean Read(ILoadingListener listner)
    {
        return false;
    }

    @Override
    public boolean Submit(ILoadingListener listner)
    {
        // Round-robin: with Max 4, five calls go to workers 0, 1, 2, 3, 0. Calling this after
        // Release fails because `thread` is null by then.
        thread[nThread].Submit(listner);
        if( ++nThread == Max)
            nThread = 0;
        return true;
    }
    //---------------------------------------------------------------------------------------------------------------------------
    public boolean IsRun()
    {
        // Release (the tab destroyed while Show waits) leaves no threads, so nothing runs
        if( thread == null)
            return false;
        for(int i = 0 ; i < Max ; i++)
        {
            if( thread[i].IsRun())
                return true;
        }
        return false;
    }
    //---------------------------------------------------------------------------------------------------------------------------
    public void RunAll()
    {
        // Each worker posts its whole queue, so all Submit calls should come first.
        for(int i = 0 ; i < Max ; i++)
            thread[i].RunTask();
    }
    //---------------------------------------------------------------------------------------------------------------------------
    class MThread extends CThreadLoooper
    {
        int count = 0;
        ArrayList<FontTask>  tasks;
        MThread()
        {
            // Every worker's constructor resets the shared counter to 0 (to run).
            isRun.SetCount(0);// to run
            tasks = new ArrayList<>();
        }

        void Submit(ILoadingListener listner)
        {
            // Each task carries this worker's looper, for the provider callback, and an
            // ActionCallback naming this worker's Next, which the task must fire exactly once.
            tasks.add( new FontTask(listner,mLooper.GetLooper(),new ActionCallback(this,"Next")) );
        }

        public void RunTask()
        {
            // A worker with no tasks would never receive a Next, so it ends its loop at once.
            if (tasks.isEmpty())
                mLooper.ExitLoop();
            for (FontTask task : tasks)
            {
                if( isRun.Count() == 1)//exit
                    break;
                // (int)Math.random() truncates a value below 1 to 0, so the second argument is
                // always 0.
                mLooper.Run(task, (int)Math.random() % 100);
            }
        }
        public void Next()
        {
            if ( isRun.Count() == 1)
            {
                // Forces count to the queue size so the worker ends as if every task had reported.
                count = tasks.size();
                mLooper.ExitLoop();
                return;
            }

            // With 3 tasks, the third Next brings count to 3 and ends the loop.
            count ++;

            if( tasks.size() == count)
                mLooper.ExitLoop();
        }
    } // class MThread
    //---------------------------------------------------------------------------------------------------------------------------
    class FontCalback extends FontsContractCompat.FontRequestCallback
    {
        ILoadingListener	listner;
        ActionCallback		postRun;
        FontCalback(ILoadingListener listner, ActionCallback postRun)
        {
            this.listner = listner;
            this.postRun = postRun;
        }
        @Override
        public void onTypefaceRetrieved(Typeface typeface)
        {
            // Runs on the worker's looper through the Handler given in FontTask, so Next counts on
            // that same thread.
            listner.OnEnd(listner.obj.title, typeface);
            postRun.run();
        }

        @Override
        public void onTypefaceRequestFailed(int reason)
        {
            // failedRequests counts across all workers. The logged value is the count before this
            // failure.
            FileUtils.AddToLog("RequestFailed : "+failedRequests.getAndIncrement());
            // Failure still calls postRun, so count advances and the worker can end its loop.
            listner.OnCancel();
            postRun.run();
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------
    private class FontTask implements Runnable
    {
        Looper           looper;
        private ILoadingListener	listner;
        ActionCallback	postRun;

        public FontTask(  ILoadingListener  listner, Looper looper, ActionCallback  postRun)
        {
            this.looper = looper;
            this.listner = listner;
            this.postRun = postRun;
        }
        @Override
        public void run()
        {
            // For the title "Roboto", the asset tried is "google/Roboto.png". When it exists, no
            // network request is made.
            String name = "google/"+listner.obj.title;
            Bitmap bmp = BitmapUtils.LoadAssets(name+".png");
            if( bmp != null)
            {
                listner.OnEnd(listner.obj.title, bmp);
                postRun.run();
                return;
            }

            // For "Lobster", the query is
            // "name=Lobster&weight=400&width=100&italic=0&besteffort=true".
            String  query = "name="+listner.obj.title+"&weight=400&width=100&italic=0&besteffort=true";
            FontRequest request = new FontRequest( "com.google.android.gms.fonts", "com.google.android.gms",query, R.array.com_google_android_gms_fonts_certs);
            // The Handler on the worker's looper makes the provider deliver FontCalback on that
            // worker thread.
            FontsContractCompat.requestFont(AGlobals.contextApp, request, new FontCalback(listner,postRun),  new Handler(looper));
        }
    } // class FontTask

}// class TaskDownloadFont
//====================================================================================================================================
