/*
 * Writes a 50x50 JPEG into the activity's cache directory and runs AsynAvatorBlurTask with its
 * path, an ImageView, a background View and the sizes 300 and 600. The test then checks that both
 * views end up showing a BitmapDrawable. It waits on the background and only then checks the
 * avatar, so the avatar is expected to be set no later than the background.
 */
package com.yn.oblerex.activity.mine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.yn.oblerex.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AsynAvatorBlurTaskTest extends AppTestCase {

    @Test
    public void avatarIsShownWithABlurredBackground() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "avatar.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A blank ARGB bitmap compressed to JPEG at quality 90 gives the task a real image file to
        // decode.
        Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before the task runs, so the file is complete when the task reads
        // it.
        out.close();
        final ImageView avatar = new ImageView(activity);
        final View background = new View(activity);

        new AsynAvatorBlurTask(activity, file.getPath(), avatar, background, 300, 600).execute();

        await("background", () -> background.getBackground() instanceof BitmapDrawable);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }
}
