package loading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The app's one loading dialog: show(Context) opens a spinner on that screen, hide()/dismiss() close it. */
public class LoadingManager {
    private static final LoadingManager INSTANCE = new LoadingManager();
    private ProgressDialog dialog;

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        if (dialog != null && dialog.isShowing() && dialog.getContext() == context) return;
        hide();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException windowGone) {
                // the screen went away first
            }
            dialog = null;
        }
    }

    public void dismiss() {
        hide();
    }
}
