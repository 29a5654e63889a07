/*
 * Exercises the settings screen: its navigation links, logout, copying the app link, the feedback
 * red dot and the weather-push time picker. Each test logs in its own user. The logout test
 * reaches the screen through the Mine tab, and the others build it directly. The feedback test
 * steers FeedbackAPI through its static unreadCount and opened fields, so the unread count is
 * shared by every test in the class and is reset after each one.
 */
package com.yn.oblerex.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.bind.AccountSafeActivity;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.main.NormalWebActivity;
import com.yn.oblerex.activity.mine.MineFragmentTest;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestCase {

    /**
     * Resets the static unread count so a test that raised it cannot leave the red dot showing in
     * the next test.
     */
    @After
    public void noUnreadFeedback() {
        FeedbackAPI.unreadCount = 0;
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLoginPage() {
        MineFragmentTest.loginComplete("13900000961", "pass0961");
        MainActivity main = MineFragmentTest.openMineTab();
        click(main.findViewById(R.id.item_setting));
        final SettingActivity activity = next(main);

        click(activity.findViewById(R.id.ll_about_us));
        // getNextStartedActivity removes each intent as it is read, so the about-page and
        // account-safety intents are consumed here and the logout wait below only sees later
        // starts.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalWebActivity.class.getName(), about.getComponent().getClassName());
        click(activity.findViewById(R.id.ll_account_safe));
        assertEquals(AccountSafeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity.findViewById(R.id.tv_logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // Polls the queue of started activities, dropping any intent that is not the login page,
        // until the logout flow starts LoginRegActivity.
        await("login page", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginRegActivity.class.getName());
        });
        // After logout the stored token reads "0".
        assertEquals("0", AppUtils.getLocalToken(PreferenceManager.getDefaultSharedPreferences(activity)));
    }

    @Test
    public void sharingTheAppCopiesItsLink() {
        loginAs("13900000962", "pass0962");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        click(activity.findViewById(R.id.tv_share));
        // The share sheet is a PopupWindow, so it is found through the application shadow rather
        // than among the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.btn_share_link));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppConfig.appUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The confirmation uses a custom toast view, so its text is read from the tv_toast inside
        // it.
        assertEquals(activity.getString(R.string.have_copy),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void feedbackOpensAndUnreadRepliesShowTheRedDot() {
        loginAs("13900000963", "pass0963");
        // Set before setup so the unread count is already in place when the screen first checks
        // it.
        FeedbackAPI.unreadCount = 2;
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.red_dot_feedback).getVisibility());

        int opened = FeedbackAPI.opened;
        click(activity.findViewById(R.id.ll_feedback));
        // The static opened counter rises by one each time the feedback screen is launched, so the
        // test compares against the value read before the tap.
        assertEquals(opened + 1, FeedbackAPI.opened);

        // Back from the feedback screen with everything read, the dot goes.
        FeedbackAPI.unreadCount = 0;
        // Pausing and resuming reruns the screen's resume-time check, which now reads zero unread.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.red_dot_feedback).getVisibility());
    }

    @Test
    public void weatherPushTimeIsPickedAndSaved() {
        User<UserInfo> user = loginAs("13900000964", "pass0964");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        click(activity.findViewById(R.id.ll_weather_push_time));
        // The time picker is also a PopupWindow; its hour and minute pickers are set directly
        // before confirming.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) popup.getContentView().findViewById(R.id.np_hour)).setValue(8);
        ((NumberPicker) popup.getContentView().findViewById(R.id.np_minute)).setValue(6);
        click(popup.getContentView().findViewById(R.id.tv_confirm));
        // Confirming must dismiss the popup.
        assertFalse(popup.isShowing());

        final TextView time = activity.findViewById(R.id.tv_weather_push_time);
        await("push time shown", () -> "08:30".equals(time.getText().toString()));
        // The chosen time must also be saved in the locally cached user, not only shown.
        assertEquals("08:30", LegacyLocalCache.getInstance().getUser(user.getUid() + "").getPush_at());
    }
}
