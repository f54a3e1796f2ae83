package gr.belvitor.sns.explorer.image.download.SiteSearch;

import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.belvitor.sns.explorer.common.DirEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import lib.utils.FileUtils;

/**
 * Abstract class from which SEARCH are derived
 */
public abstract class SearchUrl
{
    /**
     * Holds the state of the last Conect. Every call resets it, and subclasses read array in
     * Resume.
     */
    protected URLConnection  urlConnection  = null;
    protected JsonArray      array          = null;
    protected InputStream    inputStream    = null;

    /**
     * Opens the https connection in urlConnection and loads the requested json array into array
     * @param strURL     http request field
     * @param elements   name of the json array to load
     * @return           true in case of success !!!!!!
     */
    protected boolean Conect(String strURL,String elements)
    {
        // Resetting first means a failed call leaves array null, which Resume checks.
        urlConnection = null;
        array = null;
        inputStream = null;

        JsonObject json;

        try
        {
            URL url = new URL(strURL);
            urlConnection = url.openConnection();
            // Only HTTPS connections are read. Any other scheme returns false.
            if (HttpsURLConnection.class.isAssignableFrom(urlConnection.getClass()))
            {
                urlConnection.setRequestProperty("Content-Type", "application/json");

                ((HttpsURLConnection) urlConnection).setRequestMethod("GET");

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);

                urlConnection.connect();

                InputStreamReader reader;
                // For a status of 400 or above nothing is read and inputStream stays null. The
                // connection is kept for Close.
                if (((HttpsURLConnection) urlConnection).getResponseCode() < 400)
                {
                    inputStream = urlConnection.getInputStream();
                    reader      = new InputStreamReader(inputStream);
                    // The response root must be a JSON object. Otherwise the exception is logged
                    // and false is returned.
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                    // An absent member gives a null array yet true is returned, so Resume then
                    // returns false. A member that is not an array throws here and gives false.
                    array = (JsonArray) json.get(elements);
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            FileUtils.AddToLog(ex);
        }
        return false;
    }

    /**
     * abstract function with which we issue the query string to the internet connection server
     * @param query  query string
     * @param p      search page number
     * @return       true if the process went well!!!
     */
    public abstract boolean Query(String query,Integer p);

    /**
     * abstract function with which we edit and resume the json edition field in the dir_list field
     * @param dir_list Edition Directory DirArt Array
     * @return         true in case of success!!!
     */
    public abstract boolean Resume(ArrayList<DirEntry> dir_list, AsyncTask<Void,Integer,String> dir);

    /**
     * edition function with which we edit the closing of the http connection
     */
    public void Close() throws IOException
    {
        // Stream close failures are logged, not thrown.
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException ex)
            {
                FileUtils.AddToLog(ex);
            }
        }

        if (urlConnection  != null)
        {
            ((HttpsURLConnection) urlConnection).disconnect();
        }
    }

}
