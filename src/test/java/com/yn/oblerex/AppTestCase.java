package com.yn.oblerex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yn.oblerex.activity.splash.SplashActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.UserStore;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Base of the app's Robolectric tests: one stand-in backend per JVM on a free loopback port, and the
 * app pointed at it (system property oblerex.backend, read by AppConfig) before the Application starts.
 */
public abstract class AppTestCase {

    protected static final BackendServer backend = startBackend();

    private static synchronized BackendServer startBackend() {
        try {
            BackendServer server = BackendServer.start(0);
            System.setProperty("oblerex.backend", server.baseUrl());
            return server;
        } catch (RuntimeException e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
    }

    /**
     * A new install for each test. Robolectric makes a new Application per test, but the app keeps
     * process-wide statics (one process on a device): BaseApplication's first instance and its WeChat
     * and QQ handles, and the store singletons over that Application's preferences and database. They
     * are pointed at this test's Application, and the bases at the backend again (the first test of a
     * run builds its Application before this class is initialised; setOnline re-reads the property).
     */
    @org.junit.Before
    public void newInstall() throws ReflectiveOperationException {
        AppConfig.setOnline(true);
        String[][] statics = {
                {"com.yn.oblerex.app.BaseApplication", "wxApi"},
                {"com.yn.oblerex.app.BaseApplication", "tencentAuth"},
                {"com.yn.oblerex.data.local.SharedPrefsUserStore", "instance"},
                {"com.yn.oblerex.data.local.SharedPrefsAppSettings", "instance"},
                {"com.yn.oblerex.data.local.LegacyPrefsStore", "instance"},
                {"com.yn.oblerex.data.local.LegacyLocalCache", "instance"},
                {"com.yn.oblerex.data.local.DbCityStore", "instance"}};
        for (String[] f : statics) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        java.lang.reflect.Field app = com.yn.oblerex.app.BaseApplication.class.getDeclaredField("instance");
        app.setAccessible(true);
        app.set(null, org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * JUnit runs this before Robolectric makes the first Application of a test class; calling it
     * starts the backend (above), so the setting is in place before AppConfig is first read.
     */
    @BeforeClass
    public static void backendSetting() {
        System.setProperty("oblerex.backend", backend.baseUrl());
    }

    /** Runs the main looper (and lets background work go on) until the condition holds, 20 s at most. */
    protected static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for: " + what);
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Waits until {@code cls} is the next activity started, passing over others (the first-launch guide). */
    protected static void awaitStarted(final Class<? extends Activity> cls) {
        await(cls.getSimpleName() + " started", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                    && !intent.getComponent().getClassName().equals(cls.getName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return intent != null;
        });
    }

    /** Builds and starts the Activity that {@code from} last started, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app as the launcher does (the manifest's LAUNCHER activity, SplashActivity) and
     * returns the screen it hands over to: MainActivity for a logged-in user, else LoginRegActivity.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startApp() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("the splash hands over", splash::isFinishing);
        return (T) next(splash);
    }

    /** The text of the latest toast (its tv_toast in the app's own toast layout); null when none was shown. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView view = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_toast);
        return view != null ? view.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The link of the logged-in user's share credit for {@code desc} in user/credits; null while there is none. */
    protected static String sharedLink(String desc) throws org.json.JSONException {
        String result = new MyNetReq().request(true, AppConfig.apiBaseUrl + "user/credits", "page=1")
                .toBlocking().first().result;
        org.json.JSONArray list = new org.json.JSONObject(result).getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (("分享到" + desc).equals(list.getJSONObject(i).optString("description"))) {
                return list.getJSONObject(i).optString("url");
            }
        }
        return null;
    }

    /** Measures and lays the view out as on a 1080 x 1920 phone screen, and returns it. */
    protected static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(TextView view, String text) {
        view.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the number on the backend if it is new (SMS code, then login with code and password, as
     * RegSetPwdActivity does), logs in through the app's own ApiService and keeps the user as the login
     * screen does, so that a test starts behind the login.
     */
    protected static User<UserInfo> loginAs(String cellphone, String password) {
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "Oauth/sentSmsCode", "cellphone=" + cellphone)
                .toBlocking().first();
        String code = backend.smsCode(cellphone);
        new MyNetReq().request(false, AppConfig.apiLegacyUrl + "login",
                "cellphone=" + cellphone, "msg_code=" + code, "password=" + password).toBlocking().first();
        ApiResult<User<UserInfo>> result = new DataManagerImpl().getApiService()
                .login(cellphone, password, "test-device").toBlocking().first();
        User<UserInfo> user = result.getPayload();
        if (user == null) {
            fail("login of " + cellphone + " failed: code " + result.getCode());
        }
        UserStore store = new DataManagerImpl().getCacheStore();
        store.saveUid(String.valueOf(user.getUid()));
        store.saveUser(user);
        if (user.info != null && user.info.size() > 0) {
            store.saveUserInfo(user.info.get(0));
        }
        return user;
    }
}
