// Stand-in for the Taobao applink SDK: init and the jump-failure mode do nothing.
package com.taobao.applink;

import com.taobao.applink.param.JumpFailedMode;

public class TBAppLinkSDK {

    private static final TBAppLinkSDK instance = new TBAppLinkSDK();

    public static TBAppLinkSDK getInstance() {
        return instance;
    }

    public void init(TBAppLinkParam param) {
    }

    public void setJumpFailedMode(JumpFailedMode mode) {
    }
}
