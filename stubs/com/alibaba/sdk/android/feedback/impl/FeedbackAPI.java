// Stand-in for the Alibaba feedback SDK's FeedbackAPI: no network. The unread count answers
// unreadCount (settable, 0 by default) at once; openFeedbackActivity opens nothing, it only counts
// the calls in opened.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {

    public static int unreadCount = 0;
    public static int opened = 0;

    public static void init(Application application, String appKey) {
    }

    public static void openFeedbackActivity() {
        opened++;
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(unreadCount);
    }
}
