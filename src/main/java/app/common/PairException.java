package app.common;

/**
 * Runtime exception with optional message.
 */
public final class PairException extends RuntimeException {
    public PairException() {
        super();
    }

    public PairException(String str) {
        super(str);
    }

}
