package app.collections;

/**
 * Holds no members.
 */
public abstract class AbstractListBase extends AbstractIterableBase {

}
