/*
 * Worker thread for font thumbnails that keys each listener by its entry's self id. Submit
 * registers the listener under the lock, copies the requested size into the image descriptor and
 * queues it with _Submit. IsValidID then asks that listener whether the job should go on and
 * cancels it if not.
 */
package gr.belvitor.sns.explorer.font.local;

import gr.belvitor.sns.explorer.common.ILoadingListener;

import lib.common.CThread;

public class ThreadDirFontIcons extends CThread {
    public ThreadDirFontIcons(long parentID) {
        super(parentID);
    }
    public boolean Submit(ILoadingListener obj){
        boolean ret=false;
        synchronized(sync) {
            // The listener is registered before queuing so that IsValidID can find it as soon as
            // the worker checks the key.
            data.put(obj.obj.self,obj);
        }
        obj.obj.img.width=obj.width;
        obj.obj.img.height=obj.height;

        ret=_Submit(ID, obj.obj.self, obj.obj.img);

        return ret;
    }

    /**
     * Returns false and calls OnCancel when the listener reports not visible. A key with no
     * listener also yields false, since the exception raised is swallowed.
     */
    @Override
    public boolean IsValidID(int key) {
        boolean ret=false;
        try {
            synchronized (sync) {
                Object obj = data.get(key);
                if (obj != null)
                    ret = ((ILoadingListener) obj).IsVisiblePosition(key);

                if (!ret) {
                    ((ILoadingListener) obj).OnCancel();
                }
            }
        }
        catch(Exception ex){

        }
        return ret;
    }
}
