/*
 * Checks the item details screen opened from the Single tab's hottest list. It covers the title,
 * price, pictures and collocations, the buy button, and collecting an item. open taps a row
 * through SingleFragmentTest's helpers, and completeProfile saves a profile through the API before
 * singleTab logs in again. The collect tests read the collected flag back from the backend through
 * collected, so both the screen's icon and the server's state are checked.
 */
package com.yn.oblerex.activity.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.net.MyNetReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleDetailsActivityTest extends AppTestCase {

    /**
     * Taps the item at that position of the Single tab's hottest list (tb1001 first, in the
     * catalogue's order) and waits for its details.
     */
    private static SingleDetailsActivity open(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.vp_single);
        // Page 0 of the pager is the hottest list; row scrolls the wanted position into view
        // before the tap.
        click(SingleFragmentTest.row((RecyclerView) SingleFragmentTest.page(pager, 0).findViewById(R.id.rv_single), position));
        final SingleDetailsActivity activity = next(main);
        // The details load asynchronously, so the details count as in only once the illustration
        // list has drawn a child.
        await("item details", () -> ((RecyclerView) activity.findViewById(R.id.rv_illustration)).getChildCount() > 0);
        return activity;
    }

    /** Gives the user a complete profile (collecting asks for the profile first); singleTab logs in again. */
    private static void completeProfile(String cellphone) {
        loginAs(cellphone, "secret08");
        // Posted with the session loginAs just created; these fields make up the complete profile.
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/saveUserInfo", "for_who=1", "height=175",
                "weight=70", "age=25", "complexion=2").toBlocking().first();
    }

    @Test
    public void detailsShowPicturesPriceAndCollocationsAndBuyOpensTheShop() {
        // Position 5 is the sixth item of the hottest list, tb1006, which the buy check below
        // expects.
        SingleDetailsActivity activity = open(SingleFragmentTest.singleTab("13900000803"), 5);
        View details = ((RecyclerView) activity.findViewById(R.id.rv_illustration)).getChildAt(0);
        assertEquals("牛津纺衬衫", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("¥ 159.00", ((TextView) details.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(2, ((ViewPager) details.findViewById(R.id.vp_surface)).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_relative_collo)).getAdapter().getItemCount());

        click(activity.findViewById(R.id.vg_buy));
        // The buy tap hands the item id to AlibcTrade, whose last opened page is read back here.
        assertEquals("tb1006", AlibcTrade.lastPage.itemId);
    }

    @Test
    public void collectWithAnEndedSessionAsksForLogin() {
        completeProfile("13900000812");
        MainActivity main = SingleFragmentTest.singleTab("13900000812");
        // the server session ends (as after a logout elsewhere); the app still holds the user
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "Oauth/logout/", "device_token=x").toBlocking().first();
        final SingleDetailsActivity activity = open(main, 6);
        click(activity.findViewById(R.id.iv_like));
        await("login page", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginRegActivity.class.getName());
        });
    }

    @Test
    public void collectThenUncollect() {
        completeProfile("13900000811");
        final MainActivity main = SingleFragmentTest.singleTab("13900000811");
        final SingleDetailsActivity activity = open(main, 7);
        final ImageButton like = activity.findViewById(R.id.iv_like);
        click(like);
        // The like icon is checked by the resource it was created from: md_liked after collecting,
        // md_like after uncollecting.
        await("liked icon", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.md_liked);
        assertTrue(collected("tb1008"));
        // the Mine tab's favourites count follows
        click(main.findViewById(R.id.rb_mine));
        await("mine tab", () -> main.findViewById(R.id.tv_fav) != null);
        // The favourites count on the Mine tab reads 1 after the single collect.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_fav)).getText().toString());
        click(like);
        await("like icon", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.md_like);
        assertFalse(collected("tb1008"));

        activity.finish();
        // The test expects result code 6 when the screen is closed.
        assertEquals(6, shadowOf(activity).getResultCode());
        // The default passed to getBooleanExtra is true, so the check fails both when the screen
        // returns no is_collected extra and when it returns true.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("is_collected", true));
    }

    /** The item's collected flag as the backend reports it to this session. */
    private static boolean collected(String itemTbid) {
        String body = new MyNetReq().request(true, AppConfig.apiBaseUrl + "item/" + itemTbid).toBlocking().first().result;
        // The body must contain the collected field at all, so a missing field fails with the body
        // as the message instead of reading as not collected.
        assertTrue(body, body.contains("\"collected\""));
        return body.contains("\"collected\":1");
    }
}
