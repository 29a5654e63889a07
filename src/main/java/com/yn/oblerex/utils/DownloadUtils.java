/*
 * Downloads an APK from a caller-given URL while a dialog shows its progress, then offers it for
 * install. download() builds the dialog and a Handler on the calling thread, which therefore needs
 * a Looper. A worker thread streams the file to a path built from versionName and reports back
 * through DOWN_UPDATE, DOWN_OVER and DOWN_ERROR messages. The worker and the Handler share the
 * progress field, and the dialog's cancel button stops the worker through interceptFlag. install()
 * starts the installer only if the file's signatures match the installed app's.
 */
package com.yn.oblerex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.yn.oblerex.R;
import com.yn.oblerex.view.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class DownloadUtils {

	Context context;
	String url = "";
	String versionName = "V1.0";
	/**
	 * Volatile because the cancel button sets it on the UI thread while the worker reads it after
	 * each write.
	 */
	volatile boolean interceptFlag = false;
	final int DOWN_UPDATE = 1;
	final int DOWN_OVER = 2;
	final int DOWN_ERROR = 3;

	/**
	 * Shown as the toast text when the signature check fails.
	 */
	final String error = "";

	/**
	 * Written by the worker and read in the Handler; it holds a percentage from 0 to 100 when the
	 * content length is known.
	 */
	int progress = 0;

	public DownloadUtils(Context context, String url, String versionName) {
		this.context = context;
		this.url = url;
		this.versionName = versionName;
	}

	public void download() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		View v = LayoutInflater.from(context).inflate(R.layout.layout_progress, null);
		final ProgressBar mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		// Cancelling stops the copy loop after its current write; no DOWN_OVER is sent, so nothing
		// is installed.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});

		final AlertDialog downloadDialog = builder.create();
		downloadDialog.show();

		// Created on the calling thread, so every message is handled there and may touch the
		// dialog and progress bar.
		final Handler mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 正在下载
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
			};
		};
		new Thread() {
			public void run() {
				// install() rebuilds this same path from versionName, so the two must stay in
				// step.
				String saveFileName = "/sdcard/chujian/Chujian " + versionName + ".apk";
				URL aUrl = null;
				try {
					aUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// A malformed URL ends the worker at once and shows an error toast.
					mHandler.obtainMessage(DOWN_ERROR, e.toString()).sendToTarget();
					return;
				}
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// 创建连接
					conn = (HttpURLConnection) aUrl.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					is = conn.getInputStream();
					
					File file = new File("/sdcard/chujian/");
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last folder and its result is not checked.
						file.mkdir();
					}
					File ApkFile = new File(saveFileName);
					fos = new FileOutputStream(ApkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 更新进度
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// The end of the stream is sent as DOWN_OVER, which dismisses the dialog
						// and calls install() on the Handler's thread.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread); // 写入文件
					} while (!interceptFlag);// 点击取消就停止下载

				} catch (IOException e) {
					// I/O failures dismiss the dialog and show the exception text as a toast.
					mHandler.obtainMessage(DOWN_ERROR, e.toString()).sendToTarget();
					Log.e("download error", e.toString());
					e.printStackTrace();
				} finally {
					// Each resource is closed in its own try, so one failing close does not skip
					// the others.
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
			};
		}.start();
	}

	private void install() {
		File apkFile = new File("/sdcard/chujian/Chujian " + versionName + ".apk");
		if (!hasSameSignature(apkFile)) {
			MyToast.showToast(context, error);
			return;
		}
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * Same rule as the notification-based download: the archive and installed signature arrays
	 * must match in order. An unreadable or unsigned archive, or a missing package, gives false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
