/*
 * Static helpers with no shared state. They cover device and account identity, connectivity
 * checks, tier ranking of SKU names, a JSON POST over HTTPS, MD5 hex hashing, and small reads and
 * writes in the app's private files directory.
 */
package gr.belvitor.sns.PanosCode;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class Utils {

    public static String getID(Context _ctx){
        // Returns the per-device ANDROID_ID, which the purchase code sends to the server as the
        // device identifier.
        return Settings.Secure.getString(_ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMachine(Context _ctx){
        // The context argument is not used; the value comes only from `Build`.
        return Build.BRAND + " " +Build.MODEL;
    }

    public static boolean isConnected(Context context){
         ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when no network is active as well as when the active one is not connected.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    public static String getGoogleAccountEmail(Context _ctx) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(_ctx);
        // Returns an empty string, not null, when no Google account has signed in.
        return account == null ? "" : account.getEmail();
    }


    public static int getLevelNo(String _level){
        // Only the part before the first dot counts, compared without regard to case. For example,
        // "editor.x" gives "EDITOR" and so 1. Unknown names give 0, the lowest tier.
        String level = (_level.contains(".") ? _level.split("\\.")[0] : _level).toUpperCase();
        if (level.equals("DIGITIZER")) return 3;
        if (level.equals("LETTERING")) return 2;
        if (level.equals("EDITOR")) return 1;
        return 0;
    }

    /**
     * Returns the response body with its lines joined and no line breaks, but only for status 200.
     * Any other status, or an I/O or TLS error, returns an empty string.
     */
    public static String POST(String _url, String _jsondata){
        StringBuffer output = new StringBuffer("");
        try {
            URL url = new URL(_url);
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            // Default trust managers validate the server certificate chain.
            context.init(null, null, new SecureRandom());
            // This replaces the default socket factory for every later HttpsURLConnection in the
            // process, not only this request.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
            // The User-Agent header is sent with an empty value.
            connection.setRequestProperty("User-Agent", "");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-type", "application/json");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //Send request
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(_jsondata);
            writer.flush();
            writer.close();
            os.close();

            int statusCode = connection.getResponseCode();

            if (statusCode == 200) {
                BufferedReader in = new BufferedReader( new InputStreamReader(connection.getInputStream()));
                output = new StringBuffer("");
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    output.append(inputLine);
                }

                in.close();
            }

        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return output.toString();
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // Concatenates the stream's lines with line breaks dropped, then closes the stream.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or an empty string if MD5 is unavailable.
     */
    public static String getMd5Hash(String _pin) {
        String hexdigest = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(_pin.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            BigInteger number = new BigInteger(1, messageDigest);
            hexdigest = number.toString(16);
            // `BigInteger` drops leading zeros: a digest whose first byte is 0x0a prints as 31
            // characters, so one "0" is prepended here.
            while (hexdigest.length() < 32) {
                hexdigest = "0" + hexdigest;
            }
            return hexdigest;
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static boolean createFile(Context _ctx,
                                      String _filename, String _data)  {
        // MODE_PRIVATE truncates any existing file of that name. A null `_data` leaves an empty
        // file and still returns true; only an IOException returns false.
        try (FileOutputStream os = _ctx.openFileOutput(_filename, Context.MODE_PRIVATE)) {
        if (_data != null){
            os.write(_data.getBytes());
        }
        return true;
        } catch (IOException e) {

            return false;
        }
    }


    public static boolean isFilePresent(Context _ctx, String _filename) {
        // Looks under the same private files directory that `createFile` and `readFile` use.
        String path = _ctx.getFilesDir().getAbsolutePath() + "/" + _filename;
        File file = new File(path);
        return file.exists();
    }

    public static String readFile(Context _ctx, String _filename)  {
        // Line breaks are not kept in the returned text. A missing file or a read error returns
        // null.
        try (FileInputStream fis = _ctx.openFileInput(_filename)) {

        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
        } catch (IOException e) {
            return null;
        }
    }


}
