/*
 * Failed-update state that keeps the possibly null update plus a message; only a null message is
 * rejected.
 */
package app.update;

/** Updating failed; [message] tells why. */
public final class UpdateError extends UpdateState {
    public final UpdateInfo update;
    public final String message;
    public UpdateError(UpdateInfo update, String message) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        this.update = update;
        this.message = message;
    }
}
