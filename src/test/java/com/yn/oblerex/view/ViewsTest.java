/*
 * Unit-tests three custom views built outside any activity with an empty attribute set.
 * MyRadioGroup keeps one checked button even when buttons sit in nested rows.
 * SoftListenLinearLayout reports keyboard show and hide from height changes across layout passes.
 * SmoothRecyclerView sums scroll deltas and restarts the sum when the direction turns. Each test
 * records listener calls in a list and compares its string form, so both order and count are
 * checked.
 */
package com.yn.oblerex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.yn.oblerex.view.keyboard.SoftKeyboardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AttributeSet attrs = Robolectric.buildAttributeSet().build();

    /**
     * Adds a radio button with the given id to a row; check() and the listener both work by that
     * id.
     */
    private RadioButton button(LinearLayout row, int id) {
        RadioButton b = new RadioButton(context);
        b.setId(id);
        row.addView(b);
        return b;
    }

    @Test
    public void radioGroupKeepsOneButtonCheckedAcrossRows() {
        LinearLayout row1 = new LinearLayout(context), row2 = new LinearLayout(context);
        RadioButton a = button(row1, 11), b = button(row1, 12), c = button(row2, 21);
        MyRadioGroup group = new MyRadioGroup(context, attrs);
        group.addView(row1);
        group.addView(row2);
        final List<Integer> checked = new ArrayList<>();
        group.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup g, int checkedId) {
                checked.add(checkedId);
            }
        });

        // The buttons sit one level down inside rows, so this relies on the group reaching nested
        // children. Trace: check(11) logs 11, clicking c logs 21 and unchecks a, check(21) logs
        // nothing, and clicking b logs 12 and unchecks c, giving [11, 21, 12].
        group.check(11);
        c.performClick();
        assertFalse(a.isChecked());
        assertTrue(c.isChecked());
        // Checking the checked one again changes nothing.
        group.check(21);
        b.performClick();
        assertFalse(c.isChecked());
        assertEquals("[11, 21, 12]", checked.toString());
    }

    @Test
    public void keyboardIsSeenFromTheLayoutShrinkingAndGrowing() {
        SoftListenLinearLayout layout = new SoftListenLinearLayout(context, attrs);
        final List<String> events = new ArrayList<>();
        layout.setOnSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void onSoftKeyboardShow() {
                events.add("show");
            }

            @Override
            public void onSoftKeyboardHide() {
                events.add("hide");
            }
        });
        int full = context.getResources().getDisplayMetrics().heightPixels;
        // Across the heights full, full minus 10, half and full, exactly one show and then one
        // hide are expected. So the 10-pixel dip must not produce events of its own.
        int[] heights = {full, full - 10, full / 2, full};
        for (int h : heights) {
            // Each height is applied as an exact measure followed by a layout pass, as a window
            // resize would do.
            layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 480, h);
        }
        assertEquals("[show, hide]", events.toString());
    }

    @Test
    public void scrollAccumulatesUntilTheDirectionTurns() {
        SmoothRecyclerView rv = new SmoothRecyclerView(context, attrs);
        final List<Integer> offsets = new ArrayList<>();
        rv.setCallback(new SmoothRecyclerView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                offsets.add(scrollY);
            }
        });
        // Trace: 30 then 20 sums to 50 and reports 30 and 50. The -15 turns the direction, so the
        // sum restarts at -15 while the reported offset goes on to 35 (50 minus 15).
        rv.onScrolled(0, 30);
        rv.onScrolled(0, 20);
        assertEquals(50, rv.getDyAccumulate());
        rv.onScrolled(0, -15);
        assertEquals(-15, rv.getDyAccumulate());
        assertEquals("[30, 50, 35]", offsets.toString());
    }
}
