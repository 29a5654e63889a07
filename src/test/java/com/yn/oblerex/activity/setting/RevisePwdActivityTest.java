/*
 * Changes the logged-in user's password through the SMS-code flow and proves the change against
 * the backend. The save is first tried with a confirmation that differs, which must only show a
 * toast. It is then tried with a matching one, which must finish the screen, and a fresh API login
 * with the new password confirms the change.
 */
package com.yn.oblerex.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.data.DataManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RevisePwdActivityTest extends AppTestCase {

    @Test
    public void passwordIsChangedAfterTheSmsCode() {
        loginAs("13900000991", "pass0991");
        final RevisePwdActivity activity = Robolectric.buildActivity(RevisePwdActivity.class).setup().get();
        // The phone number is shown with its middle four digits masked.
        assertEquals("账户 139****0991", ((TextView) activity.findViewById(R.id.tv_cellphone)).getText().toString());

        click(activity.findViewById(R.id.btn_send_sms));
        final String sent = activity.getString(R.string.auth_code_already_send);
        await("sms sent", () -> sent.equals(toastText()));
        // Uses the code the backend issued to that number, so the send step must have completed
        // first.
        type(activity.findViewById(R.id.et_auth), backend.smsCode("13900000991"));
        type(activity.findViewById(R.id.et_new_password), "new=pass991");

        // the two passwords must match
        type(activity.findViewById(R.id.et_new_password_confirm), "newpass999");
        click(activity.findViewById(R.id.btn_save));
        assertEquals(activity.getString(R.string.pwd_not_same), toastText());

        type(activity.findViewById(R.id.et_new_password_confirm), "new=pass991");
        click(activity.findViewById(R.id.btn_save));
        await("changed", activity::isFinishing);
        assertEquals(activity.getString(R.string.revise_pwd_success), toastText());
        // Logs in straight through the API service; a non-null payload means the backend now
        // accepts the new password.
        assertNotNull(new DataManagerImpl().getApiService().login("13900000991", "new=pass991", "test-device")
                .toBlocking().first().getPayload());
    }
}
