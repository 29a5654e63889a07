/*
 * Settings screen whose rows open feedback, the app-store page, sharing, the about page, cache
 * clearing and logout, all routed through one onClick switch. Sharing fetches the site's home page
 * with Jsoup in an AsyncTask to read its title and description, then hands them to Share. Logout
 * first asks for confirmation through a SimpleDialogFragment. Its positive-button callback matches
 * LOGOUT_CONFIRM and calls logout, which wipes local data only after the server call succeeds.
 * Cache clearing runs on a worker thread and reports back through a Handler, so the toast and the
 * dialog dismissal run on the UI thread.
 */
package mobi.oblerex.android.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseActivity;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.DataCleanManager;
import mobi.oblerex.android.core.FileCache;
import mobi.oblerex.android.core.OblerexApplication;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.core.Share;
import mobi.oblerex.android.db.DataHelper;
import mobi.oblerex.android.utils.CommonUtils;
import mobi.oblerex.android.utils.PhoneUtils;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, ISimpleDialogListener {
    /**
     * Request code that ties the logout confirmation dialog to its branch in
     * onPositiveButtonClicked.
     */
    private static final int LOGOUT_CONFIRM = 3432;
    TextView tv_cache;
    FileCache fc;
    /**
     * Filled by ParseHtmlTask from the page's description meta tag; it stays empty if the page has
     * no such tag.
     */
    String desc = "";
    /**
     * Loading dialog shared by share, logout and cache clearing. Each shows it when it starts and
     * dismisses it when its work ends.
     */
    Dialog dialog;
    int cacheSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle("设置");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_setting;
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
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        TextView tv_mark = (TextView) findViewById(R.id.tv_mark);
        TextView tv_share = (TextView) findViewById(R.id.tv_share);
        TextView tv_aboutUs = (TextView) findViewById(R.id.tv_aboutUs);
        TextView tv_clearCache = (TextView) findViewById(R.id.tv_clearCache);
        TextView tv_logout = (TextView) findViewById(R.id.tv_logout);
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        dialog = getLoaddingDialog(getString(R.string.loading));
        tv_version.setText("V " + CommonUtils.getVersionName(getContext()));

        tv_feedback.setOnClickListener(SettingActivity.this);
        tv_mark.setOnClickListener(SettingActivity.this);
        tv_share.setOnClickListener(SettingActivity.this);
        tv_aboutUs.setOnClickListener(SettingActivity.this);
        tv_clearCache.setOnClickListener(SettingActivity.this);
        tv_logout.setOnClickListener(SettingActivity.this);
        fc = new FileCache(getContext());

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_feedback:
                Map<String, String> ui = new HashMap<>();
                // An empty map is set as custom UI info, then the user's uid and uname are
                // attached as extra info. A JSON error is only logged, and the feedback screen
                // still opens.
                FeedbackAPI.setUICustomInfo(ui);
                try {
                    JSONObject user = new JSONObject();
                    user.put("uid", loginedUser.getUid());
                    user.put("uname", loginedUser.getUname());
                    FeedbackAPI.setAppExtInfo(user);
                } catch (Exception e) {
                    Log.e("Setting", "set feedback user error:" + e.toString());
                }
                FeedbackAPI.openFeedbackActivity(getContext());
                break;
            case R.id.tv_mark:
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast("不能打开应用市场!");
                }
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.tv_aboutUs:
                Intent intent = new Intent(getContext(), TextWeb.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "关于");
                bundle.putString("url", "http://www.appsite.example/about?contentOnly=1");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_clearCache:
                clearCache();
                break;
            case R.id.tv_logout:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("确认注销").setMessage("你确定要注销吗?").setPositiveButtonText("确定").setNegativeButtonText("取消").setRequestCode(LOGOUT_CONFIRM).show();
                break;
            default:
                break;
        }
    }

    private void share() {
        dialog.show();
        // The dialog shown above is dismissed in ParseHtmlTask.onPostExecute once the page has
        // been read or has failed.
        new ParseHtmlTask().execute(Constants.BASE_URL);
    }

    private void logout() {
        dialog.show();
        // Sends the device id as device_token. Local cleanup runs only when errorCode is 0; on
        // failure the user stays logged in and sees the mapped error message.
        new OkHttpRequest() {
            @Override
            public void handleResult(String result, int errorCode) {
                dialog.dismiss();
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    //remove userinfo,db
                    DataCleanManager.cleanInternalCache(getContext());
                    // After shared preferences are cleared, uid is written back as "0" and the
                    // cookie entries are blanked. commit writes each editor synchronously before
                    // the database is emptied.
                    DataCleanManager.cleanSharedPreference(getContext());
                    editor.putString("uid", "0");
                    editor.commit();
                    cookieEditor.putString("APP_OAUTH", "");
                    cookieEditor.putString("LOGGED_USER", "");
                    cookieEditor.commit();
                    DataHelper.getInstance(getContext()).delAll();
                    OblerexApplication.getInstance().removeAll();
                    // SplashActivity is started 100 ms later through a Handler on this thread,
                    // after removeAll has already run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getContext(), SplashActivity.class));
                        }
                    }, 100);
                }
            }

        }.execute(new String[]{Constants.API_URL + "Oauth/logout/", "device_token=" + PhoneUtils.getDeviceId(getContext())});
    }

    private void clearCache() {
        dialog.show();
        // A Handler created without a Looper binds to the calling thread, here the UI thread from
        // onClick. So handleMessage runs there once the worker posts its message.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                showToast("清理缓存成功!");
                dialog.dismiss();
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Message message = h.obtainMessage();
                DataCleanManager.cleanInternalCache(getContext());
                // Also deletes the WebView data directory under the app's private data path; the
                // message is sent only after both deletions return.
                DataCleanManager.cleanCustomCache("/data/data/" + getContext().getPackageName() + "/app_webview");
                h.sendMessage(message);
            }
        };
        t.start();
    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only LOGOUT_CONFIRM is acted on. Other request codes, and negative or neutral clicks, do
        // nothing.
        switch (requestCode) {
            case LOGOUT_CONFIRM:
                logout();
                break;
        }
    }

    class ParseHtmlTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Runs off the UI thread. The first title element becomes title, and the content
                // of a meta tag named description becomes desc; if several such tags exist, the
                // last one wins.
                Document doc = Jsoup.connect(strings[0]).get();
                Elements titleEle = doc.getElementsByTag("title");
                title = titleEle.get(0).text();
                Elements meta = doc.getElementsByTag("meta");
                for (Element e : meta) {
                    if (TextUtils.equals(e.attr("name"), "description")) {
                        desc = e.attr("content");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On IOException the error text is returned, and title and desc keep whatever
                // values they already held.
                return e.toString();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // The share data uses the home-page URL as the link and the fetched title both as
            // title and as comment.
            HashMap<String, String> data = new HashMap<>();
            data.put("url", Constants.BASE_URL);
            data.put("title", title);
            data.put("desc", desc);
            data.put("coverUrl", "http://ww1.sinaimg.cn/large/006jKx3ygw1f1xhcz4vybj303c03caa1.jpg");
            data.put("comment", title);
            Share share = new Share(getContext(), data);
            // The share panel is anchored to the rl_root view.
            share.showShare(findViewById(R.id.rl_root));
        }
    }
}
