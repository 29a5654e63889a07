// Stand-in for the Taobao applink SDK's init parameters: app key, secret, back URL and pid; unused.
package com.taobao.applink;

public class TBAppLinkParam {

    public TBAppLinkParam(String appKey, String appSecret, String backUrl, String pid) {
    }
}
