/*
 * Keeps one shared Toast so a new message replaces the text already on screen instead of queueing
 * another toast. The first call creates it from the application context, and later calls reuse it
 * with new text.
 */
package mobi.oblerex.android.widget;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    private static Toast mToast = null;

    private MyToast() {
    }
    public static Toast getToast(Context context, String hint) {
        if (mToast == null) {
    	// The application context keeps the static field from holding on to the calling activity.
    	mToast = Toast.makeText(context.getApplicationContext(), hint, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(hint);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        return mToast;
    }
    public static void showToast(Context context, String hint) {
	getToast(context, hint).show();
    }
    public static void hideToast() {
        if (mToast != null) {
    	mToast.cancel();
        }
    } 
}
