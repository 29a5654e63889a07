/*
 * Checks that the figure screen stores the chosen radio buttons as numeric codes in the signed-in
 * user's cached profile, and checks them again when the screen is reopened. The test signs in,
 * taps the narrow-shoulder and oval-face options, and confirms with the menu item. It waits for
 * the activity to finish with RESULT_OK, reads the profile back from LegacyLocalCache, and starts
 * a second FigureActivity to see that the same buttons are checked.
 */
package mobi.oblerex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FigureActivityTest extends AppTestCase {

    @Test
    public void savesTheCheckedFeatureCodesAndShowsThemAgain() {
        loginAs("13710100021", "secret21");

        final FigureActivity figure = Robolectric.buildActivity(FigureActivity.class).setup().get();
        click(figure.findViewById(R.id.rb_s_narrow));
        click(figure.findViewById(R.id.rb_f_oval));
        shadowOf(figure).clickMenuItem(R.id.action_ok);
        // Saving finishes the activity, so isFinishing signals that the save completed, and the
        // result code is read only after that.
        await("the saved profile", figure::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(figure).getResultCode());

        UserInfo info = LegacyLocalCache.getInstance().getUserInfo("");
        assertEquals("2", info.getShoulder());
        assertEquals("3", info.getFace_type());
        // a group left unchecked goes out as 0, no choice
        assertEquals("0", info.getBelly());
        assertEquals("0", info.getHumpback());

        FigureActivity again = Robolectric.buildActivity(FigureActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_s_narrow)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_f_oval)).isChecked());
        // A checked wide button here would mean the shoulder group had restored more than one
        // choice.
        assertFalse(((RadioButton) again.findViewById(R.id.rb_s_wide)).isChecked());
    }
}
