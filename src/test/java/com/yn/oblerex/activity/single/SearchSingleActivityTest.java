/*
 * Drives the item search screen opened from the Single tab. It covers an empty query, a query with
 * results and one with none, then the saved-search list and its clear button. The search helper
 * types the text and then fires the keyboard's search action, which is how the screen starts a
 * query. Queries finish asynchronously, so results are awaited rather than asserted at once.
 */
package com.yn.oblerex.activity.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchSingleActivityTest extends AppTestCase {

    private static void search(TextView box, String query) {
        type(box, query);
        // Calls onEditorAction so the field's editor-action listener sees IME_ACTION_SEARCH, as
        // when the keyboard's search key is pressed.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsResultsKeepsRecordsAndSaysWhenNothingIsFound() {
        final MainActivity main = SingleFragmentTest.singleTab("13900000802");
        click(main.findViewById(R.id.iv_search));
        final SearchSingleActivity activity = next(main);
        TextView box = activity.findViewById(R.id.et_search);

        // An empty box searches nothing.
        search(box, "");
        // The loading page stays hidden, so no request was started for the empty box.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_page).getVisibility());

        search(box, "衬衫");
        await("results", () -> activity.findViewById(R.id.appbar).getVisibility() == View.VISIBLE);
        TabLayout tabs = activity.findViewById(R.id.tab_single);
        // The results come in two tabs, and the second carries the category label checked next.
        assertEquals(2, tabs.getTabCount());
        assertEquals("上装", tabs.getTabAt(1).getText().toString());
        final ViewPager pager = activity.findViewById(R.id.vp_single);
        await("found items", () -> SingleFragmentTest.items(SingleFragmentTest.page(pager, 0)) == 4);

        search(box, "不存在的单品");
        await("empty page", () -> activity.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.view_search_result_empty),
                ((TextView) activity.findViewById(R.id.tv_empty)).getText().toString());

        // Typing without searching brings up the saved-search list; one record is expected for
        // this partial text.
        type(box, "衬");
        RecyclerView records = activity.findViewById(R.id.rv_record);
        assertEquals(View.VISIBLE, records.getVisibility());
        assertEquals(1, records.getAdapter().getItemCount());

        click(activity.findViewById(R.id.tv_clean));
        assertEquals(View.GONE, records.getVisibility());
        // Clearing also empties the locally cached records, not just the list on screen.
        assertTrue(LegacyLocalCache.getInstance().searchRecords("").isEmpty());
    }
}
