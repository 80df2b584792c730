package app.collections;

/**
 * Holds no members.
 */
public abstract class AbstractBase extends AbstractListBase {

}
