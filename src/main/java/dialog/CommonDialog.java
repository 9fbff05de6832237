package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Two-button decision dialog (title, message, positive and negative button). It cannot be
 * dismissed with back or an outside tap, so one of the buttons always answers.
 */
public class CommonDialog {

    /** The button the user chose. */
    public interface ButtonCallback {
        void onPositiveClick();

        void onNegativeClick();
    }

    public void showDialog(Activity activity, String title, String message, String positiveText,
                           String negativeText, ButtonCallback callback) {
        build(activity, title, message, positiveText, negativeText, callback);
    }

    /** Like showDialog, for a message with ClickableSpans: its links are made tappable. */
    public void showSpannableDialog(Activity activity, String title, CharSequence message, String positiveText,
                                    String negativeText, ButtonCallback callback) {
        AlertDialog dialog = build(activity, title, message, positiveText, negativeText, callback);
        if (dialog != null) {
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private AlertDialog build(Activity activity, String title, CharSequence message, String positiveText,
                              String negativeText, final ButtonCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onNegativeClick();
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
