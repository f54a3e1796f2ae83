/*
 * Loads one picture for a list item. Items that are not visible are skipped. Otherwise it picks
 * the thumbnail entry, or else the full image entry, and computes a shrink factor from the stored
 * size against the listener's target size. It then passes the listener either the raw bytes from
 * FileUtils.Load with that factor or a bitmap decoded by BitmapUtils.Load. The resulting size is
 * written back to the thumbnail entry.
 */
package gr.belvitor.sns.explorer.image.local;

import android.graphics.Bitmap;

import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.ILoadingListener;

import java.io.IOException;

import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class FileLocal
{
    public FileLocal()
    { }

    /**
     * Loads the image of the listener's entry and hands it to the listener
     * @return the position of the entry, or null if it has no url
     * @throws IOException
     */
    public Integer execute(ILoadingListener listner) throws IOException
    {
        Integer num = -1;

        DirEntry.Entry it = listner.obj.GetThumb();

        try
        {
            num = listner.obj.self;
            // Items no longer visible are cancelled without loading, and their position is still
            // returned.
            if (listner.IsVisiblePosition(num))
            {
                boolean      fromImage = false;
                DirEntry.Entry curr = it;

                DirEntry.Entry next = listner.obj.GetImage();
                it = curr;

                // GetThumb's entry is preferred. If its url is null, GetImage's entry is loaded
                // instead and the result is copied back into the first entry.
                if (curr.url == null)
                {
                    fromImage = true;
                    if (next.url == null)
                        return null;
                }
                else
                    next = curr;

                // Each ratio gets 0.7 added before truncation. A 1000x800 entry for a 200x200
                // target gives r = max(4.7, 5.7) = 5.7 and size 5; a 100x100 entry gives 1.2 and
                // size 1, and anything below 1 is clamped to 1.
                float r = Math.max( (float)next.height / listner.height + 0.7f ,(float)next.width / listner.width + 0.7f);
                int   size = (int) ((r < 1.0) ? 1.0 : r);

                byte [] arr = FileUtils.Load(next.url);

                int height;
                int width;
                Bitmap bmp = null;
                if (arr == null)
                {
                    bmp         = BitmapUtils.Load(next.url,size);
                    height      = bmp.getHeight();
                    width        = bmp.getWidth();
                }
                else
                {
                    // With raw bytes the size is only estimated, using r rather than size:
                    // 1000x800 / 5.7 gives 175x140.
                    height  = (int) (next.height / r);
                    width   = (int) (next.width / r);
                }

                if (fromImage)
                {
                    // The thumbnail entry takes the image's url and loaded size, so it no longer
                    // has a null url.
                    it.height = height;
                    it.width = width;
                    it.url    = next.url;
                }
                else
                {
                    next.height= height;
                    next.width = width;
                }

                if (arr != null)
                {
                    listner.OnEnd(arr,size);
                }
                else if (bmp != null)
                {
                    listner.OnEnd(bmp);
                }

                // If thumb_img is still null after OnEnd, the listener is cancelled as well.
                if (listner.obj.thumb_img == null)
                    listner.OnCancel();
           }
            else
            {
                listner.OnCancel();
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null bitmap from BitmapUtils.Load failing at getHeight, is
            // logged and cancelled, and the position is still returned.
            FileUtils.AddToLog(e);
            listner.OnCancel();
        }
        return num;
    }
}
