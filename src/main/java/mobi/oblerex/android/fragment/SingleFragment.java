/*
 * Shows the page at SINGLE_URL in a WebView and turns taps reported by its JavaScript into
 * app-link jumps. Page scripts call the "AppShowDetail" object, and wvHasClickEvent passes the
 * given URI to TBAppLinkSDK.jumpTBURI with a back URL and extra parameters attached.
 */
package mobi.oblerex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taobao.applink.TBAppLinkSDK;
import com.taobao.applink.exception.TBAppLinkException;
import com.taobao.applink.param.TBURIParam;

import java.util.HashMap;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseWebViewFragment;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.JsInterface;
import mobi.oblerex.android.widget.MyWebViewClient;

public class SingleFragment extends BaseWebViewFragment {
    FrameLayout fl_loading;
    /**
     * Bridge object exposed to page JavaScript as "AppShowDetail"; its listener is set at the end
     * of initView.
     */
    private JsInterface JSInterface2 = new JsInterface();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; initView later loads the inherited url field that this call
        // fills.
        this.setUrl(Constants.SINGLE_URL);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_single;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        iv_loading = (ImageView) mContextView.findViewById(R.id.iv_loading);
        super.initView();
        fl_loading = (FrameLayout) mContextView.findViewById(R.id.fl_loading);

        // Added before loadUrl so the first loaded page can already call the object.
        webView.addJavascriptInterface(JSInterface2, "AppShowDetail");
        webView.setWebViewClient(new MyWebViewClient(getContext(), fl_loading, ll_weberror));
        webView.loadUrl(url);

        JSInterface2.setWvClientClickListener(new webviewClick());
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    class webviewClick implements JsInterface.wvClientClickListener {

        @Override
        public void wvHasClickEvent(String param) {
            // The page's string is used as the target URI; setBackUrl and setE return the param
            // object, which lets the calls chain.
            TBURIParam tburiParam = new TBURIParam(param);
//回跳地址
            tburiParam.setBackUrl("...").setE("...");
//业务参数
            HashMap<String, String> customParams = new HashMap<String, String>();
            customParams.put("your_data_key", "your_data");
            customParams.put("...", "...");
            // The map's entries are attached to the jump as extra key/value parameters.
            tburiParam.addExtraParams(customParams);
            try {
                // A failed jump is only printed to the log; the user gets no message.
                TBAppLinkSDK.getInstance().jumpTBURI(getContext(), tburiParam);
            } catch (TBAppLinkException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void wvHasClickEnvent() {

        }
    }
}
