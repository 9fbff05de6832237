/*
 * Wraps a single step: it looks up the notification service from the context it was given and
 * cancels every notification the app has posted.
 */
package badge;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Removes this app's notifications from the status bar, which also clears the icon badge on
 * launchers that count notifications.
 */
public class BadgeCleaner {
    private final Context context;

    public BadgeCleaner(Context context) {
        this.context = context;
    }

    public void clear() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and in that case the cancel is skipped instead of
        // throwing.
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
