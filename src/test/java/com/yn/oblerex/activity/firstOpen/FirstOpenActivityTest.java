/*
 * Checks that the guide screen appears on the app's first start and not on later ones. On the
 * first start, LoginRegActivity launches FirstOpenActivity. The guide's button stays hidden until
 * the pager reaches page 3, and clicking it finishes the guide. The second start routes Rx IO work
 * to the immediate scheduler and expects nothing further to be launched.
 */
package com.yn.oblerex.activity.firstOpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class FirstOpenActivityTest extends AppTestCase {


    @Test
    public void guideShowsOnFirstLaunchOnly() {
        final LoginRegActivity first = startApp();
        await("guide opened", () -> shadowOf(first).peekNextStartedActivity() != null);
        FirstOpenActivity guide = next(first);

        View button = guide.findViewById(R.id.btn_refer);
        // On the guide's opening page the button is GONE, so the guide can only be left from the
        // last page.
        assertEquals(View.GONE, button.getVisibility());
        ((ViewPager) guide.findViewById(R.id.vp_refer)).setCurrentItem(3);
        assertEquals(View.VISIBLE, button.getVisibility());
        click(button);
        assertTrue(guide.isFinishing());

        // Second launch, with the stores' background work run at once so nothing is pending.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        try {
            LoginRegActivity second = startApp();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity returning null means the second start opened nothing, that
            // is, no guide.
            assertNull(shadowOf(second).getNextStartedActivity());
        } finally {
            // The hook is reset in finally so the immediate scheduler cannot leak into other tests
            // when an assertion fails.
            RxJavaHooks.reset();
        }
    }
}
