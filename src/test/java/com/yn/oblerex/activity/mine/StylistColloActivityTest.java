/*
 * Checks the stylist's own collocation grid. The test logs in as a seeded stylist with six
 * collocations and praises one of them first, so its like count is known. It then checks the price
 * and like shown on that collocation's cell. Finally it opens the first cell and checks that the
 * detail screen starts with the right collocation id.
 */
package com.yn.oblerex.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.net.MyNetReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StylistColloActivityTest extends AppTestCase {

    @Test
    public void listsTheStylistsCollocationsAndOpensOne() {
        // seed stylist 9001 has an account and six collocations (ids 1, 3, 5, 7, 9, 11)
        loginAs("19900009001", "stylist9001");
        // With state=0 the request praises collocation 3, which makes up the single like checked
        // below.
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/praiseCollocation", "collocation_id=3", "state=0")
                .toBlocking().first();

        StylistColloActivity activity = Robolectric.buildActivity(StylistColloActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_collocation);
        // Seven rows means the six collocations plus one extra row. The child-count check makes
        // sure cells are actually laid out before they are read.
        await("the collocation grid", () -> rv.getAdapter().getItemCount() == 7 && rv.getChildCount() > 1);
        // collocation 3: its four items' prices summed, and its one praise (the stylist's own)
        assertEquals("¥1016.00", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_price)).getText().toString());
        assertEquals("1", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_like)).getText().toString());

        click(rv.getChildAt(0));
        // Peeking leaves the intent queued, so next() below can still start the detail screen from
        // it.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(CollocationDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getBundleExtra("bundle").getString("collocationId"));
        CollocationDetailActivity detail = next(activity);
        // The detail screen must stay open with the id it was given.
        assertEquals(false, detail.isFinishing());
    }
}
