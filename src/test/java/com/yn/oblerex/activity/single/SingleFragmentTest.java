/*
 * Holds the Single tab's shared test helpers and its own tests. singleTab logs in, starts the app
 * and calls openSingleTab, which waits for five category tabs and ten hottest items. page lays out
 * a pager page at a phone's size so its lists create rows, items counts a page's items, and row
 * brings a list row into view. The tests walk categories, paging and second categories, and return
 * to the tab after visiting another one.
 */
package com.yn.oblerex.activity.single;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SingleFragmentTest extends AppTestCase {

    /** The page the pager shows at that position, laid out as on a phone screen. */
    static View page(ViewPager pager, int position) {
        PagerAdapter adapter = pager.getAdapter();
        // instantiateItem hands back the fragment the pager already holds at that position, so its
        // view is the one on screen.
        View v = ((Fragment) adapter.instantiateItem(pager, position)).getView();
        // A RecyclerView creates its child rows only during layout, so the page is measured and
        // laid out at 1080 by 1920 before any getChildAt call.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    static int items(View page) {
        RecyclerView rv = page.findViewById(R.id.rv_single);
        // One adapter row is not counted as an item, so eleven rows read as ten items.
        return rv.getAdapter().getItemCount() - 1;
    }

    /** Logs in, starts the app and opens the Single tab; waits for the hottest items. */
    static MainActivity singleTab(String cellphone) {
        loginAs(cellphone, "secret08");
        return openSingleTab(startApp());
    }

    /** Taps the Single tab and waits for its category tabs, then for the hottest items. */
    private static MainActivity openSingleTab(final MainActivity main) {
        click(main.findViewById(R.id.rb_single));
        await("category tabs", () -> {
            TabLayout tabs = main.findViewById(R.id.tab_single);
            return tabs != null && tabs.getTabCount() == 5;
        });
        final ViewPager pager = main.findViewById(R.id.vp_single);
        // Ten items is one full page of the hottest list.
        await("first page of the hottest", () -> items(page(pager, 0)) == 10);
        return main;
    }

    /** The list row at that position, scrolled into sight as a user would. */
    static View row(final RecyclerView rv, final int position) {
        rv.scrollToPosition(position);
        // After scrolling, the holder exists only once the list has been laid out again, so the
        // lookup is repeated until it appears.
        await("row " + position, () -> laidOut(rv).findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void singleTabListsCategoriesItemsPagesAndSecondCategories() {
        final MainActivity main = singleTab("13900000801");
        TabLayout tabs = main.findViewById(R.id.tab_single);
        assertEquals("最热", tabs.getTabAt(0).getText().toString());
        assertEquals("上装", tabs.getTabAt(1).getText().toString());

        final ViewPager pager = main.findViewById(R.id.vp_single);
        RecyclerView rv = page(pager, 0).findViewById(R.id.rv_single);
        assertEquals("纯棉圆领T恤", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Scrolling far down reaches the end of the first page, which loads the second page and
        // doubles the count to 20.
        rv.scrollBy(0, 3000);
        await("second page", () -> items(page(pager, 0)) == 20);

        tabs.getTabAt(1).select();
        // Runs main-looper work posted within the next 700 ms before the tops page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // the laid-out list may ask for the tops' second page: it is in before a sub-category is picked
        await("tops", () -> items(page(pager, 1)) >= 10
                && !((SinglePageFragment) pager.getAdapter().instantiateItem(pager, 1)).isLoading);
        View tops = page(pager, 1);
        RecyclerView second = tops.findViewById(R.id.rv_categories_second);
        // The tops page offers four second categories and starts on the one labelled "全部".
        assertEquals(4, second.getAdapter().getItemCount());
        assertEquals("全部", ((TextView) tops.findViewById(R.id.tv_categories_second)).getText().toString());

        click(tops.findViewById(R.id.ll_categories_second));
        // Lets the second-category list open for 400 ms, then looks the page up again so the click
        // reaches the list as it is now laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        second = page(pager, 1).findViewById(R.id.rv_categories_second);
        // The third second category narrows the tops page to four items and becomes its label.
        click(second.getChildAt(2));
        await("shirts", () -> items(page(pager, 1)) == 4);
        assertEquals("衬衫", ((TextView) page(pager, 1).findViewById(R.id.tv_categories_second)).getText().toString());
    }

    @Test
    public void singleTabShowsItsItemsAgainAfterAnotherTab() {
        final MainActivity main = singleTab("13900000806");
        click(main.findViewById(R.id.rb_recommend));
        // Runs pending main-looper work so the other tab is fully shown before switching back,
        // where openSingleTab's waits must pass again.
        shadowOf(Looper.getMainLooper()).idle();
        openSingleTab(main);
    }
}
