/*
 * Tests the style picker. In the first test a user with a complete profile picks a style and saves
 * it, and the test compares the style in the local cache before and after. In the second the
 * network is cut before the screen is built, so the style request fails and the save button does
 * nothing.
 */
package com.yn.oblerex.activity.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.mine.MineFragmentTest;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseStyleActivityTest extends AppTestCase {

    @Test
    public void chosenStyleIsSavedToTheProfile() {
        User<UserInfo> user = MineFragmentTest.loginComplete("13900000914", "pass0914");
        // The style cached before the change, compared with the saved one at the end.
        String before = LegacyLocalCache.getInstance().getUserInfo(user.getUid() + "").getStyle();
        final ChooseStyleActivity activity = Robolectric.buildActivity(ChooseStyleActivity.class).setup().get();
        final RecyclerView rv = activity.findViewById(R.id.rv_style);
        await("styles", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // Lays the list out so its first row exists for the click below.
        laidOut(rv);

        click(rv.getChildAt(0).findViewById(R.id.iv));
        click(activity.findViewById(R.id.btn_save));

        await("saved", activity::isFinishing);
        // On a successful save the picker returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotEquals(before, LegacyLocalCache.getInstance().getUserInfo(user.getUid() + "").getStyle());
    }

    /** Offline the styles never come in; a tap on save then leaves the screen as it is. */
    @Test
    public void saveBeforeTheStylesAreInDoesNothing() {
        loginAs("13900000918", "pass0918");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set before setup, the screen's style load fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        final ChooseStyleActivity activity = Robolectric.buildActivity(ChooseStyleActivity.class).setup().get();
        // The test waits for the message at index 1 of request_error, the one this failed load is
        // expected to show.
        final String offline = activity.getResources().getStringArray(R.array.request_error)[1];
        await("the failed load", () -> offline.equals(toastText()));

        click(activity.findViewById(R.id.btn_save));
        // Save is tapped before any styles have arrived, and the screen stays open.
        assertFalse(activity.isFinishing());
    }
}
