/*
 * Tests the Recommend feed, with public helpers other tests can use. openFeed logs in and waits
 * for the first page, collocations lists the ids of collocation rows, positionOfType finds a row
 * by view type, row scrolls a row into view, and pullToRefresh runs a refresh. The tests cover the
 * weather card, components and paging, answering a question card, and removing a collocation. They
 * also check that a remove with an expired session opens the login page.
 */
package com.yn.oblerex.activity.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.adapter.RecommendAdapter;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.net.MyNetReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest extends AppTestCase {

    /** Logs in, launches the app and waits for the first page of the Recommend tab. */
    public static MainActivity openFeed(String cellphone) {
        // Every account here uses the same password.
        loginAs(cellphone, "secret12");
        MainActivity main = startApp();
        final RecyclerView rv = main.findViewById(R.id.rv_recommend);
        // Ten collocation ids fill one page of the feed.
        await("first page of the feed", () -> rv.getAdapter() != null && collocations(rv).size() >= 10);
        return main;
    }

    public static List<String> collocations(RecyclerView rv) {
        RecommendAdapter adapter = (RecommendAdapter) rv.getAdapter();
        List<String> ids = new ArrayList<>();
        // The last adapter position is skipped as the footer. Rows that are not collocations give
        // null and are left out, so the ids keep feed order.
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            Collocation c = adapter.getCollocationAt(i);
            if (c != null) ids.add(c.collocationId);
        }
        return ids;
    }

    public static int positionOfType(RecyclerView rv, int type, int nth) {
        for (int i = 0; i < rv.getAdapter().getItemCount() - 1; i++) {
            // nth is decremented only on matching rows, because && short-circuits. For example,
            // with types 4, 0, 5, 0, 5 and type 5, nth 1 skips the 5 at position 2 and returns 4.
            // It returns -1 if there are fewer matches.
            if (rv.getAdapter().getItemViewType(i) == type && nth-- == 0) return i;
        }
        return -1;
    }

    /** The row's view, scrolled into sight as a user would. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // scrollToPosition binds the holder later, so this waits until one exists for the
        // position.
        await("row " + position + " laid out", () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A pull on the list: the layout starts refreshing and tells its listener; waits for the new first page. */
    public static void pullToRefresh(RecyclerView rv) throws Exception {
        final SwipeRefreshLayout srl = (SwipeRefreshLayout) rv.getParent();
        // setRefreshing(true) does not call the refresh listener, so the private listener is
        // fetched by reflection and called directly. This depends on the field keeping the name
        // mListener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        // The app clears the refreshing flag when the new first page is done, which ends the wait.
        await("refresh done", () -> !srl.isRefreshing());
    }

    @Test
    public void feedShowsWeatherComponentsAndPagesOfCollocations() {
        RecyclerView rv = openFeed("13800007001").findViewById(R.id.rv_recommend);
        // weather card first, with the day's weather of the user's city
        assertEquals(4, rv.getAdapter().getItemViewType(0));
        // The row is scrolled into view before its text is read.
        assertEquals("晴", ((TextView) row(rv, 0).findViewById(R.id.tv_condition)).getText().toString());
        // both components are placed in the list
        assertTrue(positionOfType(rv, 5, 0) > 0);
        assertTrue(positionOfType(rv, 5, 1) > positionOfType(rv, 5, 0));
        // scrolling to the end loads page 2 (12 collocations, 10 a page)
        row(rv, rv.getAdapter().getItemCount() - 2);
        // Page 2 brings the 11th and 12th collocations, so at least 11 ids and id 11 appear.
        await("second page", () -> collocations(rv).size() >= 11);
        assertTrue(collocations(rv).contains("11"));
    }

    @Test
    public void answeredQuestionCardIsSavedToTheProfile() throws Exception {
        RecyclerView rv = openFeed("13800007002").findViewById(R.id.rv_recommend);
        // a question card comes with each first page at a chance of 3 in 10
        for (int i = 0; i < 60 && positionOfType(rv, 1, 0) < 0; i++) {
            pullToRefresh(rv);
        }
        int pos = positionOfType(rv, 1, 0);
        assertTrue("no question card shown", pos >= 0);
        View card = row(rv, pos);
        CheckBox first = card.findViewById(R.id.cb_question_1);
        // The first option's text decides which profile field is checked below.
        String answer = first.getText().toString();
        click(first);
        click(card.findViewById(R.id.btn_question_commit));

        // The uid comes from default preferences, with "0" if it was never stored.
        final String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", "0");
        await("answer saved", () -> {
            UserInfo info = LegacyLocalCache.getInstance().getUserInfo(uid);
            // Any of the three possible saved answers ends the wait, since which card appears is
            // random.
            return info != null && ("1".equals(info.getThigh()) || "1".equals(info.getBelly()) || "2".equals(info.getNeck_length()));
        });
        UserInfo info = LegacyLocalCache.getInstance().getUserInfo(uid);
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // Maps the chosen text to its field: wide thigh sets thigh to 1, big belly sets belly to
        // 1, and otherwise neck length is set to 2.
        if (answer.equals(res.getString(R.string.wide_thigh))) assertEquals("1", info.getThigh());
        else if (answer.equals(res.getString(R.string.big_belly))) assertEquals("1", info.getBelly());
        else assertEquals("2", info.getNeck_length());
        // One of the three question cards, numbered 0 to 2, must be marked as used.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("is_recommand_used_question_card0", false)
                || PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("is_recommand_used_question_card1", false)
                || PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("is_recommand_used_question_card2", false));
    }

    @Test
    public void removedCollocationLeavesTheFeed() throws Exception {
        final RecyclerView rv = openFeed("13800007003").findViewById(R.id.rv_recommend);
        // View type 0 marks a collocation row; the first one is removed.
        int pos = positionOfType(rv, 0, 0);
        final String id = ((RecommendAdapter) rv.getAdapter()).getCollocationAt(pos).collocationId;
        View cell = row(rv, pos);
        // A long press reveals the delete control on the cell.
        cell.performLongClick();
        View delete = cell.findViewById(R.id.ll_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(delete);
        await("collocation removed", () -> !collocations(rv).contains(id));
        // the server keeps it out of this user's recommendations
        pullToRefresh(rv);
        // After a fresh first page, the removed id must still be absent, which shows the server
        // recorded the removal.
        assertFalse(collocations(rv).contains(id));
    }

    @Test
    public void removeWithAnExpiredSessionOpensTheLogin() {
        final MainActivity main = openFeed("13800007004");
        RecyclerView rv = main.findViewById(R.id.rv_recommend);
        // the server session ends (as after a logout elsewhere); the app still holds the user
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "Oauth/logout/", "device_token=x").toBlocking().first();
        View cell = row(rv, positionOfType(rv, 0, 0));
        cell.performLongClick();
        click(cell.findViewById(R.id.ll_delete));
        // Peeking checks for the login screen without taking the intent off the queue.
        await("login page", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && LoginRegActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
