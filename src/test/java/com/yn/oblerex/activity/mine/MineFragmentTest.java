/*
 * Tests for the Mine tab, plus two public helpers that the other mine-area tests reuse.
 * loginComplete makes a profile count as complete, and openMineTab launches the app and shows the
 * tab. The tests check the user summary and the shop link. They also check that an incomplete
 * profile or an account without a phone is redirected before the tab shows. In those redirect
 * cases the tab's message view must stay absent.
 */
package com.yn.oblerex.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.bind.BindPhoneActivity;
import com.yn.oblerex.activity.bind.BindPhoneActivityTest;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.main.NormalWebActivity;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.net.MyNetReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends AppTestCase {

    /** Saves the base info on the backend, so the profile counts as complete, and logs in again. */
    public static User<UserInfo> loginComplete(String cellphone, String password) {
        // The first login lets the save request be made as this user.
        loginAs(cellphone, password);
        // Blocking on first() waits for the server to answer before logging in again. The height,
        // weight and age values are the ones the summary test reads back.
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/saveUserInfo", "for_who=1", "height=175",
                "weight=70", "age=25", "complexion=2").toBlocking().first();
        // The second login returns a User whose fields reflect the saved profile; callers use it
        // for credit, unread and collected counts.
        return loginAs(cellphone, password);
    }

    /** Starts the app from its launcher, as a logged-in user with a complete profile, and opens the Mine tab. */
    public static MainActivity openMineTab() {
        final MainActivity main = startApp();
        click(main.findViewById(R.id.rb_mine));
        // tv_message exists only once the Mine fragment's view is inflated, so its appearance
        // marks the tab as really shown.
        await("mine tab", () -> main.findViewById(R.id.tv_message) != null);
        return main;
    }

    @Test
    public void mineTabShowsTheUserSummary() {
        final User<UserInfo> user = loginComplete("13900000901", "pass0901");
        final MainActivity main = openMineTab();

        TextView score = main.findViewById(R.id.tv_score);
        // The credit is a decimal string cut to an int; for example "12.50" becomes 12 and shows
        // with the currency suffix.
        assertEquals((int) Float.parseFloat(user.getCredit()) + "帅币", score.getText().toString());
        TextView character = main.findViewById(R.id.tv_character);
        // startsWith is used because more text follows the age; the three numbers are those saved
        // by loginComplete.
        assertTrue(character.getText().toString().startsWith("身高175cm   体重70kg   25岁"));
        TextView message = main.findViewById(R.id.tv_message);
        assertEquals(String.valueOf(user.getUnread()), message.getText().toString());

        // the shop entry opens the shop page with the user's token
        click(main.findViewById(R.id.item_shop));
        await("shop page", () -> {
            Intent next;
            // Started intents are drained until one targets NormalWebActivity, skipping any other
            // screens opened first; returning false lets await poll again.
            while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(NormalWebActivity.class.getName())) {
                    return next.getStringExtra("url").startsWith(backend.baseUrl() + "shop?token=");
                }
            }
            return false;
        });
    }

    @Test
    public void anIncompleteProfileIsSentToCompleteItFirst() {
        // Only a plain login here, with no base info saved, so the profile stays incomplete.
        loginAs("13900000902", "pass0902");
        final MainActivity main = startApp();

        click(main.findViewById(R.id.rb_mine));
        awaitStarted(SetBaseInfoActivity.class);
        // A missing tv_message shows the Mine fragment was never inflated.
        assertEquals(null, main.findViewById(R.id.tv_message));
    }

    @Test
    public void anAccountWithoutPhoneIsSentToBindOneFirst() throws Exception {
        // This Weibo login yields an account with no phone number bound.
        BindPhoneActivityTest.loginWithWeibo("5700000903");
        final MainActivity main = startApp();

        click(main.findViewById(R.id.rb_mine));
        awaitStarted(BindPhoneActivity.class);
        assertEquals(null, main.findViewById(R.id.tv_message));
    }
}
