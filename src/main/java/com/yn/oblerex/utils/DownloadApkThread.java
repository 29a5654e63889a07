/*
 * Downloads an APK from a fixed address into the download folder of external storage on its own
 * thread, then offers it for install once the stream ends. run shows an ongoing notification and
 * copies the stream in 1 KB chunks. It then replaces that notification with a completed one and
 * starts the package installer, each only when the file's signatures match the installed app's.
 * Another thread may call disruption() to end the copy loop early. Whatever happens, run finally
 * clears DownloadApkService's thread reference and stops the service when the context is one.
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
import com.yn.oblerex.service.DownloadApkService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DownloadApkThread extends Thread {
    // 下载保存路径
    private String mSavePath;
    /**
     * The saved file name; installApk and notifyProgress rebuild the same path from it and
     * mSavePath.
     */
    private final String APK_NAME = "uullnn_android.apk";
    /**
     * A single notification id, so the progress, completion and cancel calls all act on the same
     * entry.
     */
    private final int NOTIFICATION_NUMBER = 6018;
    /**
     * Volatile because disruption() is called from another thread while run polls this flag after
     * each write.
     */
    private volatile boolean disruption;
    private Context mContext;
    public DownloadApkThread(Context context){
        mContext = context;
    }
    @Override
    public void run() {
        try {
            // 判断SD卡是否存在，并且是否具有读写权限
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                // 获得存储卡的路径
                String sdpath = Environment.getExternalStorageDirectory() + "/";
                // mSavePath is set only here, so installApk and notifyProgress must run after this
                // line.
                mSavePath = sdpath + "download";
                URL url = new URL("http://www.vendor.example/assets/app_android.apk");
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 创建输入流
                InputStream is = conn.getInputStream();
                // Starts null so the finally block can tell whether the output file was ever
                // opened.
                FileOutputStream fos = null;
                try {

                File file = new File(mSavePath);
                // 判断文件目录是否存在
                if (!file.exists()) {
                    // mkdir creates only the last folder and its result is not checked; a failure
                    // surfaces when the stream is opened.
                    file.mkdir();
                }
                File apkFile = new File(mSavePath, APK_NAME);
                fos = new FileOutputStream(apkFile);
                int count = 0;
                // 缓存
                byte[] buf = new byte[1024];
                // 写入到文件中
                notifyProgress(false);
                // read returns -1 at the end of the stream, which the numread <= 0 test treats as
                // completion. A raised disruption flag leaves the loop after the current write,
                // without notifying completion or installing.
                do {
                    int numread = is.read(buf);
                    count += numread;
                    if (numread <= 0) {
                        // 下载完成
                        notifyProgress(true);
                        installApk();
                        break;
                    }
                    fos.write(buf, 0, numread); // 写入文件
                } while (!disruption);// 点击取消就停止下载
                } finally {
                    // The nested finally closes the input and disconnects even when closing the
                    // file throws.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        is.close();
                        conn.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the download removes the progress notification, so no stale
            // "downloading" entry remains.
            NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_NUMBER);
            e.printStackTrace();
        } finally {
            // Runs after success, cancellation or failure alike, clearing the reference that
            // DownloadApkService holds.
            DownloadApkService.setThread(null);
            if(mContext instanceof Service){
                ((Service)mContext).stopSelf();
            }
        }

    }

    private void installApk() {
        File apkfile = new File(mSavePath, APK_NAME);
        // A missing file or a signature mismatch returns silently, so nothing is installed and no
        // message is shown.
        if (!apkfile.exists() || !hasSameSignature(apkfile)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        // Needed because the context may be a Service rather than an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Posts under the same id each time, so the completed notification replaces the progress one;
     * auto-cancel removes it when tapped.
     */
    private void notifyProgress(boolean complete) {
        //获取系统通知管理器
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //通过NotificationCompat.Builder来创建通知
        NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext);
        notification.setSmallIcon(R.drawable.notification);//设置图标
        notification.setColor(mContext.getResources().getColor(R.color.md_blue));//设置颜色
        notification.setTicker("开始下载新版本……");
        notification.setContentTitle("下载有领新版本");//设置标题

        notification.setAutoCancel(true);//自动取消
        // The tap action is attached only when the file exists and passes the signature check;
        // otherwise tapping the completed notification opens nothing.
        if (complete){
            notification.setContentText("下载完成");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File apkfile = new File(mSavePath, APK_NAME);
            if (apkfile.exists() && hasSameSignature(apkfile)) {
                intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                notification.setContentIntent(pendingIntent);
            }
        } else{
            // A max of 100 with indeterminate set shows a moving bar rather than a percentage,
            // since no byte count is tracked against a total.
            notification.setProgress(0,100,true);
            notification.setContentText("下载中……");
            // Swiping the progress notification away sends DownloadApkService an intent with the
            // disruption extra set.
            Intent intent = new Intent(mContext, DownloadApkService.class);
            intent.putExtra("disruption", true);
            PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
            notification.setDeleteIntent(pendingIntent);//用户清除通知时发送此pendingintent

        }

        //得到Notification
        notificationManager.notify(NOTIFICATION_NUMBER, notification.build());
    }

    public void disruption(){
        disruption = true;
    }

    /**
     * Compares the archive's signature array with the installed package's, element by element and
     * in order. An unparseable or unsigned archive, or a missing package entry, counts as a
     * mismatch.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
