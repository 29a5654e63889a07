/*
 * Downloads an update package while a modal dialog shows progress, then asks the system to install
 * it. download must run on a thread with a Looper, normally the UI thread, because it builds the
 * dialog and a Handler there. A worker thread streams the URL into a file named after versionName
 * and posts DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to that Handler. The Handler updates the bar from
 * the shared progress field, dismisses the dialog, and then either calls install or shows the
 * error in a toast.
 */
package mobi.oblerex.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mobi.oblerex.android.R;
import mobi.oblerex.android.widget.MyToast;

public class DownloadUtils {
	String url = "";

	Context context;

	String versionName = "V1.0";

	/**
	 * Set by the cancel button on the UI thread and polled by the worker after each write; it is
	 * volatile so the worker sees the change.
	 */
	volatile boolean interceptFlag = false;

	/**
	 * Message codes sent by the worker and dispatched in the Handler's switch.
	 */
	final int DOWN_UPDATE = 1;

	final int DOWN_OVER = 2;

	final int DOWN_ERROR = 3;

	final String error = "";

	/**
	 * Percent complete, written by the worker just before each DOWN_UPDATE and read by the Handler
	 * when that message runs.
	 */
	int progress = 0;

	public DownloadUtils(Context context, String url,
			String versionName) {
		this.context = context;
		this.url = url;
		this.versionName = versionName;
	}

	public void download(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");

		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_progress, null);
		final ProgressBar mProgress = (ProgressBar) v
				.findViewById(R.id.progress);

		builder.setView(v);
		// Cancel only dismisses the dialog and raises the flag. The worker stops after its current
		// chunk, keeps the partial file and sends no DOWN_OVER, so install is never started.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		final AlertDialog downloadDialog = builder.create();
		downloadDialog.show();
	
		// Built here so its messages run on the calling thread, where the dialog and progress bar
		// may be touched.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_UPDATE:
					mProgress.setProgress(progress);
					break;
				case DOWN_OVER:
					downloadDialog.dismiss();
					install();
					break;
				case DOWN_ERROR:
					downloadDialog.dismiss();
					MyToast.showToast(context, String.valueOf(msg.obj));
					break;
				default:
					break;
				}
			}
		};
	
		new Thread() {
			public void run() {
				// This path must match the one install builds, because install opens the file by
				// rebuilding the same string.
				String saveFileName = "/sdcard/chujian/Chujian " + versionName + ".apk";
				URL aUrl = null;
				try {
					aUrl = new URL(url);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					// A bad URL ends the thread before any connection is made; the message object
					// carries the text the Handler shows in the toast.
					mHandler.obtainMessage(DOWN_ERROR, e1.toString()).sendToTarget();
					return;
				}
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					conn = (HttpURLConnection) aUrl.openConnection();
					conn.connect();
					// The total size from the response is used only to turn the byte count into a
					// percentage.
					int length = conn.getContentLength();
					is = conn.getInputStream();

					File file = new File("/sdcard/chujian/");
					if (!file.exists()) {
						file.mkdir();
					}
					File ApkFile = new File(saveFileName);
					fos = new FileOutputStream(ApkFile);
					int count = 0;
					byte[] buf = new byte[1024];
	
					while (true) {
						int numRead = is.read(buf);
						count += numRead;
						// Division happens in float before scaling, so 512,000 of 1,024,000 bytes
						// gives 0.5 × 100 = 50.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// read returns -1 at end of stream, which ends the loop and hands over to
						// install through DOWN_OVER.
						if (numRead <= 0) {
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numRead);
						if (interceptFlag) { // 点击取消就停止下载.
							break;
						}
					}
	
				} catch (IOException e) {
					// Any I/O failure during connect, read or write is reported the same way as a
					// bad URL.
					mHandler.obtainMessage(DOWN_ERROR, e.toString()).sendToTarget();
					Log.e("download error", e.toString());
					e.printStackTrace();
				} finally {
					// Each close has its own try, so a failure closing the file still lets the
					// input stream close and the connection disconnect.
					try {
						if (fos != null) fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) conn.disconnect();
				}
			}
		}.start();
	}

	private void install() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type asks the system to open its installer for
		// this file.
		i.setDataAndType(
				Uri.fromFile(new File(
						"/sdcard/chujian/Chujian " + versionName + ".apk")),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

}
