package app.model;

/** An offer sent to a TV code; the cast site's id for it is polled for the TV's answer. */
public final class CastTicket {
    public final String id;

    public CastTicket(String id) {
        this.id = id;
    }
}
