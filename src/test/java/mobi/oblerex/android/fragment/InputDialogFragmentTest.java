/*
 * Drives InputDialogFragment through its static show entry point inside a bare FragmentActivity
 * and checks what its DataHandler receives. The show helper builds the argument Bundle, records
 * each callback as "text/requestCode" in received, runs the main looper, and returns the fragment
 * found under InputDialogFragment.TAG. Each test taps the button tagged "sdl_button_positive",
 * which the BaseDialogFragment stub creates. It then checks the recorded answers and that the
 * fragment is gone.
 */
package mobi.oblerex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputDialogFragmentTest extends AppTestCase {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> received = new ArrayList<>();

    private DialogFragment show(FragmentActivity activity, String text) {
        Bundle args = new Bundle();
        args.putString("title", "修改昵称");
        args.putString("text", text);
        args.putString("posButton", "确定");
        args.putString("negButton", "取消");
        args.putInt("maxLength", 8);
        args.putInt("requestCode", 7);
        InputDialogFragment.show(activity, args, new InputDialogFragment.DataHandler() {
            @Override
            public void handleData(String v, int code) {
                received.add(v + "/" + code);
            }
        });
        // Idling the main looper runs any pending fragment transaction, so findFragmentByTag below
        // can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(InputDialogFragment.TAG);
    }

    @Test
    public void returnsWhatWasTypedWithTheRequestCode() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogFragment dialog = show(activity, "老名字");
        EditText input = (EditText) dialog.getDialog().findViewById(R.id.et_input);
        assertEquals("老名字", input.getText().toString());

        input.setText("新的名字很长很长很长");
        dialog.getDialog().getWindow().getDecorView().findViewWithTag("sdl_button_positive").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Ten characters were typed but maxLength is 8, so only the first eight arrive, together
        // with request code 7.
        assertEquals("[新的名字很长很长/7]", received.toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(InputDialogFragment.TAG));
    }

    @Test
    public void emptyInputClosesWithoutAnswer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogFragment dialog = show(activity, "");
        dialog.getDialog().getWindow().getDecorView().findViewWithTag("sdl_button_positive").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming an empty text dismisses the dialog without calling the handler at all.
        assertEquals(0, received.size());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(InputDialogFragment.TAG));
    }
}
