package com.yn.oblerex.widget;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    /**
     * One Toast is reused, so new text replaces the one showing instead of queueing. The Context
     * from the first call is kept as its application Context.
     */
    private static Toast mToast;

    private MyToast() {
    }

    public static Toast getToast(Context context, String s) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(s);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        return mToast;
    }

    public static void showToast(Context context, String s) {
        getToast(context, s).show();
    }

    public static void hideToast() {
        if (mToast != null) mToast.cancel();
    }
}
