// Stand-in for the Alibaba feedback SDK's IUnreadCountCallback: the answer to
// FeedbackAPI.getFeedbackUnreadCount.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int unreadCount);

    void onError(int code, String msg);
}
