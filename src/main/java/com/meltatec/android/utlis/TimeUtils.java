/*
 * Compares the current clock with an expiry that is either passed in or read from SpHelper.
 */
package com.meltatec.android.utlis;

/**
 * Token expiry checks.
 */
public class TimeUtils {

    /**
     * With fromToken true, exp is the token's expiry in epoch seconds (the check_token answer):
     * expired once that second is reached. With fromToken false, exp is ignored and the expiry
     * time stored at log-in (AppKeys.expireTimeKey, epoch milliseconds) decides; nothing stored
     * counts as expired.
     */
    public static boolean isExpired(int exp, boolean fromToken) {
        long now = System.currentTimeMillis();
        if (fromToken) {
            // The 1000L widens to long before multiplying, so seconds near the int limit don't
            // overflow. For example, exp 1700000000 becomes 1700000000000 ms.
            return now >= exp * 1000L;
        }
        return now >= SpHelper.getLong(AppKeys.expireTimeKey);
    }
}
