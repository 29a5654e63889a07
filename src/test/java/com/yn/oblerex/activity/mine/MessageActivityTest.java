/*
 * Tests for the message list. Position 0 of the list is a header holding the clean button, and the
 * messages follow it. The first test opens a link message, cleans the list and checks that the
 * cached unread count drops to zero. The second test cleans while offline and checks that the
 * error page appears. A tap on that page, back online, must reload the same number of rows.
 */
package com.yn.oblerex.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.main.NormalWebActivity;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends AppTestCase {

    /**
     * Each read goes through the base class's laidOut, so rows are looked up fresh on every call.
     */
    private static RecyclerView laidOut(MessageActivity activity) {
        return laidOut((RecyclerView) activity.findViewById(R.id.rv_message));
    }

    @Test
    public void messagesAreListedOpenedAndCleaned() {
        User<UserInfo> user = MineFragmentTest.loginComplete("13900000931", "pass0931");
        MainActivity main = MineFragmentTest.openMineTab();
        click(main.findViewById(R.id.item_message));
        final MessageActivity activity = next(main);
        // A count above 1 means at least one message besides the header row.
        await("messages", () -> laidOut(activity).getAdapter().getItemCount() > 1);
        // One is taken off for the header; for example, a count of 4 gives messages at positions 1
        // to 3.
        int messages = laidOut(activity).getAdapter().getItemCount() - 1;

        // a link message opens its page
        Intent opened = null;
        // The loop tries each message in turn and stops at the first click that starts an
        // activity, so plain messages before it are simply passed over.
        for (int i = 1; i <= messages && opened == null; i++) {
            laidOut(activity).getChildAt(i).performClick();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(NormalWebActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").startsWith("http"));

        // The clean button lives in the header row at position 0.
        click(laidOut(activity).getChildAt(0).findViewById(R.id.tv_clean));
        await("emptied", () -> activity.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        activity.finish();
        // The cache is keyed by the uid as a string, hence the empty-string concatenation.
        assertEquals(0, (int) LegacyLocalCache.getInstance().getUser(user.getUid() + "").getUnread());
    }

    @Test
    public void cleaningWithoutNetworkShowsTheErrorPage() {
        loginAs("13900000932", "pass0932");
        final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        await("messages", () -> laidOut(activity).getAdapter().getItemCount() > 1);

        // The count includes the header; it is compared after the reload to show the list was
        // filled once, not appended to.
        int listed = laidOut(activity).getAdapter().getItemCount();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(laidOut(activity).getChildAt(0).findViewById(R.id.tv_clean));

        final View error = activity.findViewById(R.id.net_error_page);
        final View loading = activity.findViewById(R.id.loading_page);
        await("error page", () -> error.getVisibility() == View.VISIBLE);
        // The loading page must be hidden while the error page shows.
        assertEquals(View.GONE, loading.getVisibility());

        // back online, a tap on the error page lists the messages once
        shadowOf(cm).setActiveNetworkInfo(network);
        // Tapping the error page is what retries the request.
        click(error);
        await("messages again", () -> error.getVisibility() == View.GONE && loading.getVisibility() == View.GONE);
        // An equal count proves the reload replaced the rows rather than adding a second copy.
        assertEquals(listed, laidOut(activity).getAdapter().getItemCount());
    }
}
