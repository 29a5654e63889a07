/*
 * Tests for the invite-friend screen. The first test logs in with a complete profile, reaches the
 * screen from the Mine tab and waits for the share token to fill the invite summary. It then
 * shares through QQ and checks both the credit toast and the shared link. The second test builds
 * the screen directly and presses the share-link button twice: once online, once with no active
 * network. The two runs must put different links on the clipboard.
 */
package com.yn.oblerex.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest extends AppTestCase {

    @Test
    public void shareTokenIsShownAndSharedThroughQq() throws Exception {
        // A complete profile is needed here because the Mine tab sends an incomplete one to the
        // base-info screen instead of showing its items.
        MineFragmentTest.loginComplete("13900000941", "pass0941");
        MainActivity main = MineFragmentTest.openMineTab();
        click(main.findViewById(R.id.item_invite));
        final InviteFriendActivity activity = next(main);
        final TextView invite = activity.findViewById(R.id.tv_invite);
        // The summary gets its fixed prefix only once the token request has answered, so the
        // exact-text check below would race without this wait.
        await("share token", () -> invite.getText().toString().startsWith("已成功邀请"));
        assertEquals("已成功邀请0人，累计获得0帅币", invite.getText().toString());

        click(activity.findViewById(R.id.btn_share_qq));
        final String succeed = activity.getString(R.string.share_succeed);
        await("share credited", () -> succeed.equals(toastText()));
        // The toast's sub line must mention the credit of 5; only containment is checked, so the
        // wording around the number may change.
        assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_sub)).getText()
                .toString().contains("5"));
        // the whole link, with its token after "=", is the one credited
        assertTrue(sharedLink("qq").matches(java.util.regex.Pattern.quote(backend.baseUrl() + "invite?token=") + "[0-9a-f]{32}"));
    }

    @Test
    public void theShortLinkIsCopiedAndWithoutNetworkTheLongOne() {
        loginAs("13900000942", "pass0942");
        // Built directly with a plain login, since this test does not go through the Mine tab.
        final InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        final TextView invite = activity.findViewById(R.id.tv_invite);
        await("share token", () -> invite.getText().toString().startsWith("已成功邀请"));
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        click(activity.findViewById(R.id.btn_share_link));
        // The hasPrimaryClip guard matters because the clipboard is empty until the first copy
        // lands.
        await("short link copied", () -> clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(backend.baseUrl() + "s/"));
        assertEquals(activity.getString(R.string.have_copy), toastText());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must fall back to copying the long token link.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(activity.findViewById(R.id.btn_share_link));
        // The earlier short link is still on the clipboard, so this waits until the new copy
        // replaces it.
        await("long link copied", () -> clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .startsWith(backend.baseUrl() + "invite?token"));
    }
}
