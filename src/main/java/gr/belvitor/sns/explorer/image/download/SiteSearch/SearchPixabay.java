/*
 * Builds a Pixabay API request for vector images, newest first, 80 per page, lets Conect keep the
 * "hits" array, and turns each hit into a DirEntry. The full image URL is taken from imageURL,
 * else from largeImageURL, and a hit with neither is dropped. Titles come from the preview file
 * name, or from picture_id or hash_id when that name cannot be cut out.
 */
package gr.belvitor.sns.explorer.image.download.SiteSearch;

import android.os.AsyncTask;

import com.google.gson.JsonElement;

import gr.belvitor.sns.explorer.common.DirEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lib.utils.FileUtils;

public  class SearchPixabay extends SearchUrl
{
    static String key = "YOUR_PIXABAY_API_KEY";

    @Override
    public boolean Query(String query,Integer p)
    {
//        https://pixabay.com/api/?key=YOUR_API_KEY&q=yellow+flowers&image_type=vector&pretty=true&image_type=vector&orientation=horizontal&category=animals&per_page=200

        String strUri ="https://pixabay.com/api/?key="+key;
        strUri = strUri + "&q=";
        try {
            strUri = strUri + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        // p.toString() is outside the try, so a null page throws NullPointerException to the
        // caller.
        strUri = strUri+"&image_type=vector&order=latest&page="+p.toString();
        strUri = strUri+"&per_page=80&pretty=true";
        return Conect(strUri, "hits");
    }

    @Override
    public boolean Resume(ArrayList<DirEntry> dir_list, AsyncTask<Void,Integer,String> dir)
    {
        // Unlike the openclipart search, dir is ignored and no progress is reported.
        if (array != null)
        {
            try
            {
                for (JsonElement element : array)
                {
                    DirEntry entry = new DirEntry();
                    //THUMBNAIL
                    String value = element.getAsJsonObject().get("previewURL").toString();
                    entry.thumb.url = value.substring(1,value.length()-1);
                    entry.thumb.width = element.getAsJsonObject().get("previewWidth").getAsInt();
                    entry.thumb.height   = element.getAsJsonObject().get("previewHeight").getAsInt();

                    //IMAGE
                    try
                    {
                        // get returns null for an absent key, so toString throws and the fallback
                        // below is tried.
                        value = element.getAsJsonObject().get("imageURL").toString();
                    }
                    catch (Exception ex)
                    {
                        try
                        {
                            value = element.getAsJsonObject().get("largeImageURL").toString();
                        }
                        catch (Exception e)
                        {
                            // A hit with neither URL is skipped, and no entry is added for it.
                            continue;
                        }
                    }
                    entry.img.url = value.substring(1,value.length()-1);
                    // A missing imageWidth or imageHeight throws out of the loop, so Resume
                    // returns false with the earlier entries already in dir_list.
                    entry.img.width = element.getAsJsonObject().get("imageWidth").getAsInt();
                    entry.img.height = element.getAsJsonObject().get("imageHeight").getAsInt();

                    //TITLE
                    int s = entry.thumb.url.lastIndexOf(  "_");
                    int e = entry.thumb.url.lastIndexOf(  "/");
                    if (s == -1 || e == -1)
                    {
                        // Used only when the URL has no "_" or no "/". The id keeps its JSON form
                        // minus the first and last characters.
                        JsonElement name = element.getAsJsonObject().get("picture_id");
                        if (name == null)
                            name = element.getAsJsonObject().get("hash_id");
                        if (name != null)
                        {
                            value = name.toString();
                            entry.title = value.substring(1,value.length()-1);
                        }
                        else
                        {
                            entry.title = "";
                        }
                    }
                    else
                    {
                        entry.title   =  entry.thumb.url.substring(e+1,s);
                    }
                    dir_list.add(entry);
                }
                // Returns true even when hits were skipped or the array was empty.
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
