/*
 * Background thread that downloads an APK from AppConfig.webBaseUrl into the external download
 * folder. Before offering the file for install, it checks that the file carries this app's package
 * name and signatures. run drives the flow. It shows an ongoing notification, and swiping that
 * notification away reaches cancel() through DownloadApkService. A volatile flag then stops the
 * copy loop. On completion, the same notification id shows a finished notification and the
 * installer is launched. Whatever the outcome, run clears the service's static thread and stops
 * the service when the context is one.
 */
package com.yn.oblerex.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.yn.oblerex.R;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.service.DownloadApkService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class ApkDownloadThread extends Thread {
    private Context context;
    private final String apkFileName = "uullnn_android.apk";
    private String downloadPath;
    /**
     * Every notify and cancel call uses this id, so each update replaces the earlier notification.
     */
    private final int notificationId = 6018;
    /**
     * Written by cancel() on another thread and read in the copy loop; volatile makes that write
     * visible to the loop.
     */
    private volatile boolean cancelled;

    public ApkDownloadThread(Context context)
    {
        this.context = context;
    }

    /**
     * Builds either the in-progress or the finished notification and posts it under
     * notificationId, replacing whatever was shown.
     */
    private void showNotification(boolean downloadFinished)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.notification);
        builder.setColor(context.getResources().getColor(R.color.mdBlue));
        builder.setTicker("开始下载新版本……");
        builder.setContentTitle("下载有领新版本");
        builder.setAutoCancel(true);

        // The finished notification opens the installer on tap only when the file exists and
        // passes matchesInstalledApp. Otherwise it shows text with no tap action.
        if(downloadFinished)
        {
            builder.setContentText("下载完成");

            Intent i = new Intent(Intent.ACTION_VIEW);
            File file = new File(downloadPath, apkFileName);
            if (file.exists() && matchesInstalledApp(file)) {
                i.setDataAndType(Uri.parse("file://" + file.toString()),
                        "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(contentIntent);
            }
        }
        else
        {
            // Indeterminate bar, because the loop never reports a percentage.
            builder.setProgress(0,100,true);
            builder.setContentText("下载中……");
            Intent intentStopDownload = new Intent(context,DownloadApkService.class);
            intentStopDownload.putExtra("disruption",true);
            PendingIntent contentIntent = PendingIntent.getService(context, 0, intentStopDownload, PendingIntent.FLAG_IMMUTABLE);
            // The delete intent fires when the user dismisses the notification, not when they tap
            // it.
            builder.setDeleteIntent(contentIntent);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Returns true only when all of these hold: the archive parses, it has at least one signature,
     * it has this app's package name, and its signature array equals the installed app's element
     * by element. A missing installed package gives false.
     */
    private boolean matchesInstalledApp(File apkFile)
    {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches the system installer for the downloaded file after the same package and signature
     * check. A missing or mismatched file is skipped silently.
     */
    private void installApk()
    {
        File file = new File(downloadPath, apkFileName);
        if (file.exists() && matchesInstalledApp(file)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context may be a Service rather than an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public void run() {
        try
        {
            // When external storage is not mounted, nothing is downloaded, but the finally block
            // still clears the thread and stops the service.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//挂载成功
                String sdcardPath = Environment.getExternalStorageDirectory() + "/";
                // showNotification and installApk read downloadPath, so they are only called after
                // this assignment.
                downloadPath = sdcardPath + "download";

                String urlStr = AppConfig.webBaseUrl + "assets/" + apkFileName;
                HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                conn.connect();
                is = conn.getInputStream();

                // mkdir creates only the last folder, so the storage directory above it must
                // already exist.
                File file = new File(downloadPath);
                if (!file.exists())
                {
                    file.mkdir();
                }
                File fullApkFile = new File(downloadPath, apkFileName);
                // Opening the stream truncates any earlier file of the same name.
                fos = new FileOutputStream(fullApkFile);

                int count = 0;
                byte[] buffer = new byte[1024];
                showNotification(false);
                while (true)
                {
                    // read returns -1 at end of stream, which falls into the else branch.
                    int readCount = is.read(buffer);
                    count += readCount;
                    if (readCount > 0)
                    {
                        fos.write(buffer, 0, readCount);
                        // The flag is checked only after a chunk is written. Cancelling therefore
                        // leaves a partial file and skips the finished notification and the
                        // install.
                        if(cancelled)
                        {
                            break;
                        }
                    }
                    else
                    {
                        // End of stream: the finished notification replaces the progress one, then
                        // the installer starts.
                        showNotification(true);
                        installApk();
                        break;
                    }
                }

                } finally {
                    // Nested finally blocks make each close and the disconnect run even if an
                    // earlier one throws.
                    try {
                        if (fos != null) fos.close();
                    } finally {
                        try {
                            if (is != null) is.close();
                        } finally {
                            conn.disconnect();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure removes the progress notification.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            e.printStackTrace();
        }
        finally
        {
            // Clearing the static field lets the next start command create a new thread.
            DownloadApkService.setThread(null);
            if(context instanceof Service)
            {
                ((Service) context).stopSelf();
            }
        }
    }
}
