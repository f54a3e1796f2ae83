/*
 * Spreads thumbnail jobs over a small pool of ThreadDirFontIcons workers and relays each worker
 * result to the job's listener. Submit hands jobs out in turn. OnNotify expects an Object[]
 * holding a path, a Bitmap and optionally a preview object, which it stores in the entry's any
 * field before calling OnEnd.
 */
package gr.belvitor.sns.explorer.font.local;

import android.graphics.Bitmap;

import gr.belvitor.sns.explorer.common.ILoadingListener;
import gr.belvitor.sns.explorer.common.TaskDir;

import java.io.IOException;

import lib.common.CObject;
import lib.common.INotify;
import lib.utils.FileUtils;

public class TaskReadDirFonts extends TaskDir implements INotify {

    ThreadDirFontIcons[] thread;
    /**
     * With Max = 1 there is a single worker, so the round-robin in Submit always picks thread 0.
     */
    int nThread=0,Max=1;
    public TaskReadDirFonts(){
        this.thread=new ThreadDirFontIcons[Max];
        for (int i=0; i<Max; i++) {
            thread[i]=(ThreadDirFontIcons) CObject.CreateInstance(ThreadDirFontIcons.class);
            if (thread[i]!=null) {
                thread[i].parent=this;
                thread[i].Start();
            }
        }
    }
    @Override
    public boolean Submit(ILoadingListener obj) {
        // nThread wraps to 0 when it reaches Max; for example, with Max = 3 jobs go to 0, 1, 2, 0…
        boolean ret=thread[nThread].Submit(obj);
        nThread++;
        if (nThread==Max)
            nThread=0;
        return ret;
    }
    @Override
    public boolean Read(ILoadingListener obj) {
        // Read does no loading; it only calls the start and end callbacks directly with a null
        // path.
        obj.OnStart();
        obj.OnEnd((String)null);
        return true;
    }
    @Override
    public void close(){
        try {
            for (int i = 0; i < Max; i++) {
                thread[i].close();
                thread[i]=null;
            }
        } catch (IOException e) {
            FileUtils.AddToLog(e);
        }

    }
    @Override
    public void OnNotify(long cmd, long wparam, long lparam) {
    }
    /**
     * A ref that is not a listener is logged and ignored. A malformed value is reported to the
     * listener as OnEnd with a null path and a null bitmap.
     */
    @Override
    public void OnNotify(Object ref, Object value) {
        ILoadingListener lst;
        try {
            lst = (ILoadingListener)ref;
        }
        catch(Exception ex){
            FileUtils.AddToLog(ex);
            return;
        }
        try {
            Object[] ret=(Object[])value;
            String path = (String)ret[0];
            Bitmap bm = (Bitmap)ret[1];
            if (lst!=null) {
                if (ret.length>2)
                    lst.obj.any=ret[2];
                lst.OnEnd(path, bm);
            }
        }
        catch(Exception ex){
            if (lst!=null )
                lst.OnEnd((String)null,(Bitmap)null);
        }
    }

}
