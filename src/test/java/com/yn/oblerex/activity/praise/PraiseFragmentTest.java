/*
 * Tests the voting fragment inside a minimal host activity. The host places the fragment into a
 * container it builds itself. The first test likes and dislikes the front collocations, checking
 * each toast, then opens the new front one. The second test votes down ten of the twelve seeded
 * collocations through the server beforehand. That leaves a first page of two, and the front one
 * opens as collocation 11.
 */
package com.yn.oblerex.activity.praise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.view.LZNImageFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PraiseFragmentTest extends AppTestCase {

    /** The host the fragment's code expects: an OldBaseActivity (its handler posts the first blur). */
    public static class HostActivity extends OldBaseActivity {
        /**
         * No layout resource is used; bindView builds the container in code instead.
         */
        @Override public int bindLayout() { return 0; }
        @Override public View bindView() {
            FrameLayout container = new FrameLayout(this);
            // The container carries R.id.container so the transaction in initView can find it.
            container.setId(R.id.container);
            return container;
        }
        @Override public void initParams(Bundle parms) { }
        @Override public void initView() {
            // commitNow attaches the fragment at once, during setup, so its views exist when the
            // test reads them.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PraiseFragment()).commitNow();
        }
        @Override public void doBusiness(Context mContext) { }
        @Override public void resume() { }
        @Override public void destroy() { }
    }

    @Test
    public void likesAndDislikesTheFrontCollocationThenOpensTheNext() {
        loginAs("13710100031", "secret31");

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final View loading = host.findViewById(R.id.fl_loading);
        final LZNImageFlipper flipper = (LZNImageFlipper) host.findViewById(R.id.lif_image_list);
        // Voting is possible only once loading is hidden and the flipper is enabled.
        await("the collocations to vote on", () -> loading.getVisibility() == View.GONE && flipper.isEnable());

        click(host.findViewById(R.id.ib_like));
        await("the like", () -> "赞+1".equals(toastText()));
        // Advancing the main looper by a second lets work delayed after the like run before the
        // dislike is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(host.findViewById(R.id.ib_dislike));
        await("the dislike", () -> "呵呵+1".equals(toastText()));

        // collocations 1 and 2 are voted; the front one is now 3
        click(flipper.findViewById(R.id.iv_3));
        // getNextStartedActivity takes the intent off the queue.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CollocationDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getBundleExtra("bundle").getString("collocationId"));
    }

    @Test
    public void aFirstPageOfTwoCollocationsIsShown() {
        loginAs("13710100032", "secret32");
        // ten of the twelve seed collocations are voted down, so the first page holds 11 and 12
        for (int id = 1; id <= 10; id++) {
            // Each vote-down blocks until answered, so the fragment's first request sees all ten.
            new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/praiseCollocation", "collocation_id=" + id, "state=1")
                    .toBlocking().first();
        }

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final View loading = host.findViewById(R.id.fl_loading);
        final LZNImageFlipper flipper = (LZNImageFlipper) host.findViewById(R.id.lif_image_list);
        await("the two collocations", () -> loading.getVisibility() == View.GONE && flipper.isEnable());

        // With two collocations shown, iv_1 is the view whose click opens collocation 11.
        click(flipper.findViewById(R.id.iv_1));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("11", intent.getBundleExtra("bundle").getString("collocationId"));
    }
}
