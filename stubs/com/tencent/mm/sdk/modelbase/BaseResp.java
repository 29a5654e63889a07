// Stand-in for the WeChat SDK's BaseResp: the answer IWXAPI.handleIntent passes to
// IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String transaction;
}
