/*
 * Tests for the collection screen's two pages: collected collocations and collected single items.
 * Collecting is seeded through the same request client the app uses, under whoever is logged in.
 * page() finds a page fragment by type, and the local laidOut reads that page's list. The tests
 * cover deleting a selected collocation, deleting with nothing selected, deleting while offline,
 * and loading a second page of items on scroll.
 */
package com.yn.oblerex.activity.mine.collection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.mine.MineFragmentTest;
import com.yn.oblerex.adapter.CollocationListAdapter;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.net.MyNetReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest extends AppTestCase {

    /**
     * Each id is collected as the currently logged-in user; every request blocks until answered,
     * so the items exist before any screen opens.
     */
    private static void collect(String... collocationIds) {
        for (String id : collocationIds) {
            new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/collectCollocation", "collocation_id=" + id)
                    .toBlocking().first();
        }
    }

    /**
     * Searches the activity's attached fragments for the first instance of the type. If none is
     * attached, it fails the test with an AssertionError naming the missing type.
     */
    private static <T extends Fragment> T page(CollectionActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * getView() must not be null, so the page has to be created already.
     */
    private static RecyclerView laidOut(Fragment page) {
        return laidOut((RecyclerView) page.getView().findViewById(R.id.rv_collection));
    }

    @Test
    public void selectedCollocationIsDeleted() {
        loginAs("13900000921", "pass0921");
        // Collecting before loginComplete means the login response already counts both, so the
        // collected count is 2.
        collect("1", "2");
        User<UserInfo> user = MineFragmentTest.loginComplete("13900000921", "pass0921");
        assertEquals(2, (int) user.getCollected());
        MainActivity main = MineFragmentTest.openMineTab();
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_fav)).getText().toString());
        click(main.findViewById(R.id.item_fav));
        final CollectionActivity activity = next(main);
        final ColloCollectFragment page = page(activity, ColloCollectFragment.class);
        // Three rows are the two collocations plus one extra row.
        await("two collected", () -> laidOut(page).getAdapter().getItemCount() == 3);

        RecyclerView rv = laidOut(page);
        // A long press starts selection with this row chosen, so the delete title reads 1.
        rv.getChildAt(0).performLongClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_title_delete)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_delete);

        // After the delete, two rows remain: one collocation plus the extra row. The survivor is
        // collocation 1, so the pressed row was the other one.
        await("one left", () -> {
            CollocationListAdapter adapter = (CollocationListAdapter) laidOut(page).getAdapter();
            return adapter.getItemCount() == 2 && adapter.getCollocations().get(0).collocationId.equals("1");
        });
        // The normal toolbar showing again marks the end of selection mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        // The cached user's collected count follows the delete, going from 2 to 1.
        assertEquals(1, (int) LegacyLocalCache.getInstance().getUser(user.getUid() + "").getCollected());
    }

    @Test
    public void deletingWithNothingSelectedOnlySaysSo() {
        loginAs("13900000922", "pass0922");
        collect("3");
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        final ColloCollectFragment page = page(activity, ColloCollectFragment.class);
        // Two rows are the single collocation plus the extra row.
        await("collected", () -> laidOut(page).getAdapter().getItemCount() == 2);

        View item = laidOut(page).getChildAt(0);
        item.performLongClick();
        laidOut(page);
        click(laidOut(page).getChildAt(0)); // unselects it again
        shadowOf(activity).clickMenuItem(R.id.action_delete);

        // The toast must tell the user nothing was chosen. The loading page must be left hidden.
        assertEquals(activity.getString(R.string.choose_none_collection), toastText());
        assertEquals(View.GONE, page.getView().findViewById(R.id.loading_page).getVisibility());
    }

    @Test
    public void deletingOfflineHidesTheSpinnerAndKeepsTheList() {
        loginAs("13900000924", "pass0924");
        collect("4");
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        final ColloCollectFragment page = page(activity, ColloCollectFragment.class);
        await("collected", () -> laidOut(page).getAdapter().getItemCount() == 2);

        laidOut(page).getChildAt(0).performLongClick();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline after selecting makes the delete request itself fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_delete);

        // Index 1 of request_error is the message the failure path shows for this case.
        final String offline = activity.getResources().getStringArray(R.array.request_error)[1];
        await("the failed delete", () -> offline.equals(toastText()));
        assertEquals(View.GONE, page.getView().findViewById(R.id.loading_page).getVisibility());
        // A failed delete keeps both rows.
        assertEquals(2, laidOut(page).getAdapter().getItemCount());
    }

    @Test
    public void collectedItemsArePaged() {
        loginAs("13900000923", "pass0923");
        // Twelve items, tb1001 to tb1012, are collected; that is more than one page.
        for (int i = 1001; i <= 1012; i++) {
            new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/collectItem", "item_tbid=tb" + i)
                    .toBlocking().first();
        }
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        final SingleCollectFragment page = page(activity, SingleCollectFragment.class);
        // Eleven rows are the first ten items plus the footer.
        final RecyclerView rv = page.getView().findViewById(R.id.rv_collection);
        // the first page and the footer
        await("first page", () -> rv.getAdapter().getItemCount() == 11);

        // The list gets a fixed 1080 by 400 size so scrollBy has room to move. Scrolling 4000
        // pixels reaches the end and loads the last two items, giving 12 items plus the footer, or
        // 13 rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        rv.scrollBy(0, 4000);
        await("second page", () -> rv.getAdapter().getItemCount() == 13);
    }
}
