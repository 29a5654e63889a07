// Stand-in for the android-styled-dialogs library's BaseDialogFragment: a support DialogFragment
// whose onCreateDialog runs build(Builder) and shows a plain Dialog with the title, the custom view
// and the negative and positive buttons (tagged "sdl_title", "sdl_button_negative",
// "sdl_button_positive") the subclass set. A button shows only when it has a text.
package com.avast.android.dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract Builder build(Builder initialBuilder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the default dialog theme and builds its views in code, whereas the real library
        // applies its own dialog theme and inflates a styled layout.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(build(new Builder(getActivity())).create());
        return dialog;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private View view;
        private CharSequence positiveText, negativeText;
        private View.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        View create() {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            if (title != null) {
                TextView tvTitle = new TextView(context);
                tvTitle.setTag("sdl_title");
                tvTitle.setText(title);
                tvTitle.setTextSize(20);
                root.addView(tvTitle);
            }
            if (view != null) {
                root.addView(view);
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            addButton(buttons, "sdl_button_negative", negativeText, negativeListener);
            addButton(buttons, "sdl_button_positive", positiveText, positiveListener);
            root.addView(buttons);
            return root;
        }

        private void addButton(LinearLayout parent, String tag, CharSequence text, View.OnClickListener listener) {
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setTag(tag);
            button.setText(text);
            button.setOnClickListener(listener);
            parent.addView(button);
        }
    }
}
