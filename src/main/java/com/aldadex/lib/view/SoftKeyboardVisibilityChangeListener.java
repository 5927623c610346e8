/*
 * Callback interface with two no-argument methods, one for a soft keyboard hide event and one for
 * a show event.
 */
package com.aldadex.lib.view;

public interface SoftKeyboardVisibilityChangeListener {
    void onSoftKeyboardHide();

    void onSoftKeyboardShow();
}
