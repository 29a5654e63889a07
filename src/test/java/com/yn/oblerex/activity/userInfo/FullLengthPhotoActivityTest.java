/*
 * Tests the full-length body photo screen: replacing the photo through the photo selector and
 * uploading it, and skipping while offline. The first test answers the selector's result with a
 * JPEG it writes to the cache directory, then saves. The second starts with the profile values as
 * extras, cuts the network after setup and taps skip. Results and errors arrive asynchronously, so
 * each outcome is awaited through a toast or the finishing state.
 */
package com.yn.oblerex.activity.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.mine.MineFragmentTest;
import com.yn.oblerex.activity.photo.PhotoSelectorActivity;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FullLengthPhotoActivityTest extends AppTestCase {

    @Test
    public void pickedPhotoReplacesTheBodyPicture() throws Exception {
        final User<UserInfo> user = MineFragmentTest.loginComplete("13900000915", "pass0915");
        final FullLengthPhotoActivity activity = Robolectric.buildActivity(FullLengthPhotoActivity.class,
                new Intent().putExtra("isReset", true)).setup().get();
        final ImageView photo = activity.findViewById(R.id.iv_full_length);
        final Drawable before = photo.getDrawable();

        click(photo);
        // Tapping the photo starts PhotoSelectorActivity for a result; the intent is kept so the
        // reply can be matched to that request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        File file = new File(activity.getCacheDir(), "body.jpg");
        // A 60 by 120 bitmap compressed as JPEG at quality 90 gives the screen a real image file
        // to load.
        Bitmap bitmap = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // The selector's reply carries the chosen file paths as a string list under select_result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // The drawables are compared by identity, so the wait ends once the view holds a different
        // drawable from the one shown before.
        await("photo shown", () -> photo.getDrawable() != before);

        click(activity.findViewById(R.id.btn_save));
        await("uploaded", activity::isFinishing);
        assertEquals(activity.getString(R.string.succeed_to_upload_full_length), toastText());
        // A successful upload leaves a non-empty body picture stored for the cached user.
        assertTrue(LegacyLocalCache.getInstance().getUser(user.getUid() + "").getBody_pic().length() > 0);
    }

    @Test
    public void skippingWithoutNetworkClosesTheLoadingDialog() {
        loginAs("13900000916", "pass0916");
        Intent start = new Intent().putExtra("height", 175).putExtra("weight", 70).putExtra("age", 25).putExtra("skin", 2);
        FullLengthPhotoActivity activity = Robolectric.buildActivity(FullLengthPhotoActivity.class, start).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut only after setup, so the skip request is the one that meets the
        // offline state.
        shadowOf(cm).setActiveNetworkInfo(null);

        click(activity.findViewById(R.id.tv_skip));

        final String noNetwork = activity.getResources().getStringArray(R.array.request_error)[1];
        await("error shown", () -> noNetwork.equals(toastText()));
        // The loading dialog must be dismissed once the error comes back, and the screen must stay
        // open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
