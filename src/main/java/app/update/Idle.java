package app.update;

/** Nothing in progress. */
public final class Idle extends UpdateState {
    /**
     * Shared single instance, so idle states can be compared by reference.
     */
    public static final Idle instance = new Idle();
}
