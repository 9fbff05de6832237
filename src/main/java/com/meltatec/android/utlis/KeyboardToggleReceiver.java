package com.meltatec.android.utlis;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Toggles the keyboard when it was reported hidden.
 */
class KeyboardToggleReceiver extends ResultReceiver {

    @Override
    public void onReceiveResult(int i, Bundle bundle) {
        if (i == 1 || i == 3) {
            KeyboardUtils.toggleKeyboard();
        }
    }

    protected KeyboardToggleReceiver() {
        super((Handler) null);
    }
}
