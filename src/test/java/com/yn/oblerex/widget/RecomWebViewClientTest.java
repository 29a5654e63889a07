/*
 * Checks how RecomWebViewClient routes links. A URL with contentOnly=1 is loaded in the same
 * WebView and starts nothing. Any other link starts NormalWebActivity, which loads that URL in its
 * own WebView. A bare Activity hosts the client, and the two extra Views passed to it are not
 * inspected.
 */
package com.yn.oblerex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
public class RecomWebViewClientTest extends AppTestCase {

    @Test
    public void contentOnlyLinksStayAndOthersOpenNormalWebActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(activity);
        RecomWebViewClient client = new RecomWebViewClient(activity, new View(activity), new View(activity));

        client.shouldOverrideUrlLoading(page, backend.baseUrl() + "articles?contentOnly=1");
        assertEquals(backend.baseUrl() + "articles?contentOnly=1", shadowOf(page).getLastLoadedUrl());
        // peekNextStartedActivity looks without consuming, so a null here shows the contentOnly
        // link started no screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        client.shouldOverrideUrlLoading(page, backend.baseUrl() + "articles/5");
        NormalWebActivity web = next(activity);
        WebView webView = (WebView) web.findViewById(R.id.wv_webView);
        assertEquals(backend.baseUrl() + "articles/5", shadowOf(webView).getLastLoadedUrl());
    }
}
