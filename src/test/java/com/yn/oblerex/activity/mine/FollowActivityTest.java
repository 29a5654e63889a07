/*
 * Follows a stylist and checks the round trip through FollowActivity and StylistActivity. The
 * logged-in user follows target 9001 through the event/credit focus request, and FollowActivity
 * lists that stylist. Clicking the row starts StylistActivity for result with request code 21. The
 * test builds that screen from the recorded intent and unfollows, which sets result code 6.
 * Passing that back to FollowActivity reloads the list into its empty state, and a second click on
 * the same button follows again.
 */
package com.yn.oblerex.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.stylist.StylistActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.view.FollowButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest extends AppTestCase {

    @Test
    public void opensAFollowedStylistWhereUnfollowReloadsTheListAndFollowComesBack() {
        loginAs("13710100011", "secret11");
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "event/credit", "type=focus", "targetId=9001")
                .toBlocking().first();

        FollowActivity follow = Robolectric.buildActivity(FollowActivity.class).setup().get();
        final RecyclerView rvFollow = (RecyclerView) follow.findViewById(R.id.rv_follow);
        await("the followed stylist", () -> rvFollow.getChildCount() > 1);
        View row = rvFollow.getChildAt(0);
        assertEquals("型男老K", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        click(row);
        // Robolectric only records the launch, so the stylist screen is built from opened.intent
        // rather than started by the click.
        ShadowActivity.IntentForResult opened = shadowOf(follow).getNextStartedActivityForResult();
        assertEquals(21, opened.requestCode);
        StylistActivity stylist = Robolectric.buildActivity(StylistActivity.class, opened.intent).setup().get();
        assertEquals("型男老K", ((TextView) stylist.findViewById(R.id.tv_name)).getText().toString());
        final FollowButton button = (FollowButton) stylist.findViewById(R.id.fb_follow);
        // The button starts checked because the user already follows this stylist.
        assertTrue(button.isChecked());

        click(button);
        await("the unfollow", () -> !button.isChecked());
        assertEquals("已取消关注", toastText());
        // Unfollowing sets result 6 on the stylist screen, and that code later tells
        // FollowActivity to reload.
        assertEquals(6, shadowOf(stylist).getResultCode());

        // Passing the recorded intent lets the result be matched to request code 21 in
        // FollowActivity's onActivityResult.
        shadowOf(follow).receiveResult(opened.intent, 6, null);
        final View empty = follow.findViewById(R.id.rl_empty);
        await("the emptied list", () -> empty.getVisibility() == View.VISIBLE);

        // The button still belongs to the open stylist screen, so following again works after the
        // list has emptied.
        click(button);
        await("the follow", button::isChecked);
        assertEquals("关注成功", toastText());
    }
}
