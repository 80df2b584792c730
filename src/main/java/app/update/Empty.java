package app.update;

/**
 * Holds no members.
 */
public final class Empty {

}
