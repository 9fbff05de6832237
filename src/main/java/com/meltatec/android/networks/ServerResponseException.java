/*
 * Unchecked exception that carries the server's reply code next to its message, so a catcher can
 * read both.
 */
package com.meltatec.android.networks;

/** A reply whose code is not 200: the message is the server's. BaseObserver passes it to onBaseError. */
public class ServerResponseException extends RuntimeException {
    public final int code;

    public ServerResponseException(int code, String message) {
        super(message);
        this.code = code;
    }
}
