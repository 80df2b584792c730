package app.update;

/**
 * Holds no members.
 */
public abstract class UpdateState {

}
