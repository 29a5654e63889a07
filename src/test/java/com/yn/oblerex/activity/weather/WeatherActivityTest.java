/*
 * Covers the weather screen reached from the first card of the recommend feed. The first test
 * waits for the forecast adapter, checks the three day pages and their tabs, pages to the second
 * day, then opens the first day's collocation. The second test recreates the screen after the
 * forecast has arrived and waits for the three tabs to be rebuilt.
 */
package com.yn.oblerex.activity.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.recommend.RecommendFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest extends AppTestCase {

    @Test
    public void weatherCardOpensTheForecastAndItsCollocation() {
        MainActivity main = RecommendFragmentTest.openFeed("13800007101");
        RecyclerView rv = main.findViewById(R.id.rv_recommend);
        // Tapping row 0 of the feed is what starts the weather screen here; next then returns that
        // screen.
        click(RecommendFragmentTest.row(rv, 0));
        final WeatherActivity weather = next(main);
        final ViewPager vp = weather.findViewById(R.id.vp_weather);
        // The pager gets its adapter only once the forecast has loaded, so a non-null adapter
        // marks the data as in.
        await("forecast", () -> vp.getAdapter() != null);
        assertEquals(3, vp.getAdapter().getCount());
        TabLayout tabs = weather.findViewById(R.id.tab_weather);
        assertEquals("今天", tabs.getTabAt(0).getText().toString());

        // the user pages to tomorrow (the seed city's second day)
        vp.setCurrentItem(1);
        // Setting the current item does not create that page's view at once, so the wait holds
        // until the second page has one.
        await("page 2", () -> page(vp, 1).getView() != null);
        assertEquals("多云", ((TextView) page(vp, 1).getView().findViewById(R.id.tv_condition)).getText().toString());

        // today's collocation opens once its picture is in
        vp.setCurrentItem(0);
        // Back on page 0, the surface image becomes clickable only after its picture loads, so the
        // test waits for a click listener before tapping.
        final View surface = page(vp, 0).getView().findViewById(R.id.iv_surface);
        await("collocation picture", surface::hasOnClickListeners);
        click(surface);
        Intent intent = shadowOf(weather).getNextStartedActivity();
        assertEquals(CollocationDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The collocation id travels inside a Bundle under "bundle", not as a top-level extra.
        assertNotNull(intent.getBundleExtra("bundle").getString("collocationId"));
    }

    /** Turning the device re-creates the screen with its pages restored before the forecast is in. */
    @Test
    public void theForecastTabsComeBackWhenTheScreenIsRecreated() {
        loginAs("13800007102", "secret12");
        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        final ViewPager first = controller.get().findViewById(R.id.vp_weather);
        await("forecast", () -> first.getAdapter() != null);
        // recreate runs a full destroy and create, so views found earlier belong to the old
        // activity and the tabs are looked up again on the new one.
        controller.recreate();
        final TabLayout tabs = controller.get().findViewById(R.id.tab_weather);
        await("forecast again", () -> tabs.getTabCount() == 3);
    }

    /**
     * Returns what the adapter's instantiateItem gives for position i, cast to Fragment so the
     * page's view can be reached.
     */
    private static Fragment page(ViewPager vp, int i) {
        return (Fragment) vp.getAdapter().instantiateItem(vp, i);
    }
}
