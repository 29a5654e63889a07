// Stand-in for the Alibaba Baichuan trade SDK's AlibcLoginCallback: the answer to
// AlibcLogin.showLogin.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
