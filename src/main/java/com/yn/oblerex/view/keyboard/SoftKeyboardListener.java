/*
 * Told by a layout when the soft keyboard shows or hides.
 */
package com.yn.oblerex.view.keyboard;

public interface SoftKeyboardListener {
    void onSoftKeyboardShow();

    void onSoftKeyboardHide();
}
