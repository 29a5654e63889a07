/*
 * Fetches one image URL on an AsyncTask background thread and saves it as a timestamp-named .jpg
 * in an oblerex folder in external storage. doInBackground returns the bare file name, or an empty
 * name when any step fails. onPostExecute then passes that name to the listener on the UI thread.
 * The listener must be set before the task finishes, or the result is dropped.
 */
package mobi.oblerex.android.utils;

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
	protected String doInBackground(String... urls) {
		InputStream input = null;
		OutputStream output = null;
		// Stays empty until writing starts, so every early return reports failure with an empty
		// name.
		String fileName ="";
        URL urlStr = null;
		try {
			// Only the first argument is used; any further URLs are ignored.
			urlStr = new URL(urls[0]);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return fileName;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) urlStr.openConnection();
		} catch (IOException e1) {
			e1.printStackTrace();
			return fileName;
		}
		
		try {
			input = conn.getInputStream();
		} catch (IOException e1) {
			e1.printStackTrace();
			conn.disconnect();
			return fileName;
		}
		try {
	        // The current time in milliseconds forms the name, so callers can find the file only
	        // through the returned name, not through the URL.
	        fileName = System.currentTimeMillis() + ".jpg";
			File file = new File(Environment
					.getExternalStorageDirectory()+"/oblerex", fileName);
			output = new FileOutputStream(file);

			byte[] buffer = new byte[4 * 1024];
			int temp = 0;
			// Copies in 4 KB chunks until read reports end of stream with -1.
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure during the write clears the name, so the listener is not given the name of
			// a partial file.
			fileName = "";
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			conn.disconnect();
		}
		return fileName;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(String result) {

		// With no listener set, the result is discarded.
		if (downloadListener != null) {
			downloadListener.onDownloaded(result);
		}
	}

	@Override
	protected void onPreExecute() {

	}

	public void setDownloadListener(DownLoadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public static interface DownLoadListener {
		public void onDownloaded(String fileName);
	}

}
