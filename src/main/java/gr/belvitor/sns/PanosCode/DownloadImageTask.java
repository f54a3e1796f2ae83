/*
 * Loads one icon for a list row. It first checks the shared memory cache by path; on a miss it
 * fetches the path under the service base address, decodes it and caches it. The bitmap is then
 * set on the given ImageView on the UI thread. Any failure is printed and leaves null, which
 * leaves the view without an image.
 */
package gr.belvitor.sns.PanosCode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;
    LruCache<String, Bitmap> _memoryCache;
    Context _ctx;
    private String _urltxt = "https://api.example";

    public DownloadImageTask(LruCache<String, Bitmap> mem, ImageView imageView) {
        this._memoryCache = mem;
        this.imageView = imageView;
    }

    protected Bitmap doInBackground(String... paths) {
        String iconPath = paths[0];
        Bitmap logo = null;
        try {
            logo = getBitmapFromMemCache(iconPath);

            if (logo == null) {
                try (InputStream in = new URL(_urltxt + "/" + iconPath).openStream()) {
                    logo = BitmapFactory.decodeStream(in);
                }

                addBitmapToMemoryCache(iconPath, logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return logo;
    }

    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An entry already cached under the key is kept, not replaced.
        if (getBitmapFromMemCache(key) == null) {
            this._memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return this._memoryCache.get(key);
    }
}
