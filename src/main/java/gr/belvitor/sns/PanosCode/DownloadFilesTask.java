/*
 * Downloads one file by address on a background thread. It either hands the bytes to the
 * design-library or font installer, or stores the file under a destination folder. The whole body
 * is read into memory first. The store path writes it to a temp folder in app storage, copies it
 * to the destination and removes the temp copy. The task returns "SUCCESS" or "FAILED".
 */
package gr.belvitor.sns.PanosCode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import gr.belvitor.sns.eos.CEOSDoc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import lib.utils.FileUtils;

public class DownloadFilesTask extends AsyncTask<String, Void, String> {

    private String _urltxt = "https://api.example";
    private boolean _unzipFile = false;
    private String _dest = "";
    Context _ctx;

    public DownloadFilesTask(Context context, boolean unzipFile) {
        this._ctx = context;
        this._unzipFile = unzipFile;
    }

    /**
     * Expects three inputs: the file address, the file name used for both the temp and final
     * copies, and the destination folder path.
     */
    protected String doInBackground(String... paths) {
        String fileUrl = paths[0];
        String fileName = paths[1];
        String dest = paths[2];

        try {
            URL url = new URL(fileUrl);

            URLConnection connection = url.openConnection();
            connection.connect();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream());


            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Read the whole download into memory
            int l;
            byte[] tmp = new byte[1024];
            while ((l = input.read(tmp)) != -1) {
                buffer.write(tmp, 0, l);
            }

            // In install mode the destination path only picks the installer, by substring. A path
            // holding both "extras" and "fonts" runs both installers, and one holding neither
            // installs nothing but still returns "SUCCESS". An installer IOException is printed
            // and does not change the result either.
            if (_unzipFile) {
                try {
                    if (dest.contains("extras")) {
                        CEOSDoc.InstallDesignLibrary(buffer.toByteArray());
                    }

                    if (dest.contains("fonts")) {
                        CEOSDoc.InstallDownloadFonts(buffer.toByteArray());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                File folder = new File(this._ctx.getFilesDir() + "/temp/");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // closed also when writing fails
                try (OutputStream output = new FileOutputStream(this._ctx.getFilesDir() + "/temp/" + fileName)) {
                    // writing buffer to output stream
                    buffer.writeTo(output);

                    // flushing output
                    output.flush();
                }

                File destDir = new File(dest);

                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                // The temp file is deleted only when the copy reports success, so after a failed
                // copy it stays in the temp folder.
                if (FileUtils.Copy(this._ctx.getFilesDir() + "/temp/" + fileName, destDir + "/" + fileName)) {
                    FileUtils.DeleteFile(this._ctx.getFilesDir() + "/temp/" + fileName);
                }
            }

            buffer.flush();
            buffer.close();
            input.close();
            return "SUCCESS";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "FAILED";
    }

    protected void onPostExecute(Bitmap result) {

    }
}
