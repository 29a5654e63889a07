/*
 * Android service that owns one static ApkDownloadThread. The first start command launches the
 * download. A later start carrying the boolean extra "disruption" set to true cancels it. The
 * thread sets the static field back to null through setThread when it ends, so the next start
 * command begins a fresh download.
 */
package com.yn.oblerex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yn.oblerex.utils.ApkDownloadThread;

public class DownloadApkService extends Service {
    private static ApkDownloadThread thread;

    @Override
    public IBinder onBind(Intent intent) {return null;}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(thread == null)
        {
            thread = new ApkDownloadThread(this);
            thread.start();
        }
        else
        {
            // A repeat start without the extra, while a download is still running, does nothing.
            if(intent.getBooleanExtra("disruption",false))
            {
                thread.cancel();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static ApkDownloadThread getThread() {
        return thread;
    }

    public static void setThread(ApkDownloadThread thread) {
        DownloadApkService.thread = thread;
    }
}
