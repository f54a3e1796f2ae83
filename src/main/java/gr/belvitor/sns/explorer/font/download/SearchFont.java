/*
 * Fetches the font list from the Google Fonts web API over HTTPS and turns each element of its
 * "items" array into a FontProperty holding family, category, subsets, variants and one file URL
 * per variant. Connect keeps the connection and stream in fields so that Close can release them
 * afterwards. Close should follow Connect whether it returned a list or null. Connect returns null
 * on an HTTP status of 400 or more, or on any exception, which is logged.
 */
package gr.belvitor.sns.explorer.font.download;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import lib.utils.FileUtils;

//==========================================================================================================================================================
public class SearchFont
{
    protected   URLConnection   urlConnection = null;
    protected   JsonArray       array = null;
    protected   InputStream     inputStream = null;

    /**
     * Appended verbatim to `site` to build the request URL in Connect.
     */
    public static String	KEY_API="YOUR_API_KEY";
    public static String    site ="https://www.googleapis.com/webfonts/v1/webfonts?key=";

    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    public ArrayList<FontProperty> Connect()
    {
        // Clears objects from any earlier call, so Close acts only on what this call opens.
        urlConnection = null;
        array = null;
        inputStream = null;

        try
        {
            String urlString = site+KEY_API;
	        urlConnection = new URL(urlString).openConnection();

            // The cast holds because `site` is an https URL, for which openConnection yields an
            // HttpsURLConnection.
            HttpsURLConnection	httpConnection  = (HttpsURLConnection) urlConnection;
            httpConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            int response = httpConnection.getResponseCode();
            // Returns before any stream is opened, but the connection stays in its field for Close
            // to disconnect.
            if (response >= 400)
                return null;

            inputStream = urlConnection.getInputStream();

            JsonParser  jsonParser  = new JsonParser ();
	        JsonElement jsonElement = jsonParser.parse(new InputStreamReader(inputStream));
            JsonObject  jsonObject  = jsonElement.getAsJsonObject();

	        array = (JsonArray)jsonObject.get("items");
	        ArrayList<FontProperty>	lst = new ArrayList<>();

	        FontProperty    prop;
	        for(JsonElement e : array)
            {
                prop = new FontProperty();
                JsonObject item = (JsonObject)e;
                // On a JSON string, toString returns the quoted JSON text, so the substring strips
                // the quotes: "\"Roboto\"" becomes Roboto. Escape sequences inside the string stay
                // as written.
                String source  = item.get("family").toString();
                prop.family = source.substring(1, source.length()-1);

                // These two reads sit outside the inner try, so an item without family or category
                // throws to the outer catch and Connect returns null for the whole list.
                source  = item.get("category").toString();
                prop.category = source.substring(1,source.length()-1);

                prop.subsets = new ArrayList<>();

                // Any failure while reading subsets, variants or files skips only this item, so
                // the list holds only items where all three were read.
                try
                {
                    JsonArray subsets = (JsonArray) item.get("subsets");
                    for (JsonElement element : subsets)
                    {
                        source  = element.toString();
                        prop.subsets.add(source.substring(1,source.length()-1));
                    }

                    prop.variants = new ArrayList<>();
                    JsonArray variants = (JsonArray) item.get("variants");
                    for (JsonElement element : variants)
                    {
	                    source  = element.toString();
                        prop.variants.add(  source.substring(1,source.length()-1)  );
                    }

                    prop.files = new ArrayList<>();
                    JsonObject	file = (JsonObject)item.get("files");

                    // Files are added in variant order, so files.get(i) is the URL for
                    // variants.get(i). A variant missing from "files" throws here and drops the
                    // item.
                    for( String option: prop.variants)
                    {
                        source  = file.get(option).toString();
                        prop.files.add(  source.substring(1,source.length()-1)  );
                    }
                }
                catch (Exception ex) { continue; } // no values inside
                lst.add(prop);
            }
	        return lst;
        }
        catch (Exception e)
        {
            FileUtils.AddToLog(e);
        }
        return null;
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    public void Close() throws IOException
    {
        // Either field may be null, for example after an early failure; each step is then skipped.
        if (inputStream != null)
            try { inputStream.close(); } catch (IOException e) { FileUtils.AddToLog(e); }
        if( urlConnection != null)
            ((HttpsURLConnection)urlConnection).disconnect();
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    private String readStream(  InputStream is)
    {
        // Lines are joined without separators, and on IOException the text read so far is
        // returned.
        StringBuilder       sb = new StringBuilder();
        String line;
        try (BufferedReader br = new BufferedReader( new InputStreamReader(is)))
        {
            while ((line = br.readLine()) != null)
                sb.append(line);
        } catch (IOException e) {
            FileUtils.AddToLog(e);
        }
        return sb.toString();
    }

} // class SearchFont
//==========================================================================================================================================================
