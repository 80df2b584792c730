package app.update;

/**
 * Carries the found update to listeners as the new state.
 */
public final class UpdateAvailableEvent extends UpdateState {
    public final UpdateInfo update;

    public UpdateAvailableEvent(UpdateInfo update) {
        super();
        this.update = update;
    }

}
