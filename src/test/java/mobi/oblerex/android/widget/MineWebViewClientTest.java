/*
 * Checks that MineWebViewClient takes over a link tapped inside a WebView.
 * shouldOverrideUrlLoading must return true, and the URL must open in NormalWebActivity instead of
 * the same page.
 */
package mobi.oblerex.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.main.NormalWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineWebViewClientTest extends AppTestCase {

    @Test
    public void aTappedLinkOpensInNormalWebActivityAsContentOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(activity);
        MineWebViewClient client = new MineWebViewClient(activity, new View(activity), new View(activity));

        assertTrue(client.shouldOverrideUrlLoading(page, backend.baseUrl() + "articles/3"));

        NormalWebActivity web = next(activity);
        WebView webView = (WebView) web.findViewById(R.id.wv_webView);
        // The opened activity loads the same backend URL with contentOnly=1 added as a query, so
        // articles/3 becomes articles/3?contentOnly=1.
        assertEquals(backend.baseUrl() + "articles/3?contentOnly=1", shadowOf(webView).getLastLoadedUrl());
    }
}
