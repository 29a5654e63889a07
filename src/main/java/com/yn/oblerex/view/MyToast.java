/*
 * Reuses one static Toast for every message, so a new message replaces the text of the toast on
 * screen instead of queueing another.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	private static Toast mToast;	

	private MyToast() {
	}
	
	public static Toast getToast(Context context, String text) {
		if (mToast == null) {
			// The application context is used because the static Toast outlives the caller.
			mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		
		return mToast;
	}
	
	public static void showToast(Context context, String text) {
		getToast(context, text).show();
	}
	
	public static void hideToast() {		
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
