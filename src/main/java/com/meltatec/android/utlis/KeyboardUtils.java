/*
 * Soft-keyboard helpers built on the application's input method service. hideKeyboard asks the
 * system to hide the keyboard for a view's window and toggles once more if the reply says it is
 * still shown. hideActivityKeyboard supplies the focused view, or a new throwaway view, as that
 * window source.
 */
package com.meltatec.android.utlis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.meltatec.android.MyApplication;

public class KeyboardUtils {

    public static void toggleKeyboard() {
        // Uses the application context, so no activity is needed. Toggling with SHOW_FORCED shows
        // a hidden keyboard or hides a visible one.
        Object systemService = MyApplication.Companion.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

        ((InputMethodManager) systemService).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboard(View view) {
        Object systemService = MyApplication.Companion.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (systemService == null) {
            return;
        }

        ((InputMethodManager) systemService).hideSoftInputFromWindow(view.getWindowToken(), 0, new ResultReceiver(new Handler()) {
            // new Handler() binds to the looper of the thread calling hideKeyboard, so the result
            // arrives there; calling from a thread without a looper throws.
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // 键盘仍处于显示状态时再切换一次
                if (resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN || resultCode == InputMethodManager.RESULT_SHOWN) {
                    KeyboardUtils.toggleKeyboard();
                }
            }
        });
    }

    public static void hideActivityKeyboard(AppCompatActivity activity) {
        View keyboardView = activity.getCurrentFocus();
        if (keyboardView == null) {
            // A new, unattached View has a null window token, so the hide request is then made
            // without a window.
            keyboardView = new View(activity);
        }
        hideKeyboard(keyboardView);
    }

}
