/*
 * Downloads the image at the first URL parameter on a background thread into the oblerex folder of
 * external storage. The file is named after the current time in milliseconds. doInBackground
 * returns that file name, or an empty string on any failure, and onPostExecute hands the result to
 * the listener on the main thread.
 */
package com.yn.oblerex.utils;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownload extends AsyncTask<String, Integer, String> {
    DownLoadListener downloadListener;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        // The listener is optional; without one the result is dropped.
        if (downloadListener != null)
            downloadListener.onDownloaded(result);
    }

    @Override
    protected String doInBackground(String... params) {
        // An empty name is the failure result that every early return passes on.
        String fileName = "";
        URL urlStr = null;
        try {
            urlStr = new URL(params[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return fileName;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) urlStr.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return fileName;
        }
        InputStream input = null;
        try {
            input = conn.getInputStream();
        } catch (IOException e1) {
            e1.printStackTrace();
            conn.disconnect();
            return fileName;
        }

        OutputStream output = null;
        try {
            // Millisecond timestamps keep names distinct unless two downloads start in the same
            // millisecond.
            fileName = System.currentTimeMillis() + ".jpg";
            final File file = new File(Environment.getExternalStorageDirectory() + "/oblerex", fileName);
            output = new FileOutputStream(file);
            byte data[] = new byte[4096];
            int temp = 0;
            // Copies in 4 KB chunks until read returns -1.
            while ((temp = input.read(data)) != -1) {
                output.write(data, 0, temp);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so that a partly written file is reported as a failure.
            fileName = "";
        } finally {
            try {
                output.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                input.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            conn.disconnect();

        }
        return fileName;
    }

    public void setDownloadListener(DownLoadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public interface DownLoadListener {
        void onDownloaded(String result);
    }
}
