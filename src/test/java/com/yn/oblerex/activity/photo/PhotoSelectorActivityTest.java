/*
 * Tests the photo picker against a fake media store. The Media provider answers every query with
 * one path column holding the paths given, and it is registered under MediaStore's authority
 * before the activity starts. The picker is opened with the camera cell shown and a limit of one.
 * The test checks the folder list and the grid count, picks one image, and expects that path back
 * as the result.
 */
package com.yn.oblerex.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.Spinner;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorActivityTest extends AppTestCase {

    /** The device's media store, holding the given image files. */
    public static class Media extends ContentProvider {
        /**
         * Static, so a test sets it before the provider is created; it starts empty, which makes
         * queries return no rows.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the DATA column is provided, so code that reads other columns would find none.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String image(String dir, String name) throws Exception {
        // Each path sits in the app's cache directory under the folder name, so the folder part
        // decides grouping, for example Camera or Download.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), dir + "/" + name);
        file.getParentFile().mkdirs();
        // Real empty files are created so each returned path exists on disk.
        file.createNewFile();
        return file.getPath();
    }

    @Test
    public void aPickedImageIsReturnedToTheCaller() throws Exception {
        Media.paths = new String[]{image("Camera", "a.jpg"), image("Download", "b.jpg"), image("Camera", "c.jpg")};
        // Registering under MediaStore.AUTHORITY routes the picker's image queries to Media.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // The extras turn on the camera cell, allow one pick and use select mode 0.
        Intent start = new Intent().putExtra("show_camera", true).putExtra("max_select_count", 1)
                .putExtra("select_count_mode", 0);
        PhotoSelectorActivity activity = Robolectric.buildActivity(PhotoSelectorActivity.class, start).setup().get();

        // "all" plus the two folders
        assertEquals(3, ((Spinner) activity.findViewById(R.id.sp_folder)).getAdapter().getCount());
        GridView grid = activity.findViewById(R.id.gv_images);
        // Four cells are the camera cell plus three images. Position 2 therefore holds the second
        // path, b.jpg.
        assertEquals(4, grid.getAdapter().getCount());

        // position 0 is the camera cell
        grid.performItemClick(null, 2, 2);

        // With a limit of one, a single pick finishes the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> picked = shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result");
        // The result list holds exactly the picked path, Media.paths[1].
        assertEquals(Arrays.asList(Media.paths[1]), picked);
    }
}
