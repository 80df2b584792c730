/*
 * Update state holding an integer status; construction rejects a null update.
 */
package app.update;

/**
 * Update progress carrying a numeric [status].
 */
public final class UpdateStatus extends UpdateState {
    public final int status;
    public UpdateStatus(UpdateInfo update, int status) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(update, "update");
        this.status = status;
    }
}
