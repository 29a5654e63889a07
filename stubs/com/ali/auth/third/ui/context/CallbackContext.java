// Stand-in for the Alibaba sign-in SDK's CallbackContext: AlibcLogin answers at once, so no
// activity result is left to deliver.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
