/*
 * Tests FansActivity, opened with an int "fans" extra. In the first test a second user follows the
 * first through the event/credit focus request, then the first user logs back in and the list
 * shows that follower with a subtitle of 1. In the second test a user with no followers sees the
 * empty note and the list is hidden.
 */
package com.yn.oblerex.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.net.MyNetReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FansActivityTest extends AppTestCase {

    private static FansActivity open(int fans) {
        // The fans count comes only from this extra, so open(1) should make the subtitle read "1".
        Intent intent = new Intent().putExtra("fans", fans);
        return Robolectric.buildActivity(FansActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheUsersWhoFollowMe() {
        User<UserInfo> me = loginAs("13710100001", "secret1");
        // Logging in as the second user makes the focus request come from them, with the first
        // user as target.
        loginAs("13710100002", "secret2");
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "event/credit", "type=focus",
                "targetId=" + me.getUid()).toBlocking().first();
        // Logging back in as the first user makes the list show that user's followers.
        loginAs("13710100001", "secret1");

        final FansActivity activity = open(1);
        final RecyclerView rvFans = (RecyclerView) activity.findViewById(R.id.rv_fans);
        // More than one child is awaited, and the single fan's row is then read at index 0.
        await("the fan row", () -> rvFans.getChildCount() > 1);

        TextView name = (TextView) rvFans.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("用户0002", name.getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_subtitle)).getText().toString());
    }

    @Test
    public void withoutFansShowsTheEmptyNote() {
        loginAs("13710100003", "secret3");

        final FansActivity activity = open(0);
        final View empty = activity.findViewById(R.id.rl_empty);
        await("the empty note", () -> empty.getVisibility() == View.VISIBLE);

        assertEquals("暂时还没有粉丝关注", ((TextView) activity.findViewById(R.id.tv_empty)).getText().toString());
        // Without followers the list is GONE while rl_empty is visible.
        assertTrue(activity.findViewById(R.id.rv_fans).getVisibility() == View.GONE);
    }
}
