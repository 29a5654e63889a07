// Stand-in for the Umeng push SDK's UmengMessageHandler: builds the notification for an arriving
// push message; the app overrides getNotification.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }

    /**
     * The large icon of the notification; the stand-in has none.
     */
    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return null;
    }
}
