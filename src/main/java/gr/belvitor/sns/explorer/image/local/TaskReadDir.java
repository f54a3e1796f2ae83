/*
 * Loads images for the local picture tab in two ways. Submit queues a FileLocal load on the
 * completion service cs from TaskDir. Read decodes the full image, shrinks it to the listener's
 * size, saves it as a PNG in the cache folder and reports the file path through OnEnd.
 */
package gr.belvitor.sns.explorer.image.local;

import android.graphics.Bitmap;

import gr.belvitor.sns.explorer.common.ILoadingListener;
import gr.belvitor.sns.explorer.common.TaskDir;

import java.io.File;
import java.util.concurrent.Callable;

import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class TaskReadDir extends TaskDir
{
    public TaskReadDir()
    {
        super(2);
    }

    @Override
    public boolean Submit(ILoadingListener listner)
    {
        if (cs != null)
            cs.submit(new ImageTask(listner));
        // Returns false and queues nothing when cs is null.
        return (cs != null);
    }

    @Override
    public boolean Read(ILoadingListener listner)
    {
        listner.OnStart();
        try
        {
            Bitmap bmp  = BitmapUtils.Load(listner.obj.img.url,1);

            // The cache file is named by the title alone, so entries with the same title share one
            // file and the later save overwrites it.
            String temp = AGlobals.cachePath + File.separator + listner.obj.title;

            final String file = temp + ".png";

            Bitmap small = BitmapUtils.ResizeBitmap(bmp,listner.width,listner.height);
            final boolean res =  BitmapUtils.Save(file,small);

            // Both bitmaps are released once saved; only the file path is passed on.
            bmp.recycle();
            small.recycle();

            if (!res)
            {
                listner.OnCancel();
                return false;
            }

            listner.OnEnd(file);
        }
        catch (Exception ex)
        {
            // An exception (e.g. an unreadable file) is logged and ends like a failed save.
            FileUtils.AddToLog(ex);
            listner.OnCancel();
            return false;
        }
        return true;
    }

    private class ImageTask extends     FileLocal
                            implements  Callable<Integer>
    {
        private ILoadingListener listner = null;
        public ImageTask(ILoadingListener listner)
        {
            super();
            this.listner = listner;
        }

        @Override
        public Integer call() throws Exception
        {
            // Yields the item's position, or null when the entry has no url.
            return execute(listner);
        }
    }
}
