/*
 * Opens collocation 3 from the Recommend feed and exercises its detail screen. It checks the
 * labels, the price tags on the surface picture, the big picture view, and the purchase list
 * leading to a shop page that AlibcTrade records. It also covers collecting and uncollecting, the
 * profile check before collecting, and sharing to QQ and WeChat with the share credit read back
 * from user/credits. The last test opens the screen for an id the backend lacks and expects the
 * error page.
 */
package com.yn.oblerex.activity.collocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.recommend.RecommendFragmentTest;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.adapter.RecommendAdapter;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollocationDetailActivityTest extends AppTestCase {

    /** Launches the app and taps collocation 3 in the Recommend feed. */
    private static CollocationDetailActivity open(String cellphone, boolean completeProfile) {
        // The profile is saved over the API after login, so that with true the like tap passes the
        // profile check that the incomplete-profile test expects to hit.
        if (completeProfile) {
            loginAs(cellphone, "secret12");
            new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/saveUserInfo",
                    "for_who=1", "height=175", "weight=65", "age=30", "complexion=2").toBlocking().first();
        }
        MainActivity main = RecommendFragmentTest.openFeed(cellphone);
        RecyclerView rv = main.findViewById(R.id.rv_recommend);
        RecommendAdapter adapter = (RecommendAdapter) rv.getAdapter();
        // Walks the feed positions until one holds collocation 3, passing over positions that hold
        // no collocation.
        int pos = 0;
        while (adapter.getCollocationAt(pos) == null || !"3".equals(adapter.getCollocationAt(pos).collocationId)) {
            pos++;
        }
        click(RecommendFragmentTest.row(rv, pos));
        // Other activities may start first; awaitStarted drops them so that next builds the detail
        // screen.
        awaitStarted(CollocationDetailActivity.class);
        final CollocationDetailActivity detail = next(main);
        final ViewGroup labels = detail.findViewById(R.id.flow_label);
        // The labels fill in only once the details have loaded, so a first label means the screen
        // is ready.
        await("details", () -> labels.getChildCount() > 0);
        return detail;
    }

    @Test
    public void detailShowsPicturesTagsItemsAndOpensTheShop() {
        final CollocationDetailActivity detail = open("13800007201", false);
        ViewGroup labels = detail.findViewById(R.id.flow_label);
        assertEquals("春秋", ((TextView) labels.getChildAt(0)).getText().toString());
        final ViewGroup surface = detail.findViewById(R.id.layout_surface);
        // The price tags are added to the surface after the details, so the test waits for at
        // least six children.
        await("price tags", () -> surface.getChildCount() >= 1 + 5);
        RecyclerView pictures = detail.findViewById(R.id.rv_illustration);
        // 2 pictures, a title and the recommended collocations
        assertTrue(pictures.getAdapter().getItemCount() > 3);

        // the surface opens big, once its picture is in
        await("surface picture", surface::hasOnClickListeners);
        // The surface gets its click listener once its picture is in; the tap opens
        // BigSurfaceImageActivity, and a tap on its image finishes it.
        click(surface);
        BigSurfaceImageActivity big = next(detail);
        click(big.findViewById(R.id.iv));
        assertTrue(big.isFinishing());

        // buy: the items of the collocation, one opens in the shop (trade stand-in)
        click(detail.findViewById(R.id.vg_buy));
        ItemPurchaseActivity purchase = next(detail);
        final RecyclerView items = purchase.findViewById(R.id.rv_items);
        await("items", () -> items.getAdapter().getItemCount() >= 4 && items.findViewHolderForAdapterPosition(0) != null);
        // Cleared before the click, so the await sees only the page that this click opens.
        AlibcTrade.lastPage = null;
        click(items.findViewHolderForAdapterPosition(0).itemView);
        await("shop page", () -> AlibcTrade.lastPage != null);
        assertTrue(AlibcTrade.lastPage.itemId.startsWith("tb10"));
        // The item id prefix and the isv_code parameter tie the shop page to collocation 3.
        assertTrue(AlibcTrade.lastParams.get("isv_code").contains("collocationId:3"));
    }

    @Test
    public void collectAndUncollect() {
        CollocationDetailActivity detail = open("13800007202", true);
        final TextView count = detail.findViewById(R.id.tv_like);
        final ImageView like = detail.findViewById(R.id.iv_like);
        // The count is read as text: collecting adds one, and uncollecting must restore the exact
        // earlier text.
        final String before = count.getText().toString();
        click(detail.findViewById(R.id.ll_like));
        // Collected or not shows as the like image's resource, switching between md_liked and
        // md_like.
        await("collected", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.md_liked);
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(count.getText().toString()));
        click(detail.findViewById(R.id.ll_like));
        await("uncollected", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.md_like);
        assertEquals(before, count.getText().toString());
    }

    @Test
    public void collectWithAnIncompleteProfileAsksForIt() {
        CollocationDetailActivity detail = open("13800007203", false);
        click(detail.findViewById(R.id.ll_like));
        // Without a saved profile, the like tap starts SetBaseInfoActivity instead of collecting.
        await("base info page", () -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && SetBaseInfoActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void shareToQqEarnsTheShareCredit() {
        CollocationDetailActivity detail = open("13800007204", false);
        click(detail.findViewById(R.id.iv_share));
        // The share menu is a popup window, found as the application's latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.btn_share_qq));
        final String succeed = detail.getString(R.string.share_succeed);
        // Success shows in the app's own toast layout; its tv_toast_sub line carries the credit,
        // expected to contain 5.
        await("share toast", () -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && toast.getView() != null
                    && succeed.equals(((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString());
        });
        TextView points = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_sub);
        assertTrue(points.getText().toString().contains("5"));
    }

    @Test
    public void shareToWechatEarnsTheShareCreditForTheLink() throws Exception {
        CollocationDetailActivity detail = open("13800007205", false);
        click(detail.findViewById(R.id.iv_share));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.btn_share_wechat));

        // WeChat (its stand-in) answers the share at the app's WXEntryActivity.
        awaitStarted(WXEntryActivity.class);
        Intent fromWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The transaction extra is "shareWechat" followed by the shared link, so it shows which
        // link was shared.
        assertEquals("shareWechat" + AppConfig.webBaseUrl + "detail/3", fromWechat.getStringExtra(WXAPIFactory.EXTRA_TRANSACTION));
        // Building WXEntryActivity with that intent delivers the answer; the activity finishes at
        // once and shows the success toast.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(detail.getString(R.string.share_succeed), toastText());
        // The credit is recorded asynchronously, so user/credits is polled until the wechat entry
        // appears, and then its url must be the detail link.
        await("share credit", () -> sharedLink("wechat") != null);
        assertEquals(AppConfig.webBaseUrl + "detail/3", sharedLink("wechat"));
    }

    /** A link to a collocation the backend no longer has ends on the error page, not on the spinner. */
    @Test
    public void anUnknownCollocationShowsTheErrorPage() {
        loginAs("13800007206", "secret12");
        Bundle bundle = new Bundle();
        // The id travels in a Bundle under the extra "bundle"; the backend has no collocation
        // 9999.
        bundle.putString("collocationId", "9999");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollocationDetailActivity.class)
                .putExtra("bundle", bundle);
        CollocationDetailActivity detail = Robolectric.buildActivity(CollocationDetailActivity.class, intent).setup().get();
        final View error = detail.findViewById(R.id.net_error_page);
        // The screen must end on the error page, since a visible spinner alone would never satisfy
        // this wait.
        await("error page", () -> error.getVisibility() == View.VISIBLE);
    }
}
