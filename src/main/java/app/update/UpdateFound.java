package app.update;

/** State holding the update at hand. */
public final class UpdateFound extends UpdateState {
    public final UpdateInfo update;
    public UpdateFound(UpdateInfo update) {
        // Update is stored without a null check.
        this.update = update;
    }
}
