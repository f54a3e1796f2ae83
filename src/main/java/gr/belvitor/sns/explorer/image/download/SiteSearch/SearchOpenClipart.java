/*
 * Builds an openclipart JSON search request, lets the base class's Conect fetch it and keep the
 * "payload" array, then turns each array element into a DirEntry with a PNG thumbnail, a full
 * lossy PNG and a title. Query must succeed before Resume, because Resume only reads the array
 * that Conect left behind. Resume reports per-element progress through the DirHttps task it is
 * given.
 */
package gr.belvitor.sns.explorer.image.download.SiteSearch;

import android.os.AsyncTask;

import com.google.gson.JsonElement;

import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.image.download.DirHttps;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lib.utils.FileUtils;

public class SearchOpenClipart extends SearchUrl
{
    /**
     * Requests up to 200 results for page p. The query is URL-encoded, and p must not be null.
     */
    @Override
    public boolean Query(String query,Integer p)
    {
        //    https://openclipart.org/search/json/?query=kitty&amount=200&page=0
        String strUri;
        try {
            strUri = "https://openclipart.org/search/json/?query="+URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Returning here skips Conect, so array keeps whatever the previous query left in it.
            return false;
        }
        strUri = strUri + "&amount=200&page=";
        strUri = strUri + p.toString();
        // Succeeds only when the connection is https and the response code is below 400. The
        // parsed "payload" array then sits in array for Resume.
        return Conect(strUri, "payload");
    }

    @Override
    public boolean Resume(ArrayList<DirEntry> dir_list, AsyncTask<Void,Integer,String> dir)
    {
        if (array != null)
        {
            // The cast sits outside the try, so passing any task other than a DirHttps throws
            // ClassCastException to the caller instead of being logged.
            DirHttps drs = (DirHttps)dir;
            try
            {
                // Floats keep cnt / last fractional. With 50 elements the tenth reports round(9 /
                // 50 * 100) = 18 and the last reports 98, because progress is sent before cnt
                // grows.
                float last = array.size();
                float cnt = 0;
                for (JsonElement element : array)
                {
                    drs.OnProgress(Math.round((cnt / last) * 100));
                    cnt++;
                    DirEntry entry = new DirEntry();
                    //THUMBNAIL
                    String  value = element.getAsJsonObject().get("svg").getAsJsonObject().get("png_thumb").toString();
                    // toString gives the quoted JSON form of the string, so the first and last
                    // characters, the quotes, are cut off; the JSON text "a.png" becomes a.png.
                    entry.thumb.url = value.substring(1,value.length()-1);
                    // A missing key yields null and the next call throws. The catch then makes
                    // Resume return false, while entries already added stay in dir_list.
                    entry.thumb.width    = element.getAsJsonObject().get("dimensions").getAsJsonObject().get("png_thumb").getAsJsonObject().get("width").getAsInt();
                    entry.thumb.height   = element.getAsJsonObject().get("dimensions").getAsJsonObject().get("png_thumb").getAsJsonObject().get("height").getAsInt();

                    //IMAGE
                    value = element.getAsJsonObject().get("svg").getAsJsonObject().get("png_full_lossy").toString();
                    entry.img.url = value.substring(1,value.length()-1);
                    entry.img.width = element.getAsJsonObject().get("dimensions").getAsJsonObject().get("png_full_lossy").getAsJsonObject().get("width").getAsInt();
                    entry.img.height = element.getAsJsonObject().get("dimensions").getAsJsonObject().get("png_full_lossy").getAsJsonObject().get("height").getAsInt();

                    //TITLE
                    value = element.getAsJsonObject().get("title").toString();
                    entry.title = value.substring(1,value.length()-1);
                    dir_list.add(entry);
                }
                return true;
            }
            catch (Exception ex)
            {
                FileUtils.AddToLog(ex);
            }
        }
        return false;
    }

}
