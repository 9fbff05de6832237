/*
 * Keeps one eagerly built instance whose single int every caller reads through getStatus and
 * writes through setState; nothing else changes the value.
 */
package app.resource;

/**
 * Process-wide start state. It is -1 in a new process until the launch screen
 * (ShowAgreementActivity) sets 1, so a screen that Android restores after killing the process
 * sees -1 and can send the user back through the start.
 */
public class AppStatus {
    private static final AppStatus INSTANCE = new AppStatus();

    private int status = -1;

    public static AppStatus getInstance() {
        return INSTANCE;
    }

    public int getStatus() {
        return status;
    }

    public void setState(int status) {
        this.status = status;
    }
}
