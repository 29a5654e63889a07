/*
 * Checks that the base-info editor round-trips the profile. Tapping the base-info row on the
 * user-info screen starts the editor for a result, carrying the current height. Saving there
 * finishes the editor with RESULT_OK and leaves the same height, age and complexion in the cached
 * profile. The editor is built from the intent captured on the first screen, so it gets exactly
 * the extras that screen sends.
 */
package com.yn.oblerex.activity.userInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.mine.MineFragmentTest;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetBaseInfoActivityTest extends AppTestCase {

    @Test
    public void baseInfoIsSavedFromTheEditor() {
        final User<UserInfo> user = MineFragmentTest.loginComplete("13900000917", "pass0917");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info.findViewById(R.id.rl_base_info));
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        // Stripping ".00" lets both "175" and "175.00" match, so the check holds however many
        // decimals the height is formatted with.
        assertEquals("175", edit.getStringExtra("height").replace(".00", ""));

        final ResetBaseInfoActivity activity = Robolectric.buildActivity(ResetBaseInfoActivity.class, edit).setup().get();
        click(activity.findViewById(R.id.btn_save));

        // The save finishes asynchronously, so the result code and the cache are read only once
        // the editor is finishing.
        await("saved", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserInfo saved = LegacyLocalCache.getInstance().getUserInfo(user.getUid() + "");
        assertEquals("175", saved.getHeight().replace(".00", ""));
        assertEquals("25", saved.getAge());
        assertEquals("2", saved.getComplexion());
    }
}
