/*
 * Drives four edits on the user-info screen: the nickname dialog, the avatar pick-and-crop chain,
 * the body-form popup and the style screen. Each test logs in first, so the screen has a cached
 * user. It then compares what the screen starts or shows with what LegacyLocalCache holds
 * afterwards under the user's uid. Saves land asynchronously, so the tests wait on the cache or a
 * view before asserting.
 */
package com.yn.oblerex.activity.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.mine.MineFragmentTest;
import com.yn.oblerex.activity.photo.PhotoSelectorActivity;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends AppTestCase {

    @Test
    public void nicknameIsChangedOnTheServerAndCached() {
        final User<UserInfo> user = MineFragmentTest.loginComplete("13900000911", "pass0911");
        MainActivity main = MineFragmentTest.openMineTab();
        // The screen is reached through the edit menu item rather than built directly, so this
        // test also covers the route from the main screen.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        UserInfoActivity activity = next(main);

        click(activity.findViewById(R.id.rl_nick));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type((EditText) dialog.findViewById(R.id.et_input), "阿领");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // The wait is on the cached user, not on the label, because the cache changes only once
        // the save has gone through. The label and the toast are checked after that.
        await("nickname saved", () -> "阿领".equals(LegacyLocalCache.getInstance().getUser(user.getUid() + "").getUname()));
        assertEquals("阿领", ((TextView) activity.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals(activity.getString(R.string.revise_succeed), toastText());
    }

    @Test
    public void pickedAvatarIsCroppedAndUploaded() throws Exception {
        final User<UserInfo> user = MineFragmentTest.loginComplete("13900000912", "pass0912");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        click(activity.findViewById(R.id.rl_avatar));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // The selector is started for a result with select_count_mode 0, and the test pins that
        // exact extra.
        assertEquals(0, pick.getIntExtra("select_count_mode", -1));

        // the picker answers as the system would, with the chosen file
        File picked = writeJpeg(new File(activity.getCacheDir(), "picked.jpg"));
        // The answer carries the chosen path in the select_result string list, which is the key
        // the screen reads the selected paths from.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));

        // the crop screen writes its output where it was asked to
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // EXTRA_OUTPUT names the file the crop should fill. Writing a real JPEG there gives the
        // screen a readable image when the crop result arrives with no data intent.
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        // String.valueOf turns a missing avatar into "null", so the comparison also works for a
        // user who had no avatar before.
        final String before = String.valueOf(user.getAvatar());
        await("avatar saved", () -> !before.equals(String.valueOf(LegacyLocalCache.getInstance().getUser(user.getUid() + "").getAvatar())));
        assertEquals(activity.getString(R.string.revise_succeed), toastText());
    }

    @Test
    public void bodyWorriesAreSavedFromThePopup() {
        final User<UserInfo> user = MineFragmentTest.loginComplete("13900000913", "pass0913");
        final UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        click(activity.findViewById(R.id.rl_form));
        // The form editor is a PopupWindow rather than an activity, so it is taken as the latest
        // popup from the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.cb_big_belly));
        click(popup.getContentView().findViewById(R.id.btn_save));

        final String bigBelly = activity.getString(R.string.big_belly);
        await("form shown", () -> ((TextView) activity.findViewById(R.id.tv_form)).getText().toString().contains(bigBelly));
        // Checking the big_belly box stores "1" in the belly field of the cached profile.
        assertEquals("1", LegacyLocalCache.getInstance().getUserInfo(user.getUid() + "").getBelly());
        // A successful save also dismisses the popup.
        assertTrue(!popup.isShowing());
    }

    /** A user whose profile is not stored yet can still open the style choice. */
    @Test
    public void styleOpensForAUserWithoutAStoredProfile() {
        loginAs("13900000919", "pass0919");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(activity.findViewById(R.id.rl_style));
        // A plain start, not one for a result, is expected here, so getNextStartedActivity is
        // used.
        assertEquals(ChooseStyleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Writes a 40 by 40 ARGB bitmap as a JPEG at quality 90 and returns the same file. Parent
     * directories are created first because the crop output path can point into a folder that does
     * not exist yet.
     */
    private static File writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
