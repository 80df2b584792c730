package app.collections;

/**
 * Holds no members.
 */
public abstract class AbstractIterableBase extends AbstractCollectionBase {

}
