/*
 * Checks the handler that runs when a push notification is tapped. Each push carries a type plus
 * per-type extras, and the handler should open the matching screen with those values passed on.
 * Articles open the toolbar web screen with a WebInfo holding the URL, and weather opens the
 * weather screen. Collocation and single pushes put their id inside a bundle extra, and those two
 * screens are then built from the intent to show they start with it.
 */
package com.yn.oblerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.activity.article.WithToolbarWebActivity;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.single.SingleDetailsActivity;
import com.yn.oblerex.activity.weather.WeatherActivity;
import com.yn.oblerex.data.bean.WebInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OblerexApplicationTest extends AppTestCase {


    /** Taps a push notification carrying these extras and returns the screen it opened. */
    private static Intent tapPush(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        UMessage message = new UMessage();
        // Extras arrive as key, value pairs, so i steps by two; for example ("type", "weather")
        // puts a single entry.
        for (int i = 0; i < extras.length; i += 2) {
            message.extra.put(extras[i], extras[i + 1]);
        }
        // dealWithCustomAction is the route a tapped custom-action notification takes; the screen
        // it started is then read from the application's shadow.
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappedPushOpensTheScreenItNames() {
        loginAs("13900000641", "pass0641");
        // The app is started first so MainActivity is already up when the pushes are tapped.
        assertTrue(startApp() instanceof MainActivity);

        Intent article = tapPush("type", "article", "url", backend.baseUrl() + "articles/1");
        assertEquals(WithToolbarWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "articles/1", ((WebInfo) article.getParcelableExtra("web_info")).getUrl());

        Intent weather = tapPush("type", "weather");
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());

        Intent collocation = tapPush("type", "collocation", "collocation_id", "1");
        assertEquals("1", collocation.getBundleExtra("bundle").getString("collocationId"));
        Robolectric.buildActivity(CollocationDetailActivity.class, collocation).setup();

        Intent item = tapPush("type", "single", "item_id", "tb1001");
        assertEquals("tb1001", item.getBundleExtra("bundle").getString("item_id"));
        Robolectric.buildActivity(SingleDetailsActivity.class, item).setup();
    }
}
