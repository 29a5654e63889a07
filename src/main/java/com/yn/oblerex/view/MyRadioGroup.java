/*
 * Keeps at most one RadioButton in the whole subtree checked, with the checked id held in
 * checkedId. Each RadioButton inside a child at the moment that child is added gets the shared
 * childListener. A tap arrives through childListener and a programmatic change through check; both
 * end in setCheckedId, which unchecks the old button, stores the id and notifies the listener.
 * protectFromCheckedChange wraps every setChecked the group makes itself, so those changes don't
 * loop back into setCheckedId.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that keeps one RadioButton checked, like RadioGroup, also when the buttons sit
 * in nested layouts (rows). Every change of the checked id, programmatic check(int) included,
 * goes to the listener.
 */
public class MyRadioGroup extends LinearLayout {

    private int checkedId = View.NO_ID;
    /**
     * True only while setCheckedStateForView is changing a button.
     */
    private boolean protectFromCheckedChange = false;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored because setCheckedId already unchecks the previous button
            // itself.
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Buttons are wired only here, so only the descendants the child has at the moment it is
        // added are found.
        attachButtons(child);
    }

    private void attachButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(childListener);
            // A button that is already checked becomes the group's choice; if two arrive checked,
            // the later one wins and setCheckedId unchecks the earlier one.
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachButtons(group.getChildAt(i));
            }
        }
    }

    public void check(int id) {
        // Checking the current id again does nothing; check(View.NO_ID) skips to setCheckedId,
        // which clears the selection and reports NO_ID.
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        if (id != View.NO_ID) {
            // Checked under the guard, so childListener stays silent; setCheckedId then unchecks
            // the old button and sends the single notification.
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        // Equal ids return here, so the listener hears each change once. Example: A is checked and
        // the user taps B; childListener calls setCheckedId(B), A is unchecked under the guard,
        // checkedId becomes B and the listener gets B.
        if (id == checkedId) {
            return;
        }
        if (checkedId != View.NO_ID) {
            setCheckedStateForView(checkedId, false);
        }
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, so buttons inside nested rows are found; a view
        // that isn't a RadioButton is left untouched.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            protectFromCheckedChange = true;
            ((RadioButton) checkedView).setChecked(checked);
            protectFromCheckedChange = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
