/*
 * Checks what happens when the rl_goto_uullnn row is tapped with no active network. The second
 * entry of the request_error array should show as a toast, the loading dialog should close and the
 * screen should stay open. The main looper is idled right after setup so start-up work runs while
 * the network is still present.
 */
package com.yn.oblerex.activity.userInfo;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivityTest;
import com.yn.oblerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetBaseInfoActivityTest extends AppTestCase {


    @Test
    public void withoutNetworkTheLoadingDialogCloses() {
        loginAs("13900000631", "pass0631");
        SetBaseInfoActivity activity = Robolectric.buildActivity(SetBaseInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only now is the active network cleared, so just the tap meets the missing connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        click(activity.findViewById(R.id.rl_goto_uullnn));

        // The expected text is read from resources at index 1, so the check follows the string
        // array rather than a copied message.
        final String noNetwork = activity.getResources().getStringArray(R.array.request_error)[1];
        await("no network shown", () -> noNetwork.equals(toastText()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
