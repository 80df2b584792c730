package app.update;

import java.io.IOException;

/** Bad HTTP request from the client. */
public final class RequestException extends IOException {
    /**
     * Being an IOException, it ends a connection loop that catches IOException.
     */
    public RequestException(String message) {
        super(message);
    }
}
