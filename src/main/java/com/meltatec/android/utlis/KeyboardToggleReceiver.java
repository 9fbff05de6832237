/*
 * Result receiver for input-method requests. When the system reports the keyboard hidden, whether
 * it just hid or was already hidden, it calls KeyboardUtils.toggleKeyboard so the keyboard shows
 * again.
 */
package com.meltatec.android.utlis;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * Toggles the keyboard when it was reported hidden.
 */
class KeyboardToggleReceiver extends ResultReceiver {

    @Override
    public void onReceiveResult(int resultCode, Bundle bundle) {
        if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN || resultCode == InputMethodManager.RESULT_HIDDEN) {
            KeyboardUtils.toggleKeyboard();
        }
    }

    protected KeyboardToggleReceiver() {
        // With a null Handler, onReceiveResult runs on whichever thread delivers the result.
        super((Handler) null);
    }
}
