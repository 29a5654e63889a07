/*
 * Fetches collocation "1" through the API service and builds a DetailsPagerAdapter from it inside
 * a ViewPager on a bare FragmentActivity, then checks both pages. Only the collocation's text tags
 * are handed to the adapter, together with its items and pictures. Page 0 should show a
 * RecyclerView with two illustrations. Page 1 should show a RecyclerView of the tag's items, whose
 * first row has a known title. A click on that row must reach the listener, which records items in
 * a list the test reads back.
 */
package com.yn.oblerex.activity.collocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.DetailsPagerAdapter;
import com.yn.oblerex.adapter.ItemAdapter;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.CollocationDetails;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsPagerFragmentsTest extends AppTestCase {

    @Test
    public void showsTheIllustrationsThenTheItemsOfATextTag() {
        CollocationDetails details = new DataManagerImpl().getApiService().getCollocationDetails("1")
                .toBlocking().first().getPayload();
        List<Tag> textTags = new ArrayList<>();
        // Tags are filtered to those whose type equals "text". Calling equals on the constant
        // means a tag with a null type is skipped instead of throwing.
        for (Tag tag : details.tags) if ("text".equals(tag.type)) textTags.add(tag);
        final List<Item> clicked = new ArrayList<>();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ViewPager pager = new ViewPager(activity);
        // The pager gets an id before the adapter is set because fragment pager adapters attach
        // each page's fragment to the container view by that id.
        pager.setId(R.id.container);
        activity.setContentView(pager);
        DetailsPagerAdapter adapter = new DetailsPagerAdapter(activity, activity.getSupportFragmentManager(),
                new ItemAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(Item item) {
                        clicked.add(item);
                    }
                }, textTags, details.items, details.getCollocationPics());
        pager.setAdapter(adapter);
        // Idling the main looper runs the pending fragment transactions, so the page views exist
        // before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getCount());
        assertEquals("搭配", adapter.getPageTitle(0));
        assertEquals("同系列单品", adapter.getPageTitle(1));
        // This relies on the first page's view being the pager's first child once the fragments
        // are attached.
        final RecyclerView pictures = (RecyclerView) pager.getChildAt(0).findViewById(R.id.rv_illustration);
        await("the illustrations", () -> pictures.getChildCount() == 2);

        // Switching without smooth scrolling and then idling again gives the second page a view
        // that can be read as child 1.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView items = (RecyclerView) pager.getChildAt(1);
        // At least two rows are required, not exactly two, so any extra rows do not fail the wait.
        await("the tag's items", () -> items.getChildCount() >= 2);
        TextView first = (TextView) items.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("飞行员夹克", first.getText().toString());
        click(items.getChildAt(0));
        // The item reaches the list only through the OnItemClickListener passed to the adapter, so
        // this proves the row click is routed there.
        assertEquals("tb1010", clicked.get(0).itemTbid);
    }
}
