/*
 * Tests the JavaScript bridge of the app's web pages. js looks up the object registered under a
 * name on the shadow WebView and calls one of its methods by reflection, as page script would. It
 * then idles the main looper so work posted by the bridge is done. The first test opens the shop
 * page from the Mine tab and calls jumpUrl, showToast, setScore and showScoreDetail. The second
 * opens two feed components from RecommendFragmentTest's feed and checks their pages.
 */
package com.yn.oblerex.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.article.WithToolbarWebActivity;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.activity.components.FullScreenWebActivity;
import com.yn.oblerex.activity.recommend.RecommendFragmentTest;
import com.yn.oblerex.activity.score.ScoreDetailsActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.net.MyNetReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class NormalWebActivityTest extends AppTestCase {

    /** Calls a method of the object the page sees under name, as the page's script would. */
    private static void js(WebView webView, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        // Every parameter type is String, so only methods taking args.length String parameters can
        // be reached. Any other signature gives NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // setAccessible lets the call succeed even when the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        // Idling runs what the bridge posted to the main thread, such as starting an activity or
        // showing a toast, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pageScriptReachesTheApp() throws Exception {
        // the Mine tab's shop entry (a complete profile opens the Mine tab)
        loginAs("13800007301", "secret12");
        // The profile is completed on the server, and the second login makes the copy kept at
        // login complete too, so the Mine tab opens.
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/saveUserInfo",
                "for_who=1", "height=175", "weight=65", "age=30", "complexion=2").toBlocking().first();
        loginAs("13800007301", "secret12");
        MainActivity main = startApp();
        click(main.findViewById(R.id.rb_mine));
        await("mine tab", () -> main.findViewById(R.id.item_shop) != null);
        click(main.findViewById(R.id.item_shop));
        awaitStarted(NormalWebActivity.class);
        NormalWebActivity page = next(main);
        WebView webView = page.findViewById(R.id.wv_webView);
        // The shop page is loaded from the web base URL with a token query parameter.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(AppConfig.webBaseUrl + "shop?token="));

        js(webView, "App", "jumpUrl", "tmall://shop/1");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // jumpUrl must turn its argument into an ACTION_VIEW intent whose data is that exact URI.
        assertEquals(Uri.parse("tmall://shop/1"), view.getData());

        js(webView, "App", "showToast", "兑换成功");
        assertEquals("兑换成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());

        js(webView, "App", "setScore", "88.00");
        // The uid is read from the default preferences with "0" as fallback. setScore must have
        // stored the credit string unchanged on that user in LegacyLocalCache.
        String uid = PreferenceManager.getDefaultSharedPreferences(page).getString("uid", "0");
        assertEquals("88.00", LegacyLocalCache.getInstance().getUser(uid).getCredit());

        js(webView, "App", "showScoreDetail");
        Intent scores = shadowOf(page).getNextStartedActivity();
        assertEquals(ScoreDetailsActivity.class.getName(), scores.getComponent().getClassName());
        // The fallback is true, so reading false proves the bridge put isStylist=false in the
        // intent.
        assertFalse(scores.getBooleanExtra("isStylist", true));
    }

    @Test
    public void feedComponentsOpenTheirPages() throws Exception {
        MainActivity main = RecommendFragmentTest.openFeed("13800007302");
        RecyclerView rv = main.findViewById(R.id.rv_recommend);

        // "11promote": a page under a bar; its script opens the app's screens
        click(RecommendFragmentTest.row(rv, RecommendFragmentTest.positionOfType(rv, 5, 0)));
        WithToolbarWebActivity article = next(main);
        WebView webView = article.findViewById(R.id.wv_webView);
        assertEquals(AppConfig.webBaseUrl + "articles/3", shadowOf(webView).getLastLoadedUrl());
        assertEquals(main.getString(R.string.tab_article), ((TextView) article.findViewById(R.id.tv_title)).getText().toString());
        js(webView, "App", "onCollocationClick", "3");
        Intent detail = shadowOf(article).getNextStartedActivity();
        assertEquals(CollocationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The collocation id travels inside a Bundle stored under the "bundle" extra, not as a
        // top-level extra.
        assertEquals("3", detail.getBundleExtra("bundle").getString("collocationId"));

        // "fullScreen": the page with the component's token
        click(RecommendFragmentTest.row(rv, RecommendFragmentTest.positionOfType(rv, 5, 1)));
        FullScreenWebActivity full = next(main);
        String loaded = shadowOf((WebView) full.findViewById(R.id.wv_webView)).getLastLoadedUrl();
        // The full-screen page loads app with the component's token "welcome" and has no action
        // bar.
        assertEquals(AppConfig.webBaseUrl + "app?token=welcome", loaded);
        assertTrue(full.getSupportActionBar() == null);
    }
}
