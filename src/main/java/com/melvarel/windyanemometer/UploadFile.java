/*
 * Runs on an Android background thread to upload two files through the Dropbox v2 client. The
 * bundled asset seeLiveData.html goes to a fixed root path first, then the supplied text content
 * goes to the given path. Each is written to a temporary file in the cache directory and streamed
 * from it. Both uploads overwrite whatever is already at their destination.
 */
package com.melvarel.windyanemometer;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class UploadFile extends AsyncTask {

    private DbxClientV2 dbxClient;
    private Context context;
    private String fileType;
    private String vsebina;
    private String path;

    UploadFile(Context context, DbxClientV2 dbxClient, String path, String fileType, String vsebina) {
        this.dbxClient = dbxClient;
        // Only the application context is kept, so the task does not hold on to the caller's own
        // context while it runs.
        this.context = context.getApplicationContext();
        this.path = path;
        this.fileType = fileType;
        this.vsebina = vsebina;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // These stay null until created, so the finally block can tell what needs closing or
        // deleting.
        File file = null;
        File file1 = null;
        FileWriter writer = null;
        FileInputStream stream = null;
        InputStream asset = null;
        File outputCacheDir = context.getCacheDir();

        try {
            //najprej nalozimo html stran za prikaz, nato se podatke
            asset = context.getResources().getAssets().open("seeLiveData.html");
            String htmlLive = IOUtils.toString(asset, "UTF-8");
            file = File.createTempFile("file", ".html", outputCacheDir);
            writer = new FileWriter(file);
            writer.write(htmlLive);
            writer.close();
            stream = new FileInputStream(file);
            dbxClient.files().uploadBuilder("/seeLiveData.html")
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(stream);
            stream.close();

            file.delete();

            // fileType becomes the temp file's suffix, and a null suffix makes createTempFile use
            // .tmp.
            file1 = File.createTempFile("file", fileType, outputCacheDir);
            writer = new FileWriter(file1);
            writer.write(vsebina);
            writer.close();
            stream = new FileInputStream(file1);
            // This second upload runs only if the first one succeeded, because any exception jumps
            // straight to the catch blocks.
            dbxClient.files().uploadBuilder(path)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(stream);

            file1.delete();

        } catch (DbxException e) {
            // Exceptions are printed and swallowed, and the result is null whether or not the
            // uploads succeeded.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // After a failure the asset, writer and stream are closed and the temp files deleted here.
            IOUtils.closeQuietly(asset, writer, stream);
            // Deleting a file already removed in the try block just returns false, so these calls
            // also cover the success path.
            if (file != null) file.delete();
            if (file1 != null) file1.delete();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
