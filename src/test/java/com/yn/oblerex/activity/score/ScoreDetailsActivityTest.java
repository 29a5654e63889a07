/*
 * Drives the credit-details screen end to end. A user with a complete profile earns a share credit
 * through the API and opens the details from the Mine tab. The test then checks the total and the
 * record list before and after filtering by type. The filter screen is started for a result, built
 * by hand from the captured intent, and its result is fed back to the details screen, so those
 * steps must stay in that order.
 */
package com.yn.oblerex.activity.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.mine.MineFragmentTest;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreDetailsActivityTest extends AppTestCase {

    @Test
    public void creditsAreShownAndFilteredByType() {
        MineFragmentTest.loginComplete("13900000951", "pass0951");
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "event/credit", "type=share", "url=" + AppConfig.webBaseUrl,
                "desc=qq").toBlocking().first();
        // Logs in again after the share, so the returned user carries the credit the screen should
        // show.
        User<UserInfo> user = loginAs("13900000951", "pass0951");
        MainActivity main = MineFragmentTest.openMineTab();
        click(main.findViewById(R.id.tv_score));
        final ScoreDetailsActivity activity = next(main);
        final TextView credit = activity.findViewById(R.id.tv_credit);
        await("credits", () -> credit.getText().length() > 0);
        // The screen shows the credit cut to a whole number by the int cast, so a credit of "12.5"
        // would be expected as "12".
        assertEquals(String.valueOf((int) Float.parseFloat(user.getCredit())), credit.getText().toString());
        final RecyclerView rv = activity.findViewById(R.id.rv_credit);
        final int all = rv.getAdapter().getItemCount();

        click(activity.findViewById(R.id.tv_filter));
        // Keeps the intent the details screen started for a result, because receiveResult below
        // needs this same intent to match the request.
        Intent filterIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ScoreFilterActivity filter = Robolectric.buildActivity(ScoreFilterActivity.class, filterIntent).setup().get();
        assertTrue(filter.findViewById(R.id.rb_login).isEnabled());
        assertTrue(!filter.findViewById(R.id.rb_withdraw).isEnabled());
        click(filter.findViewById(R.id.rb_login));
        assertEquals("登录", ((TextView) filter.findViewById(R.id.tv_type)).getText().toString());
        click(filter.findViewById(R.id.btn_save));
        assertTrue(filter.isFinishing());

        shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // the month header, the login record and the footer; the share record is gone
        assertEquals(4, all);
        // The list reloads asynchronously once the result arrives, so the new count is polled
        // rather than asserted at once.
        await("filtered", () -> rv.getAdapter().getItemCount() == 3);
    }
}
