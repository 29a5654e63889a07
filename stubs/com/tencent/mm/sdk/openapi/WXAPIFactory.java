// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI; no WeChat app, no network.
// - getWXAppSupportAPI() answers 0x21020001 (the level the app asks for).
// - sendReq(SendAuth.Req) plays the WeChat user `user` (settable; no "_" in it) approving the
//   sign-in: it starts the app's <package>.wxapi.WXEntryActivity with the request's transaction and
//   state and the code "wxcode_<user>_<transaction>_<state>" in the Intent extras (EXTRA_* below;
//   put EXTRA_ERR_CODE -2 there to play a cancel). The stand-in backend reads the user from the code.
// - sendReq(SendMessageToWX.Req) plays a completed share: it starts WXEntryActivity the same way
//   with the request's transaction and errCode 0.
// - handleIntent turns such an Intent into a SendAuth.Resp or a SendMessageToWX.Resp and calls the
//   handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static String user = "wx0001";

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    public static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    public static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext());
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0x21020001;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, 0);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                intent.putExtra(EXTRA_COMMAND_TYPE, SendAuth.TYPE);
                intent.putExtra(EXTRA_STATE, auth.state);
                intent.putExtra(EXTRA_CODE, "wxcode_" + user + "_" + auth.transaction + "_" + auth.state);
            } else if (req instanceof SendMessageToWX.Req) {
                intent.putExtra(EXTRA_COMMAND_TYPE, SendMessageToWX.TYPE);
            } else {
                return true;
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int type = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
            BaseResp resp;
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.state = intent.getStringExtra(EXTRA_STATE);
                auth.code = intent.getIntExtra(EXTRA_ERR_CODE, 0) == 0 ? intent.getStringExtra(EXTRA_CODE) : null;
                resp = auth;
            } else if (type == SendMessageToWX.TYPE) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
